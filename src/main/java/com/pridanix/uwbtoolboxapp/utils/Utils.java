package com.pridanix.uwbtoolboxapp.utils;

import java.util.Arrays;

/**
 * Byte and hex helpers: a tag's MAC is carried as an upper-case hex string ("C0FFEE000001") and
 * turned back into bytes for the board's commands.
 */
public class Utils {

    public static String byteArrayToHexString(byte[] bytes) {
        // Prints the whole array.
        return byteArrayToHexString(bytes, bytes.length);
    }

    /**
     * Only the first length bytes are printed.
     */
    public static String byteArrayToHexString(byte[] bytes, int length) {
        // length must not exceed bytes.length; each byte gives two digits, so {0x0A, 0xFF} gives
        // "0AFF".
        StringBuilder hex = new StringBuilder(2 * length);
        for (int i = 0; i < length; i++) {
            // The & 0xFF prints a negative byte as two digits: (byte) 0xFF gives "FF", not
            // "FFFFFFFF".
            hex.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return hex.toString();
    }

    /**
     * The inverse of byteArrayToHexString: two hex digits a byte, either case.
     */
    public static byte[] hexStringToByteArray(String hex) {
        // An odd last digit is dropped, an empty string gives an empty array, and a non-hex digit
        // throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // parseInt gives 0..255 and the cast keeps the low 8 bits, so "FF" becomes -1.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Returns the bytes after the leading zeros, or null when nothing but zeros is left.
     */
    public static byte[] trimLeadingZeros(byte[] bytes) {
        int first = 0;
        while (first < bytes.length && bytes[first] == 0x00) {
            first++;
        }
        // Empty input also gives null; {0, 0, 5, 0} gives {5, 0}.
        return first == bytes.length ? null : Arrays.copyOfRange(bytes, first, bytes.length);
    }

    /**
     * Big-endian 16-bit words; an odd last byte is left out.
     */
    public static short[] byteArrayToShortArray(byte[] bytes) {
        short[] words = new short[bytes.length / 2];
        for (int i = 0; i < words.length; i++) {
            // {0x01, 0x2A} gives 0x012A; words above 0x7FFF come out negative.
            words[i] = (short) (((bytes[2 * i] & 0xFF) << 8) | (bytes[2 * i + 1] & 0xFF));
        }
        return words;
    }

    /**
     * Hex words joined by dots: {1, 2, 0x1A} gives "0001.0002.001A".
     */
    public static String printShortVersionToHex(short[] version) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < version.length; i++) {
            text.append(i == 0 ? "" : ".").append(String.format("%04X", version[i] & 0xFFFF));
        }
        return text.toString();
    }
}
