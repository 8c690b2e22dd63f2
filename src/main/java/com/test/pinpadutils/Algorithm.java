/*
 * Static helpers for symmetric ciphers, MACs and digests on byte arrays. Triple DES and AES go
 * through the JCE with NoPadding, so inputs must already be whole blocks. SM4 work is handed to
 * SM4Utils as hex strings built by Util. The MAC routines either delegate to ANSIMacUtils or chain
 * blocks through ecbSMS4. Failures surface as a null return after the exception or a message is
 * printed, never as a thrown exception.
 */
package com.test.pinpadutils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Algorithm {
	/**
	 * 加密算法TRIPLE DES<BR>
	 * 填充补位算法:NoPadding
	 */

	private static final String KEY_ALGORITHM_3DES = "DESede";
	private static final String KEY_ALGORITHM_AES = "AES";

	/**
	 * With NoPadding, doFinal rejects data that is not a multiple of 8 bytes for DESede or 16
	 * bytes for AES, and the method returns null.
	 */
	private static final String CIPHER_ALGORIGHM_3DES_ECB = "DESede/ECB/NoPadding";
	private static final String CIPHER_ALGORIGHM_3DES_CBC = "DESede/CBC/NoPadding";

    private static final String CIPHER_ALGORIGHM_AES_ECB = "AES/ECB/NoPadding";
    private static final String CIPHER_ALGORIGHM_AES_CBC = "AES/CBC/NoPadding";
	

	/**
	* DES ECB加密算法
	* @param data 数据
	* @param key 密钥
	* @param flag 模式  Cipher.ENCRYPT_MODE 加密 Cipher.DECRYPT_MODE 解密
	* @return 结果
	*/
    public static byte[] ecbTDES(byte[] data, byte[] key, int flag) {
        // Expands the key to a 24-byte K1K2K3 layout: 8 bytes become K1K1K1, 16 bytes K1K2K1 and
        // 24 bytes K1K2K3. Any other length of at least 8 uses only its first 8 bytes as K1K1K1,
        // and a shorter key makes arraycopy throw, so null is returned.
        byte[] derivedkey = null;
        try {
            byte[] derivedkey_temp = new byte[24];

            System.arraycopy(key, 0, derivedkey_temp, 0, 8);
            if (key.length == 16 || key.length == 24) {
                System.arraycopy(key, 8, derivedkey_temp, 8, 8);
            } else {
                System.arraycopy(key, 0, derivedkey_temp, 8, 8);
            }

            if (key.length == 24) {
                System.arraycopy(key, 16, derivedkey_temp, 16, 8);
            } else {
                System.arraycopy(key, 0, derivedkey_temp, 16, 8);
            }
            derivedkey = derivedkey_temp;
            // 生成密钥
            DESedeKeySpec dks = new DESedeKeySpec(derivedkey);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(KEY_ALGORITHM_3DES);
            SecretKey securekey = keyFactory.generateSecret(dks);
            // 加密或解密
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORIGHM_3DES_ECB);
            // flag goes straight to Cipher.init, so it must be Cipher.ENCRYPT_MODE or
            // Cipher.DECRYPT_MODE.
            cipher.init(flag, securekey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

	
	/**
	* DES CBC加密算法
	* @param data 数据
	* @param key 密钥
	* @param flag 模式  Cipher.ENCRYPT_MODE 加密 Cipher.DECRYPT_MODE 解密
	* @return 结果
	*/
    public static byte[] cbcTDES(byte[] iv, byte[] data, byte[] key, int flag) {
        // Uses the same key expansion as ecbTDES; an iv that is not 8 bytes, the DESede block
        // size, fails in init and yields null.
        byte[] derivedkey = null;
        try {
            byte[] derivedkey_temp = new byte[24];

            System.arraycopy(key, 0, derivedkey_temp, 0, 8);
            if (key.length == 16 || key.length == 24) {
                System.arraycopy(key, 8, derivedkey_temp, 8, 8);
            } else {
                System.arraycopy(key, 0, derivedkey_temp, 8, 8);
            }

            if (key.length == 24) {
                System.arraycopy(key, 16, derivedkey_temp, 16, 8);
            } else {
                System.arraycopy(key, 0, derivedkey_temp, 16, 8);
            }
            derivedkey = derivedkey_temp;
            // 生成密钥
            DESedeKeySpec dks = new DESedeKeySpec(derivedkey);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(KEY_ALGORITHM_3DES);
            SecretKey securekey = keyFactory.generateSecret(dks);
            // 加密或解密
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORIGHM_3DES_CBC);
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);
            cipher.init(flag, securekey, paramSpec);
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

	/**
	* AES ECB加密算法
	* @param data 数据
	* @param key 密钥
	* @param flag 模式  Cipher.ENCRYPT_MODE 加密 Cipher.DECRYPT_MODE 解密
	* @return 结果
	*/
    public static byte[] ecbAES(byte[] data, byte[] key, int flag) {
        try {
            // A key that is not 16, 24 or 32 bytes fails in init and yields null.
            SecretKeySpec skeySpec = new SecretKeySpec(key, KEY_ALGORITHM_AES);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORIGHM_AES_ECB);
            // 初始化cipher
            cipher.init(flag, skeySpec);
            // 加密或解密
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
	
	
	/**
	* AES CBC加密算法
	* @param data 数据
	* @param key 密钥
	* @param flag 模式  Cipher.ENCRYPT_MODE 加密 Cipher.DECRYPT_MODE 解密
	* @return 结果
	*/
    public static byte[] cbcAES(byte[] iv, byte[] data, byte[] key, int flag) {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key, KEY_ALGORITHM_AES);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORIGHM_AES_CBC);
            // iv must be 16 bytes, the AES block size.
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);
            // 初始化cipher
            cipher.init(flag, skeySpec, paramSpec);
            // 加密或解密
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
	/**
	* SMS4 ECB加密算法
	* @param data 数据
	* @param key 密钥
	* @param flag 模式  1 加密  2 解密
	* @return 结果
	*/
    public static byte[] ecbSMS4(byte[] data, byte[] key, int flag) {
        String hexString = null;
        // Converts key and data to hex for SM4Utils and the hex result back to bytes. flag is 1 to
        // encrypt and 2 to decrypt, not the Cipher constants; any other value, or a null result
        // from SM4Utils, returns null.
        SM4Utils sm4 = new SM4Utils();

        sm4.secretKey = Util.getHexString(key);
        sm4.hexString = true;

        switch (flag) {
        case 1:
            hexString = Util.getHexString(data);
            hexString = sm4.encryptData_ECB(hexString);
            break;

        case 2:
            hexString = Util.getHexString(data);
            hexString = sm4.decryptData_ECB(hexString);
            break;

        default:
            break;
        }

        if (hexString == null) {
            return null;
        } else {
            return Util.hexStringToBytes(hexString);
        }

    }

	/**
	* SMS4 CBC加密算法
	* @param data 数据
	* @param key 密钥
	* @param flag 模式  1 加密  2 解密
	* @return 结果
	*/
    public static byte[] cbcSMS4(byte[] iv, byte[] data, byte[] key, int flag) {
        String hexString = null;
        SM4Utils sm4 = new SM4Utils();

        sm4.secretKey = Util.getHexString(key);
        sm4.hexString = true;
        // The CBC variant also passes iv as hex, and its flag handling matches ecbSMS4.
        sm4.iv = Util.getHexString(iv);

        switch (flag) {
        case 1:
            hexString = Util.getHexString(data);
            hexString = sm4.encryptData_CBC(hexString);
            break;

        case 2:
            hexString = Util.getHexString(data);
            hexString = sm4.decryptData_CBC(hexString);
            break;

        default:
            break;
        }

        if (hexString == null) {
            return null;
        } else {
            return Util.hexStringToBytes(hexString);
        }
    }

	/**
	* MAC算法
	* @param data 数据
	* @param key 密钥 8byte或16byte
	* @param cbcData 初始化向量 8byte
	* @return 结果
	*/
    public static byte[] calMac(byte[] cbcData, byte[] data, byte[] key) {
        // Data shorter than 8 bytes is zero-padded to 8, so 5 bytes become those 5 followed by 3
        // zeros. Longer data is copied unchanged, with no padding to a multiple of 8 here. The
        // caller's array is never modified, because the cbcData XOR is applied to this copy.
        byte[] MacData = null;
        int len = data.length;
        byte[] tmp = null;

        // 不足8字节时补足到8字节
        if (data.length < 8) {
            tmp = new byte[8];
        } else {
            tmp = new byte[len];
        }

        System.arraycopy(data, 0, tmp, 0, len);

        if (cbcData != null) {
            // 异或cbc初始
            for (int i = 0; i < 8; i++) {
                tmp[i] ^= cbcData[i];
            }
        }

        // An 8-byte key selects the X9.9 routine and a 16-byte key the X9.19 routine; any other
        // length prints a message and returns null.
        switch (key.length) {
        case 8:
            MacData = ANSIMacUtils.calculateANSIX9_9MAC(key, tmp);
            break;
        case 16:
            MacData = ANSIMacUtils.calculateANSIX9_19MAC(key, tmp);
            break;
        default:
            System.out.println("key length error:" + key.length);
            break;
        }

        return MacData;
    }
	
	
	/**
	* SMS4 MAC算法
	* @param data 数据
	* @param key 密钥
	* @param cbcData 初始化向量 16byte
	* @return 结果
	*/
    public static byte[] calSM4Mac(byte[] cbcData, byte[] data, byte[] key) {
        // Counts 16-byte blocks, with a partial tail as one more block. For 35 bytes,
        // lastArrayLength is 3, dataLastFlg is 1 and arrayNum is 2 + 1 = 3. For 32 bytes the
        // remainder is 0, so arrayNum is 2 and lastArrayLength becomes a full 16.
        int dataLength = data.length;
        int arrayNum;
        int lastArrayLength;
        int dataLastFlg = 0;

        lastArrayLength = dataLength % 16;
        if ((lastArrayLength % 16) > 0) {
            dataLastFlg = 1;
        }
        arrayNum = dataLength / 16 + dataLastFlg;

        if (lastArrayLength == 0) {
            lastArrayLength = 16;
        }

        return _calSM4Mac(cbcData, data, key, arrayNum, lastArrayLength);
    }
	
	
	/**
	* SMS4 MAC算法底层处理
	* @param data 数据
	* @param key 密钥
	* @param cbcData 初始化向量 16byte
	* @param arrayNum 16字节数据块的个数
	* @param lastArrayLength 最后一块的长度
	* @return 结果
	*/	
    private static byte[] _calSM4Mac(byte[] cbcData, byte[] data, byte[] key, int arrayNum, int lastArrayLength) {
        byte[] iv = cbcData;
        byte[] Acc;

        // 必须是128bit key
        if (key.length != 16) {
            System.out.println("calSM4Mac key length error!");
            return null;
        }

        // 各单元包数据
        byte[][] datas = new byte[arrayNum][16];
        // Each row starts as 16 zero bytes, so the last partial block, of which only
        // lastArrayLength bytes are copied, is right-padded with zeros.
        for (int i = 0; i < arrayNum; i++) {
            if (i == (arrayNum - 1)) {
                System.arraycopy(data, i * 16, datas[i], 0, lastArrayLength);
            } else {
                System.arraycopy(data, i * 16, datas[i], 0, 16);
            }
        }

        // The IV is XORed into the first block only, before chaining starts.
        if (iv != null) {
            datas[0] = Util.xOr(datas[0], iv);
        }

        // Chaining starts from 16 zero bytes; each step encrypts Acc XOR block with SM4 ECB, and
        // the final 16-byte Acc is the MAC.
        Acc = new byte[16];
        byte[] MacXor = null;
        for (int i = 0; i < arrayNum; i++) {
            MacXor = Util.xOr(Acc, datas[i]);
            Acc = ecbSMS4(MacXor, key, 1);
        }

        return Acc;
    }
	
	
	/**
	* SHA1算法
	* @param data 数据
	* @return 结果
	*/
    public static byte[] getSHA1(byte[] data) {
        // Returns the 20-byte digest, or null if the algorithm is unavailable.
        byte[] encryptData = null;
        MessageDigest alga = null;

        try {
            alga = MessageDigest.getInstance("SHA-1");
            alga.update(data);
            encryptData = alga.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return encryptData;
    }
	
	/**
	* SHA256算法
	* @param data 数据
	* @return 结果
	*/
    public static byte[] getSHA256(byte[] data) {
        // Returns the 32-byte digest, or null if the algorithm is unavailable.
        byte[] encryptData = null;
        MessageDigest alga = null;

        try {
            alga = MessageDigest.getInstance("SHA-256");
            alga.update(data);
            encryptData = alga.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return encryptData;
    }

	/**
	* SHA512算法
	* @param data 数据
	* @return 结果
	*/
    public static byte[] getSHA512(byte[] data) {
        // Returns the 64-byte digest, or null if the algorithm is unavailable.
        byte[] encryptData = null;
        MessageDigest alga = null;

        try {
            alga = MessageDigest.getInstance("SHA-512");
            alga.update(data);
            encryptData = alga.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return encryptData;
    }
}
