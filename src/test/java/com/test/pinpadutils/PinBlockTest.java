/*
 * Tests for PinBlock.decPinBlock. Encrypted blocks are given as one ASCII character per nibble,
 * with a PIN buffer the call fills. The ISO 9564 formats 0 and 4, the SM4 and EFT formats, the
 * error codes for each bad argument, and a buffer too small for the PIN are all covered. dec packs
 * the return code and the trimmed PIN into one string so that one assertion checks both.
 */
package com.test.pinpadutils;

import static com.test.pinpadutils.AlgorithmTest.h;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class PinBlockTest {

    /** decPinBlock reads one character per nibble, the nibble plus '0'. */
    static byte[] nibbles(String hex) {
        // For example, "1B" becomes '1' (0x31) and ';' (0x30 + 11 = 0x3B).
        byte[] out = new byte[hex.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) ('0' + Character.digit(hex.charAt(i), 16));
        }
        return out;
    }

    static String dec(int fmt, char alg, String pan, String block, String key, byte[] pin) {
        // The key length passed is the byte count of the key, 16 for every vector here.
        int ret = PinBlock.decPinBlock(fmt, alg, PinData.EM_pinpad_PIN_ENC_MODE_DEFAULT, pan, nibbles(block),
                h(key).length, h(key), pin);
        // trim removes the zero bytes left after the PIN, since String.trim strips chars up to
        // space.
        return ret + ":" + new String(pin, StandardCharsets.US_ASCII).trim();
    }

    @Test
    public void decryptsIso9564Format0And4() {
        // ANSI X9.24-1: PIN 1234, PAN 4012345678909, format 0 under the PEK of KSN FFFF9876543210E00001
        assertEquals("0:1234", dec(PinData.EM_PIN_BLOCK_FORMAT_0, PinData.EM_pinpad_KA_TDEA, "4012345678909",
                "1B9C1845EB993A7A", "042666B49184CF5C68DE9628D0397B36", new byte[12]));
        // ANSI X9.24-3:2017 supplement, AES-128: PIN 1234, PAN 4111111111111111, format 4 under the
        // PIN key of BDK FEDCBA9876543210F1F1F1F1F1F1F1F1, KSN 123456789012345600000001
        assertEquals("0:1234", dec(PinData.EM_PIN_BLOCK_FORMAT_4, PinData.EM_pinpad_KA_AES, "4111111111111111",
                "A912150391AB65A67E52883D81CE2D15", "AF8CB133A78F8DC2D1359F18527593FB", new byte[12]));
        // format 4 with an 18-digit PAN (PAN field 6432198765432109870...), checked with an
        // independent ISO 9564-1 format 4 implementation
        assertEquals("0:1234", dec(PinData.EM_PIN_BLOCK_FORMAT_4, PinData.EM_pinpad_KA_AES, "432198765432109870",
                "88E33C3ACF404F234F10F889C364E377", "00112233445566778899AABBCCDDEEFF", new byte[12]));
        // a 19-digit PAN gives the 12 digits before its check digit (format 0 PAN field
        // 0000567890912345), also in format 0x82 under SM4
        assertEquals("0:1234", dec(PinData.EM_PIN_BLOCK_FORMAT_0, PinData.EM_pinpad_KA_TDEA, "4012345678909123456",
                "57187C3D71598003", "042666B49184CF5C68DE9628D0397B36", new byte[12]));
        // The same PAN in the SM4 format 0x82, with a 16-byte block, so 32 nibble characters.
        assertEquals("0:1234", dec(PinData.EM_PIN_BLOCK_SM4_FMT2, PinData.EM_pinpad_KA_SMS4, "4012345678909123456",
                "7D9AEB6BC24BA79C4799ACA6919E4115", AlgorithmTest.SM4_KEY, new byte[12]));
        // the EFT format: card 1234567890 and PIN 123456 in the clear block
        assertEquals("0:123456", dec(PinData.EM_PIN_BLOCK_EFT_FMT, PinData.EM_pinpad_KA_TDEA, "1234567890",
                "5DDFE8378CA389FC", "042666B49184CF5C68DE9628D0397B36", new byte[12]));
    }

    @Test
    public void rejectsBadArgumentsAndAPinLongerThanTheBuffer() {
        byte[] key = h("042666B49184CF5C68DE9628D0397B36");
        byte[] block = nibbles("1B9C1845EB993A7A");
        byte[] pin = new byte[12];
        int t = PinData.EM_pinpad_KA_TDEA;
        // Each call breaks one argument, and the codes run from 129 to 135 in order: format 2, the
        // RSA algorithm, a 12-byte key length, mode 1, a null PAN, a null block, a null key.
        assertEquals(129, PinBlock.decPinBlock(PinData.EM_PIN_BLOCK_FORMAT_2, t, 0, "4012345678909", block, 16, key, pin));
        assertEquals(130, PinBlock.decPinBlock(0, PinData.EM_pinpad_KA_RSA, 0, "4012345678909", block, 16, key, pin));
        assertEquals(131, PinBlock.decPinBlock(0, t, 0, "4012345678909", block, 12, key, pin));
        assertEquals(132, PinBlock.decPinBlock(0, t, 1, "4012345678909", block, 16, key, pin));
        assertEquals(133, PinBlock.decPinBlock(0, t, 0, null, block, 16, key, pin));
        assertEquals(134, PinBlock.decPinBlock(0, t, 0, "4012345678909", null, 16, key, pin));
        assertEquals(135, PinBlock.decPinBlock(0, t, 0, "4012345678909", block, 16, null, pin));
        // A 3-byte buffer cannot hold the 4-digit PIN, so the code is 1 and the buffer stays zero,
        // which trims to empty.
        assertEquals("1:", dec(PinData.EM_PIN_BLOCK_FORMAT_0, PinData.EM_pinpad_KA_TDEA, "4012345678909",
                "1B9C1845EB993A7A", "042666B49184CF5C68DE9628D0397B36", new byte[3]));
    }
}
