/*
 * Encrypts and decrypts strings and files with AES, and converts between bytes and uppercase hex
 * text. Every entry point right-pads its string key with "0" to at least 16 characters and uses
 * the key's default-charset bytes as the AES key. Strings take two paths. encryptBase64 uses the
 * provider default transformation for plain "AES" and returns Base64. encryptCbcHex and
 * decryptString use AES/CBC/PKCS5Padding with the same zero-filled IV and hex text, so only those
 * two are inverses of each other. Files stream in 1024-byte chunks through a plain "AES" cipher
 * from createCipher.
 */
package com.zentalia.statisticslibrary.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * AES加密解密工具类
 */
public class StatisticsAESUtil {

    /**
     * Indexed by a nibble value from 0 to 15, so hex output is always uppercase; hexToBytes also
     * accepts lowercase because it parses with Integer.valueOf.
     */
    private static final String HEX_CHARS = "0123456789ABCDEF";
    //密钥不足该长度时补位到该长度
    private static final int BLOCK_SIZE = 16;
    /**
     * Being a single character, it makes padToLength stop at exactly BLOCK_SIZE characters for any
     * shorter key.
     */
    private static final String PAD_CHAR = "0";

    /**
     * 字符串进行16进制编码
     *
     * @param str
     * @return
     */
    public static String stringToHex(
            String str) {
        // Uses the platform default charset, as hexToString does, so the two round-trip only under
        // the same default; e.g. "Hi" gives "4869".
        return bytesToHex(str.getBytes());
    }

    /**
     * stringBuffer补位
     *
     * @param rawString
     * @param length
     * @param pad
     * @return
     */
    private static String padToLength(
            String rawString,
            int length,
            String pad) {
        // Length is counted in chars, not bytes. Keys of BLOCK_SIZE or more chars come back
        // unchanged, and shorter ones gain one pad per pass; e.g. "abc" gets 13 zeros and becomes
        // "abc0000000000000". The resulting bytes must be 16, 24 or 32 long for AES, so other
        // lengths fail later with InvalidKeyException.
        int rawSize = rawString.length();
        if (rawSize < length) {
            while (rawSize < length) {
                StringBuffer sb = new StringBuffer();
                sb.append(rawString);
                sb.append(pad);
                rawString = sb.toString();
                rawSize = rawString.length();
            }
        }
        return rawString;
    }

    /**
     * 字符串加密，返回经过base64编码的字符串
     *
     * @param key
     * @param value
     * @return
     * @throws UnsupportedEncodingException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static String encryptBase64(
            String key,
            String value)
            throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {
        // Encrypts the UTF-8 bytes of value with plain "AES" and Base64-encodes with DEFAULT
        // flags, which wrap lines and end with a newline; decryptString cannot read this output
        // because it expects hex and CBC.
        return Base64.encodeToString(
                encryptBytes(
                        padToLength(
                                key,
                                BLOCK_SIZE,
                                PAD_CHAR).getBytes(),
                        value.getBytes(
                                "utf-8")), Base64.DEFAULT);
    }

    /**
     * Helper method to create a hex string from a byte array
     * 数组进行16进制编码
     *
     * @param buffer
     * @return
     */
    public static String bytesToHex(
            byte[] buffer) {
        // Null input yields "" instead of an exception, the same result an empty array gives.
        if (buffer == null) {
            return "";
        }
        final StringBuffer hexString = new StringBuffer(2 *
                buffer.length);
        int bufferLength = buffer.length;
        for (int i = 0;
             i <
                     bufferLength;
             i++) {
            appendHexByte(hexString,
                    buffer[i]);
        }
        return hexString.toString();
    }

    /**
     * 创建Cipher对象
     *
     * @param key
     * @param encryptMode 加密模式，javax.crypto.Cipher.ENCRYPT_MODE,javax.crypto.Cipher.DECRYPT_MODE.
     * @return
     */
    public static javax.crypto.Cipher createCipher(
            String key,
            int encryptMode) {
        // Stays null if any of the three caught exceptions occurs; they are printed, not rethrown,
        // so callers receive null instead of an exception.
        javax.crypto.Cipher result = null;
        try {
            //获取blockSize位补位
            byte[] keyBuffer = padToLength(key,
                    BLOCK_SIZE,
                    PAD_CHAR).getBytes();
            javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(keyBuffer,
                    "AES");
            // Plain "AES" leaves mode and padding to the provider default; encryptFile and
            // decryptFile both get their cipher here, so a file encrypted by one decrypts with the
            // other under the same key.
            result = javax.crypto.Cipher.getInstance("AES");
            // The key length is checked here: a padded key that is not 16, 24 or 32 bytes raises
            // InvalidKeyException, which is caught below.
            result.init(encryptMode,
                    keySpec);
        } catch (java.security.NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (javax.crypto.NoSuchPaddingException ex) {
            ex.printStackTrace();
        } catch (java.security.InvalidKeyException ex) {
            ex.printStackTrace();
        }
        return (result);
    }

    private static void appendHexByte(
            StringBuffer hexString,
            byte byteValue) {
        // The shift sign-extends negative bytes and the mask keeps only the low four bits. E.g.
        // byte 0xA7 (-89) >> 4 is -6, and -6 & 0x0f is 10, giving 'A'.
        int high = ((byteValue >>
                4) &
                0x0f);
        hexString.append(HEX_CHARS.charAt(high));
        // The byte is promoted to int and masked to its low nibble; for 0xA7 that is 7, so the
        // pair appended is "A7".
        int low = (byteValue &
                0x0f);
        hexString.append(HEX_CHARS.charAt(low));
    }

    /**
     * 字符串加密
     *
     * @param key
     * @param rawBytes
     * @return
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    private static byte[] encryptBytes(
            byte[] key,
            byte[] rawBytes)
            throws java.security.InvalidAlgorithmParameterException,
            java.security.InvalidKeyException,
            java.security.NoSuchAlgorithmException,
            javax.crypto.BadPaddingException,
            javax.crypto.IllegalBlockSizeException,
            javax.crypto.NoSuchPaddingException {
        javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(key,
                "AES");
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE,
                keySpec);
        // A new cipher is built for every call, so no state is shared between calls, and doFinal
        // processes the whole input at once.
        return cipher.doFinal(rawBytes);
    }

    /**
     * 文件解密
     *
     * @param file
     * @param outFileName
     * @param outFilePath
     * @param key
     * @return
     */
    public static File decryptFile(
            File file,
            String outFileName,
            String outFilePath,
            String key) {
        File decryptFile = null;
        InputStream in = null;
        OutputStream out = null;
        // outFilePath and outFileName are joined with no separator, so the path must end with one,
        // e.g. "/sdcard/logs/" + "a.txt".
        try {
            //创建解密文件
            decryptFile = new File(outFilePath +
                    outFileName);
            javax.crypto.Cipher cipher = createCipher(key,
                    javax.crypto.Cipher.DECRYPT_MODE);
            //创建文件输入流
            in = new FileInputStream(file);
            //创建文件输出流
            out = new FileOutputStream(decryptFile);
            //创建解密流
            javax.crypto.CipherOutputStream cout = new CipherOutputStream(out,
                    cipher);
            // Each chunk goes through CipherOutputStream, which passes it to cipher.update and
            // writes the whole blocks it gets back to out.
            byte[] cache = new byte[1024];
            int nRead = 0;
            //将输入流读取到解密流中，并写入到文件中
            while ((nRead = in.read(cache)) >=
                    0) {
                // read returns -1 only at end of input, so the >= 0 test stops there; nRead is the
                // number of valid bytes in cache.
                cout.write(cache,
                        0,
                        nRead);
            }
            // The last block is written here: CipherOutputStream.close would hide a wrong key or
            // padding.
            out.write(cipher.doFinal());
        } catch (java.io.IOException | java.security.GeneralSecurityException e) {
            // GeneralSecurityException covers the BadPaddingException and
            // IllegalBlockSizeException that doFinal raises for a wrong key or an input that is
            // not whole blocks.
            e.printStackTrace();
            // A failed decryption leaves no output that looks valid.
            decryptFile.delete();
            decryptFile = null;
        } finally {
            // cout is left open: its output already reached out, and the final block came from the
            // direct doFinal call, so closing out is enough.
            if (in !=
                    null) {
                try {
                    in.close();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
            if (out !=
                    null) {
                try {
                    out.close();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return decryptFile;
    }

    /**
     * 将16进制编码的字符串进行解码
     *
     * @param hexString
     * @return
     */
    public static String hexToString(
            String hexString) {
        // Decodes with the platform default charset, unlike decryptString, which uses UTF-8.
        return new String(hexToBytes(hexString));
    }

    /**
     * 字符串加密CBC模式
     *
     * @param password
     * @param rawText
     * @return
     * @throws UnsupportedEncodingException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static String encryptCbcHex(
            String password,
            String rawText)
            throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {
        // Pads the key, UTF-8 encodes the text, CBC-encrypts it and hex-encodes the result;
        // decryptString reverses each step. PKCS5 padding gives 32 hex characters per block: a
        // 5-byte text yields 32, and a 16-byte text yields 64.
        return (bytesToHex(encryptCbcBytes(padToLength(password,
                BLOCK_SIZE,
                PAD_CHAR).getBytes(),
                rawText.getBytes("utf-8"))));
    }

    /**
     * 将16进制字符串转成字节数组
     *
     * @param hexString
     * @return
     */
    public static byte[] hexToBytes(
            String hexString) {
        // Integer division drops a trailing odd character; e.g. "4A3" yields the single byte 0x4A.
        int len = (hexString.length() /
                2);
        byte[] result = new byte[len];
        for (int i = 0;
             i <
                     len;
             i++) {
            int index = i *
                    2;
            String temp = hexString.substring(index,
                    (index +
                            2));
            // Each pair parses to a value from 0 to 255, and byteValue wraps the upper half to
            // negatives, e.g. "FF" becomes -1; a non-hex pair throws NumberFormatException.
            result[i] = Integer.valueOf(temp,
                    16).byteValue();
        }
        return result;
    }

    /**
     * 字符串解密
     *
     * @param key
     * @param hex
     * @return
     * @throws UnsupportedEncodingException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static String decryptString(
            String key,
            String hex)
            throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {
        // Expects hex from encryptCbcHex made with the same key; a different key or altered hex
        // can raise BadPaddingException from doFinal.
        byte[] buffer = decryptBytes(padToLength(key,
                BLOCK_SIZE,
                PAD_CHAR).getBytes(),
                hexToBytes(hex));
        // UTF-8 matches the encoding encryptCbcHex applied before encrypting.
        return (new String(buffer,
                "utf-8"));
    }

    /**
     * 字节秘钥CBC加密
     *
     * @param keyBuffer
     * @param clearBuffer
     * @return
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    private static byte[] encryptCbcBytes(
            byte[] keyBuffer,
            byte[] clearBuffer)
            throws java.security.InvalidAlgorithmParameterException,
            java.security.InvalidKeyException,
            java.security.NoSuchAlgorithmException,
            javax.crypto.BadPaddingException,
            javax.crypto.IllegalBlockSizeException,
            javax.crypto.NoSuchPaddingException {
        //密钥
        javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(keyBuffer,
                "AES");
        //加密
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        //向量
        byte[] ivBuffer = new byte[cipher.getBlockSize()];
        // ivBuffer is never filled, so the IV is all zero bytes; decryptBytes builds the same IV,
        // which lets the two pair up without storing an IV beside the ciphertext.
        javax.crypto.spec.IvParameterSpec ivSpec = new javax.crypto.spec.IvParameterSpec(ivBuffer);
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE,
                keySpec,
                ivSpec);
        // Output is the input length rounded up to the next multiple of 16, with a full extra
        // block when the input is already aligned.
        return cipher.doFinal(clearBuffer);
    }

    /**
     * 获取解密内容
     *
     * @param keyBuffer
     * @param encryptedBuffer
     * @return
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    private static byte[] decryptBytes(
            byte[] keyBuffer,
            byte[] encryptedBuffer)
            throws java.security.InvalidAlgorithmParameterException,
            java.security.InvalidKeyException,
            java.security.NoSuchAlgorithmException,
            javax.crypto.BadPaddingException,
            javax.crypto.IllegalBlockSizeException,
            javax.crypto.NoSuchPaddingException {
        javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(keyBuffer,
                "AES");
        // The transformation and the zero IV must match encryptCbcBytes exactly, or decryption
        // produces wrong bytes or a padding error.
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] ivBuffer = new byte[cipher.getBlockSize()];
        javax.crypto.spec.IvParameterSpec ivSpec = new javax.crypto.spec.IvParameterSpec(ivBuffer);
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE,
                keySpec,
                ivSpec);
        // doFinal strips the PKCS5 padding; input whose length is not a multiple of 16 raises
        // IllegalBlockSizeException.
        return cipher.doFinal(encryptedBuffer);
    }

    /**
     * 文件加密
     *
     * @param file
     * @param outFileName
     * @param outFilePath
     * @param key
     * @return
     */
    public static File encryptFile(
            File file,
            String outFileName,
            String outFilePath,
            String key) {
        File result = null;
        InputStream in = null;
        FileOutputStream out = null;
        // The input is opened before result is set. A missing input file therefore returns null,
        // while a failure after the output exists returns that File with whatever was written.
        try {
            in = new FileInputStream(file);
            result = new File(outFilePath +
                    outFileName);
            out = new FileOutputStream(result);
            javax.crypto.Cipher cipher = createCipher(key,
                    javax.crypto.Cipher.ENCRYPT_MODE);
            // CipherInputStream encrypts while reading, and the padded final block comes out of
            // the last reads after the input reaches its end.
            javax.crypto.CipherInputStream cin = new CipherInputStream(in,
                    cipher);
            byte[] cache = new byte[1024];
            int nRead = 0;
            // A read may return fewer bytes than the cache holds because output comes in whole
            // cipher blocks, so only nRead bytes are written.
            while ((nRead = cin.read(cache)) !=
                    -1) {
                out.write(cache,
                        0,
                        nRead);
                out.flush();
            }
            cin.close();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        } finally {
            if (in !=
                    null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out !=
                    null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
