/*
 * Tests for Key: DUKPT key derivation against the X9.24 test set, and getPlainTextKey across
 * algorithms and encrypted-key formats. It reuses the vectors of AlgorithmTest, so a value
 * encrypted there is decrypted here.
 */
package com.test.pinpadutils;

import static com.test.pinpadutils.AlgorithmTest.h;
import static com.test.pinpadutils.AlgorithmTest.s;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class KeyTest {

    /** ANSI X9.24-1 test key set: IPEK of BDK 0123456789ABCDEFFEDCBA9876543210, KSN FFFF9876543210E0000n. */
    @Test
    public void dukptKeysFollowTheX924TestSet() {
        // Only the IPEK is passed in. The BDK in the comment above shows which test set it belongs
        // to.
        byte[] ipek = h("6AC292FAA1315B4D858AB3A3D7D5933A");
        byte[] pek = new byte[16];
        byte[] mak = new byte[16];
        // pek and mak are output buffers that each call overwrites. In this case mak differs from
        // pek by FF in bytes 4, 7, 12 and 15.
        Key.getCurDukptKey(PinData.DUKPT_MAC_RSP_KEY, ipek, h("FFFF9876543210E00001"), pek, mak);
        assertEquals("042666B49184CF5C68DE9628D0397B36", s(pek));
        assertEquals("042666B46E84CFA368DE96282F397BC9", s(mak));
        // Only pek is checked for counter 2. The mak it writes is overwritten by the next call.
        Key.getCurDukptKey(PinData.DUKPT_MAC_BOTH_REQ_KEY, ipek, h("FFFF9876543210E00002"), pek, mak);
        assertEquals("C46551CEF9FD244FAA9AD834130D3B38", s(pek));
        Key.getCurDukptKey(PinData.DUKPT_MAC_BOTH_REQ_KEY, ipek, h("FFFF9876543210E00003"), pek, mak);
        assertEquals("0DF3D9422ACA561A47676D07AD6BAD05", s(pek));
        // With the both-request type, mak differs from pek by FF in bytes 6, 7, 14 and 15.
        assertEquals("0DF3D9422ACAA9E547676D07AD6B52FA", s(mak));
    }

    /**
     * The encrypted key is read from offset 0. out starts as zeros, so a call that writes nothing
     * yields a string of zeros.
     */
    static String plain(byte[] mst, byte[] enc, int alg, int fmt, int len) {
        byte[] out = new byte[len];
        Key.getPlainTextKey(mst, enc, 0, alg, fmt, len, out);
        return s(out);
    }

    @Test
    public void plainTextKeyByFormatAndAlgorithm() {
        String sm4 = AlgorithmTest.SM4_KEY;
        // Inverts the two-key TDES vector of AlgorithmTest: the clear PIN block comes back.
        assertEquals("041274EDCBA9876F", plain(h("042666B49184CF5C68DE9628D0397B36"), h("1B9C1845EB993A7A"),
                PinData.EM_pinpad_KA_TDEA, PinData.EM_pinpad_ENC_KEY_FMT_NORMAL, 8));
        assertEquals(sm4, plain(h(sm4), h("681EDF34D206965E86B3E94F536E4246"),
                PinData.EM_pinpad_KA_SMS4, PinData.EM_pinpad_ENC_KEY_FMT_NORMAL, 16));
        assertEquals("6BC1BEE22E409F96E93D7E117393172A", plain(h("2B7E151628AED2A6ABF7158809CF4F3C"),
                h("3AD77BB40D7A3660A89ECAF32466EF97"), PinData.EM_pinpad_KA_AES, PinData.EM_pinpad_ENC_KEY_FMT_NORMAL, 16));
        // TR-31:2018 A.7.2.2, a version B key block
        byte[] tr31 = "B0080P0TE00E000094B420079CC80BA3461F86FE26EFC4A3B8E4FA4C5F5341176EED7B727B8A248E"
                .getBytes(StandardCharsets.US_ASCII);
        // Under the TR-31 format, the whole ASCII block goes in and the 16 clear key bytes come
        // out.
        assertEquals("3F419E1CB7079442AA37474C2EFBF8B8", plain(h("DD7515F2BFC17F85CE48F3CA25CB21F6"), tr31,
                PinData.EM_pinpad_KA_TDEA, PinData.EM_pinpad_ENC_KEY_FMT_TR31, 16));
        // the same block with one character of its key data or of its authenticator altered
        for (int at : new int[] {16, 79}) {
            // Index 16 lies in the key data, and 79 is the last character, in the authenticator.
            // Either change must leave out all zero.
            byte[] altered = tr31.clone();
            altered[at] ^= 1;
            assertEquals("00000000000000000000000000000000", plain(h("DD7515F2BFC17F85CE48F3CA25CB21F6"), altered,
                    PinData.EM_pinpad_KA_TDEA, PinData.EM_pinpad_ENC_KEY_FMT_TR31, 16));
        }
        // NIST DES known answer under CBC with a zero IV
        assertEquals("8000000000000000", plain(h("0101010101010101"), h("95F8A5E5DD31D900"),
                PinData.EM_pinpad_KA_TDEA, PinData.EM_pinpad_ENC_KEY_FMT_TDES_CBC, 8));
        // FIPS 81, the key as ASCII hex after 5 leading characters
        assertEquals(s("Now is t".getBytes(StandardCharsets.US_ASCII)), plain(h("0123456789ABCDEF"),
                "xxxxx3FA40E8A984D4815".getBytes(StandardCharsets.US_ASCII),
                PinData.EM_pinpad_KA_TDEA, PinData.EM_pinpad_ENC_KEY_FMT_CMBC, 8));
        // Format value 2 leaves out unwritten here.
        assertEquals("0000000000000000", plain(h("0123456789ABCDEF"), h("3FA40E8A984D4815"),
                PinData.EM_pinpad_KA_TDEA, 2, 8));
    }
}
