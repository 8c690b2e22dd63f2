/*
 * Encrypts and decrypts hex text with SM4. All four public methods pass into crypt, which decodes
 * the data, runs it block by block and encodes the result again as upper-case hex. For CBC, crypt
 * gets a new copy of the start value and overwrites it as it chains. Set secretKey, iv and
 * hexString before calling, because every call reads them.
 */
package com.test.pinpadutils;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

import java.nio.charset.StandardCharsets;

/**
 * SM4 (GB/T 32907) in ECB and CBC over hex text, without padding: the data must be whole
 * 16-byte blocks. A failure gives null.
 */
public class SM4Utils {
    /** The 16-byte key: hex text when hexString is true, else its own characters. */
    public String secretKey = "";
    /** The 16-byte CBC start value, read as secretKey is. */
    public String iv = "";
    /**
     * Picks how secretKey and iv become bytes: hex decoding when true, ASCII codes when false. A
     * 16-byte key is therefore 32 hex digits or 16 characters.
     */
    public boolean hexString = false;

    public String encryptData_ECB(String data) {
        return crypt(data, true, null);
    }

    public String decryptData_ECB(String data) {
        return crypt(data, false, null);
    }

    public String encryptData_CBC(String data) {
        return crypt(data, true, toBytes(iv));
    }

    public String decryptData_CBC(String data) {
        return crypt(data, false, toBytes(iv));
    }

    private byte[] toBytes(String text) {
        return hexString ? Util.hexStringToBytes(text) : text.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * chain is null for ECB. For CBC it is an array made for this call, so the iv field never
     * changes. Empty data passes the length check and gives an empty string.
     */
    private String crypt(String data, boolean encrypt, byte[] chain) {
        try {
            SM4Engine engine = new SM4Engine();
            engine.init(encrypt, new KeyParameter(toBytes(secretKey)));
            byte[] in = Util.hexStringToBytes(data);
            // No padding is added, so 30 hex digits decode to 15 bytes and are refused here. An
            // odd last digit has already been dropped by the decoding.
            if (in.length % 16 != 0) {
                return null;
            }
            byte[] out = new byte[in.length];
            for (int off = 0; off < in.length; off += 16) {
                byte[] block = new byte[16];
                System.arraycopy(in, off, block, 0, 16);
                // When encrypting, the plaintext block is XORed with the previous ciphertext
                // before the cipher runs. When decrypting, the XOR comes after the cipher, so
                // chain must still hold the previous ciphertext block at that point.
                if (chain != null && encrypt) {
                    block = Util.xOr(block, chain);
                }
                engine.processBlock(block, 0, out, off);
                if (chain != null && !encrypt) {
                    for (int i = 0; i < 16; i++) {
                        out[off + i] ^= chain[i];
                    }
                }
                // The next block chains on ciphertext, which is the output when encrypting and the
                // input when decrypting.
                if (chain != null) {
                    System.arraycopy(encrypt ? out : in, off, chain, 0, 16);
                }
            }
            return Util.getHexString(out);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
