package com.android.wiimu.utils;

import java.nio.charset.Charset;

/**
 * Hex text as the speaker's HTTP commands carry SSIDs and passwords.
 */
public class ByteIntConverter {

    /**
     * Two lower-case digits a byte, e.g. {0x4A, 0x0F} gives "4a0f"; null gives "".
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; bytes != null && i < bytes.length; i++) {
            // The & 0xf drops the sign extension of >> 4: byte 0xA4 is -92, -92 >> 4 is -6, and -6
            // & 0xf is 0xa.
            sb.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16)).append(Character.forDigit(bytes[i] & 0xf, 16));
        }
        return sb.toString();
    }

    /**
     * Hex digits (either case) to bytes, read as GBK text. Null, an odd length or a non-hex digit
     * gives "".
     */
    public static String convertHex2GBK(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return "";
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return "";
            }
            // E.g. "c4" gives 0xC4, which the cast stores as -60; GBK decoding reads it back as
            // the unsigned byte.
            bytes[i] = (byte) (hi << 4 | lo);
        }
        return new String(bytes, Charset.forName("GBK"));
    }
}
