/*
 * Known-answer tests for Algorithm: DES and TDES, AES and SM4 in ECB and CBC, plus the X9.9/X9.19
 * and SM4 MACs. Hex helpers turn vectors into bytes and results back into upper-case hex for
 * comparison. KeyTest and PinBlockTest reuse h, s and SM4_KEY.
 */
package com.test.pinpadutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Known answers: FIPS 81 (DES), ANSI X9.24-1 (the DUKPT PIN block under 2-key TDES),
 * NIST SP 800-38A (AES), GB/T 32907 and draft-ribose-cfrg-sm4 (SM4), ANSI X9.9 and
 * ISO 9797-1 algorithm 3 (X9.19).
 */
public class AlgorithmTest {
    /**
     * The SM4 key also serves as the plaintext of the one-block vector.
     */
    static final String SM4_KEY = "0123456789ABCDEFFEDCBA9876543210";
    static final String SM4_PLAIN = "AAAAAAAABBBBBBBBCCCCCCCCDDDDDDDDEEEEEEEEFFFFFFFFAAAAAAAABBBBBBBB";

    static byte[] h(String hex) {
        return Util.hexStringToBytes(hex);
    }

    static String s(byte[] data) {
        return Util.getHexString(data);
    }

    @Test
    public void tdesAesAndSm4InEcbAndCbc() {
        byte[] des = h("0123456789ABCDEF");
        byte[] nowIs = "Now is the time for all ".getBytes(StandardCharsets.US_ASCII);
        // An 8-byte key gives single DES. The last argument 1 encrypts and 2 decrypts, as the SM4
        // round trip below shows.
        assertEquals("3FA40E8A984D4815", s(Algorithm.ecbTDES(java.util.Arrays.copyOf(nowIs, 8), des, 1)));
        // A 16-byte key gives two-key TDES. Here the PEK of KeyTest encrypts the clear PIN block,
        // and KeyTest decrypts it back.
        assertEquals("1B9C1845EB993A7A", s(Algorithm.ecbTDES(h("041274EDCBA9876F"),
                h("042666B49184CF5C68DE9628D0397B36"), 1)));
        // The 24 plaintext bytes make three CBC blocks, so the result is 48 hex digits.
        assertEquals("E5C7CDDE872BF27C43E934008C389C0F683788499A7C05F6",
                s(Algorithm.cbcTDES(h("1234567890ABCDEF"), nowIs, des, 1)));

        byte[] aesKey = h("2B96DC16D895EAC5D16AA9E46EF442DD");
        byte[] aesPlain = h("6BC1BEE22E409F96E93D7E117393172AAE2D8A571E03AC9C9EB76FAC45AF8E51");
        assertEquals("3AD77BB40D7A3660A89ECAF32466EF97F5D3D58503B9699DE785895A96FDBAAF",
                s(Algorithm.ecbAES(aesPlain, aesKey, 1)));
        assertEquals("7649ABAC8119B246CEE98E9B12E9197D5086CB9B507219EE95DB113A917678B2",
                s(Algorithm.cbcAES(h("00CF3BA3E3CC6CC2887CA4115725F521"), aesPlain, aesKey, 1)));

        byte[] sm4 = h(SM4_KEY);
        assertEquals("681EDF34D206965E86B3E94F536E4246", s(Algorithm.ecbSMS4(sm4, sm4, 1)));
        // Decrypting the one-block ciphertext gives back the key used as plaintext.
        assertEquals(SM4_KEY, s(Algorithm.ecbSMS4(h("681EDF34D206965E86B3E94F536E4246"), sm4, 2)));
        assertEquals("5EC8143DE509CFF7B5179F8F474B86192F1D305A7FB17DF985F81C8482192304",
                s(Algorithm.ecbSMS4(h(SM4_PLAIN), sm4, 1)));
        byte[] iv = h("00CF3BA3E3CC6CC2887CA4115725F521");
        String cbc = "78EBB11CC40B0A48312AAEB2040244CB4CB7016951909226979B0D15DC6A8F6D";
        assertEquals(cbc, s(Algorithm.cbcSMS4(iv, h(SM4_PLAIN), sm4, 1)));
        // Decrypting the CBC vector restores the plaintext, so encrypt and decrypt use the same
        // IV.
        assertEquals(SM4_PLAIN, s(Algorithm.cbcSMS4(iv, h(cbc), sm4, 2)));
        // no padding: data that is not whole blocks gives no result
        assertNull(Algorithm.ecbSMS4(h("0123"), sm4, 1));
    }

    @Test
    public void calMacPicksX99OrX919ByKeyLengthAndSm4MacChainsBlocks() {
        byte[] data = "7654321 Now is the time for ".getBytes(StandardCharsets.US_ASCII);
        // With an 8-byte key calMac takes the X9.9 path. With a 16-byte key it takes X9.19. A
        // 24-byte key gives null.
        assertEquals("F1D30F6849312CA4", s(Algorithm.calMac(null, data, h("0123456789ABCDEF"))));
        assertEquals("A1C72E74EA3FA9B6", s(Algorithm.calMac(null,
                "Now is the time for all ".getBytes(StandardCharsets.US_ASCII), h(SM4_KEY))));
        assertNull(Algorithm.calMac(null, data, new byte[24]));

        // With a null IV, the MAC of one block equals its ECB encryption, the same value as the
        // SM4 vector above.
        assertEquals("681EDF34D206965E86B3E94F536E4246", s(Algorithm.calSM4Mac(null, h(SM4_KEY), h(SM4_KEY))));
        // the MAC is the last block of the CBC encryption
        assertEquals("4CB7016951909226979B0D15DC6A8F6D", s(Algorithm.calSM4Mac(
                h("00CF3BA3E3CC6CC2887CA4115725F521"), h(SM4_PLAIN), h(SM4_KEY))));
    }
}
