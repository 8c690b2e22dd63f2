/*
 * Small helpers for the pinpad code that turn bytes into hex, ASCII and integer forms. The two hex
 * methods delegate to TypeTrans, and the rest build on those methods or on the JDK. No state is
 * kept.
 */
package com.test.pinpadutils;

import com.test.typetrans.TypeTrans;

import java.nio.charset.StandardCharsets;

/**
 * Byte, hex and text conversions for the pinpad code. Hex text is upper case (TypeTrans).
 */
public class Util {

    /**
     * {0x1A, 0x02} gives "1A02".
     */
    public static String getHexString(byte[] data) {
        return TypeTrans.byte2HexString(data);
    }

    /**
     * "1a02" or "1A02" gives {0x1A, 0x02}.
     */
    public static byte[] hexStringToBytes(String hex) {
        return TypeTrans.hexString2ByteArray(hex);
    }

    /**
     * The value of one hex digit: '7' gives 7, 'B' or 'b' gives 11, anything else -1.
     */
    public static byte charToByte(char c) {
        return (byte) Character.digit(c, 16);
    }

    /**
     * Byte-wise XOR of a with the first a.length bytes of b.
     */
    public static byte[] xOr(byte[] a, byte[] b) {
        // b must be at least a.length long, or an ArrayIndexOutOfBoundsException is thrown. Extra
        // bytes of b are ignored, and the result is a new array.
        byte[] out = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = (byte) (a[i] ^ b[i]);
        }
        return out;
    }

    /**
     * Decimal text of the value: 123456 gives "123456".
     */
    public static String int2String(int value) {
        return String.valueOf(value);
    }

    /**
     * Left-pads with '0' to maxLength characters and keeps the first maxLength: ("1234", 6)
     * gives "001234".
     */
    public static String patchHexString(String str, int maxLength) {
        StringBuilder sb = new StringBuilder();
        // The loop adds maxLength minus str.length zeros and adds none when str is already long
        // enough. The substring then cuts a longer str, so ("123456", 4) gives "1234". A negative
        // maxLength throws from substring.
        for (int i = str.length(); i < maxLength; i++) {
            sb.append('0');
        }
        return sb.append(str).substring(0, maxLength);
    }

    /**
     * The ASCII codes of the hex text: {0x1A} gives {'1', 'A'}.
     */
    public static byte[] byteArray2Ascii(byte[] data) {
        // The output is twice the input length, one ASCII code per hex digit.
        return getHexString(data).getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Reads hex text as ASCII codes: "3132" gives "12".
     */
    public static String AsciiStringToString(String hex) {
        // Bytes above 0x7F are not ASCII and decode to the replacement character.
        return new String(hexStringToBytes(hex), StandardCharsets.US_ASCII);
    }

    /**
     * Big-endian, as the frames that carry it: 1000 gives {0x00, 0x00, 0x03, 0xE8}.
     */
    public static byte[] intToBytes(int value) {
        // Each shift moves one byte into the low eight bits, which the cast keeps. -1 gives {0xFF,
        // 0xFF, 0xFF, 0xFF}.
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }
}
