/*
 * AES helpers for strings and files, keyed by a password padded or cut to 16 characters by
 * padToLength. encryptToHex and decryptToString both use CBC/PKCS5 with the same zero-byte IV, so
 * hex from one decrypts with the other under the same password. encryptToBase64, and the ciphers
 * that createCipher builds for encryptFile and decryptFile, use the provider's default "AES"
 * transformation instead. bytesToHex and hexToBytes convert between bytes and uppercase two-digit
 * hex.
 */
package com.velsanor.utils.log.mail;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * aes加解密工具类
 *
 */
public class CXAESUtil {

    /**
     * Key length in characters; the encoded key is 16 bytes (AES-128) only when each character
     * takes one byte in the platform default charset.
     */
    private static final int keySize = 16; // in bytes = 128 bits
    private static final String zeroPad = "0";

    public static String stringToHex(String base) // 字符串转Hex
    {
        return bytesToHex(base.getBytes());
    }

    /**
     * Appends pad until the text reaches size, then keeps the first size characters: "abc" with 16
     * and "0" becomes "abc" plus thirteen zeros, and a 20-character text is cut to its first 16.
     */
    private static String padToLength(String text, int size, String pad) // 填补单位到固定大小
    {
        int textsize = text.length();

        if (textsize < size) {
            for (; textsize < size; textsize = text.length()) {
                text = new StringBuffer().append(text).append(pad).toString();
            }
        }
        return text.substring(0, size);
    }

    /**
     * Encrypts the UTF-8 bytes of clearText and returns Base64 text; Base64.DEFAULT inserts line
     * breaks, so the result can contain newlines.
     */
    public static String encryptToBase64(String key, String clearText) throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte keyBytes[] = padToLength(key, keySize, zeroPad).getBytes();// 填充到16字节
        byte clearBytes[] = clearText.getBytes("utf-8");
        byte encoderByte[] = encryptBlock(keyBytes, clearBytes);
        return Base64.encodeToString(encoderByte, Base64.DEFAULT);
    }

    /**
     * Null gives ""; otherwise two uppercase hex digits per byte, so {0x0A, -1} gives "0AFF".
     */
    public static String bytesToHex(byte[] data) // bytes转Hex
    {
        if (data == null) {
            return "";
        }

        StringBuffer sb = new StringBuffer(2 * data.length);

        for (int i = 0; i < data.length; ++i) {
            appendHexByte(sb, data[i]);
        }
        return sb.toString();
    }

    /** 创建cipher对象 */
    public static Cipher createCipher(String password, int cipherMode) {
        // Setup failures are only printed, so the caller receives null instead of an exception.
        Cipher cipher = null;

        try {
            byte[] keyArray = padToLength(password, keySize, "0").getBytes();
            SecretKeySpec key = new SecretKeySpec(keyArray, "AES");// 新建密匙

            // Mode and padding are the provider default and no IV is passed; encryptFile and
            // decryptFile match because both build their cipher here.
            cipher = Cipher.getInstance("AES");
            cipher.init(cipherMode, key);
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (NoSuchPaddingException ex) {
            ex.printStackTrace();
        } catch (InvalidKeyException ex) {
            ex.printStackTrace();
        }
        return cipher;
    }

    private static final String hexChars = "0123456789ABCDEF";

    private static void appendHexByte(StringBuffer s, byte a) {
        // The mask drops sign extension: byte -1 shifts to -1, and -1 & 0x0f is 15, giving 'F'
        // instead of a negative index.
        s.append(hexChars.charAt((a >> 4) & 0x0f));
        s.append(hexChars.charAt(a & 0x0f));
    }

    private static byte[] encryptBlock(byte[] raw, byte[] orginal) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec sKeySpec = new SecretKeySpec(raw, "AES");// 生成AES密钥
        Cipher cipher = Cipher.getInstance("AES");// 创建密码器
        cipher.init(Cipher.ENCRYPT_MODE, sKeySpec);// 初始化加密
        byte[] encrypted = cipher.doFinal(orginal);

        return encrypted;

    }

    /**
     * Returns uppercase hex of the CBC/PKCS5 ciphertext, the form decryptToString reads back with
     * the same password.
     */
    public static String encryptToHex(String password, String clearText)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException// 加密
    {
        byte keyBytes[] = padToLength(password, keySize, zeroPad).getBytes();// 填充到16字节
        byte clearBytes[] = clearText.getBytes("utf-8");
        byte encoderByte[] = encryptBlockPkcs5(keyBytes, clearBytes);
        return bytesToHex(encoderByte);
    }

    private static byte[] encryptBlockPkcs5(byte[] raw, byte[] orginal) throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        SecretKeySpec sKeySpec = new SecretKeySpec(raw, "AES");// 生成AES密钥
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// 创建密码器
        // The IV is one block of zero bytes; decryptBlock builds the identical IV, so no IV needs
        // to travel with the hex.
        IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);
        cipher.init(Cipher.ENCRYPT_MODE, sKeySpec, iv);// 初始化加密
        byte[] encrypted = cipher.doFinal(orginal);

        return encrypted;
    }

    public static String decryptToString(String password, String hexString)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // 新建密匙
        // aes解密
        byte keyBytes[] = padToLength(password, keySize, zeroPad).getBytes();
        // The hex must decode to whole 16-byte blocks encrypted under the same password, otherwise
        // doFinal throws; the plaintext is then decoded as UTF-8.
        byte rawText[] = hexToBytes(hexString);
        return new String(decryptBlock(keyBytes, rawText), "utf-8");
    }

    /**
     * Two hex digits per byte; an odd trailing digit is dropped and a non-hex pair throws
     * NumberFormatException.
     */
    public static byte[] hexToBytes(String hex)// Hex转bytes
    {
        int buflen = hex.length() / 2;
        byte[] result = new byte[buflen];

        for (int i = 0; i < buflen; i++) {
            // valueOf yields 0 to 255 and byteValue keeps the low eight bits, so "FF" becomes -1.
            result[i] = Integer.valueOf(hex.substring(i * 2, (i * 2) + 2), 16).byteValue();
        }
        return result;
    }

    private static byte[] decryptBlock(byte[] raw, byte[] encrypted) throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec sKeySpec = new SecretKeySpec(raw, "AES");// 生成AES密钥
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// 创建密码器，与 encryptBlockPkcs5 相同
        IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);
        cipher.init(Cipher.DECRYPT_MODE, sKeySpec, iv);// 初始化解密

        byte[] clear = cipher.doFinal(encrypted);
        return clear;
    }

    /**
     * Uses the platform default charset, as stringToHex does, so the two invert each other for
     * text that charset can encode.
     */
    public static String hexToString(String hexString) // Hex转字符串
    {
        return new String(hexToBytes(hexString));
    }

    /**
     * 解密文件
     */
    public static File decryptFile(File file, String fName, String path, String pwd) {
        // Writes the decrypted bytes to path + fName, joined with no separator, reading the source
        // in 1024-byte chunks.
        FileInputStream in = null;
        OutputStream out = null;
        File decrFile = null;
        try {
            // 数据解密
            Cipher cipher = createCipher(pwd, Cipher.DECRYPT_MODE);
            // Set before the source is opened, so an unreadable source still returns this File,
            // which may not exist.
            decrFile = new File(path + fName);
            in = new FileInputStream(file);
            out = new FileOutputStream(decrFile);
            CipherOutputStream cipherOut = new CipherOutputStream(out, cipher);
            byte[] cache = new byte[1024];
            int nRead = 0;
            while ((nRead = in.read(cache)) >= 0) {
                cipherOut.write(cache, 0, nRead);
            }
            // Closing the cipher stream runs the final cipher step and writes the last block; the
            // finally block closes the raw streams if an exception skipped this.
            cipherOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return decrFile;
    }

    /**
     * 加密文件
     */
    public static File encryptFile(File file, String fName, String path, String pwd) {
        // Mirrors decryptFile, but reads through CipherInputStream and writes the ciphertext to
        // path + fName.
        FileInputStream in = null;
        FileOutputStream out = null;
        File encrFile = null;
        try {
            in = new FileInputStream(file);
            // Set only after the source opens, so a missing source makes this method return null.
            encrFile = new File(path + fName);
            out = new FileOutputStream(encrFile);
            Cipher cipher = createCipher(pwd, Cipher.ENCRYPT_MODE);
            CipherInputStream cipherIn = new CipherInputStream(in, cipher);
            byte[] cache = new byte[1024];
            int nRead = 0;
            // CipherInputStream returns -1 only after yielding the padded final block, so the last
            // block is written before the loop ends.
            while ((nRead = cipherIn.read(cache)) != -1) {
                out.write(cache, 0, nRead);
                out.flush();
            }
            cipherIn.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return encrFile;
    }

}
