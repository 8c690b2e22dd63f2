/*
 * Computes 8-byte retail MACs with Bouncy Castle. Each public method picks a MAC engine over DES
 * and passes it to one shared helper, which keys the engine, feeds it the data and reads the
 * result. A new engine is built on every call, so no state carries over from one call to the next.
 */
package com.test.pinpadutils;

import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.macs.CBCBlockCipherMac;
import org.bouncycastle.crypto.macs.ISO9797Alg3Mac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * ANSI retail MACs over DES, zero IV, data zero-padded to whole 8-byte blocks; 8-byte result.
 */
public class ANSIMacUtils {

    /**
     * ANSI X9.9: single-DES CBC-MAC under an 8-byte key.
     */
    public static byte[] calculateANSIX9_9MAC(byte[] key, byte[] data) {
        return mac(new CBCBlockCipherMac(new DESEngine(), 64), key, data);
    }

    /**
     * ANSI X9.19 (ISO 9797-1 algorithm 3): CBC-MAC under the left half of a 16-byte key, the last
     * block then decrypted under the right half and encrypted under the left again.
     */
    public static byte[] calculateANSIX9_19MAC(byte[] key, byte[] data) {
        return mac(new ISO9797Alg3Mac(new DESEngine(), 64), key, data);
    }

    /**
     * Runs the Mac once: init with the key, one update over the whole array, then doFinal.
     * getMacSize is 8 here because both engines are built with a 64-bit MAC size.
     */
    private static byte[] mac(Mac mac, byte[] key, byte[] data) {
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        return out;
    }
}
