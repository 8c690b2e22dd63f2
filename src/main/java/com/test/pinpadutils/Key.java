/*
 * Derives and unwraps payment keys using the TDES, SMS4, AES and SHA-256 routines in Algorithm and
 * the hex helpers in Util. getCurDukptKey walks the 21-bit DUKPT transaction counter to turn an
 * initial key into the current PIN key and a MAC or data variant. getPlainTextKey decrypts a key
 * wrapped under a master key in one of several formats. Its key-block path verifies and decrypts
 * with keys from getKBEK, which builds on the CMAC subkey from getCMACSubkey and the bit shift in
 * lsh_n. generateKey and keyUpdate build new keys from a source key, and every method writes its
 * output into caller-supplied arrays.
 */
package com.test.pinpadutils;

import java.util.Arrays;

/**
 * 密钥管理
 *
 */
public class Key {

    public static String TAG = "test_tag_andcomlib_key";
    /**
     * DUKPT获取当前密钥
     *
     * @param keyType 密钥类型
     * @param initKey 初始密钥
     * @param ksnBuf  KSN
     * @param curPek  计算的PIN key
     * @param curMak  计算的MAC key
     */
    public static void getCurDukptKey(int keyType, byte[] initKey, byte[] ksnBuf, byte[] curPek, byte[] curMak) {
        byte[] ksnReg = new byte[8];
        byte[] halfA = new byte[8];
        byte[] halfB = new byte[8];
        byte[] ksn = new byte[8];
        byte[] curKey = new byte[16];
        byte[] curKeyHalf = new byte[8];
        byte[] bitMask = new byte[3];
        byte[] desOut = new byte[16];

        byte[] xorMask = new byte[16];
        byte[] macMask = new byte[16];

        byte[] dataIn = new byte[16];

        long shiftReg = (long) 1 << 20;
        long ksnCounter;

        System.out.println("ksnBuf:" + Util.getHexString(ksnBuf));
        // curKey starts as the first 16 bytes of initKey, so initKey needs at least 16 bytes;
        // ksnBuf needs at least 10, since the KSN is read from its offsets 2 to 9.
        System.arraycopy(initKey, 0, curKey, 0, 16);

        //从KSN分离出DES寄存器
        System.arraycopy(ksnBuf, 2, ksn, 0, 8);
        //初始化DES寄存器
        System.arraycopy(ksn, 0, ksnReg, 0, 8);
        //从DES寄存器中清除事务计数器
        ksnReg[5] &= 0xE0;
        ksnReg[6] &= 0;
        ksnReg[7] &= 0;

        //从KSN分离出事务计数器
        byte[] ksnBytes = new byte[3];
        // The counter is the low 21 bits of the KSN: the low 5 bits of byte 5 plus bytes 6 and 7,
        // e.g. bytes E3 12 34 give 0x031234.
        System.arraycopy(ksn, 5, ksnBytes, 0, 3);
        ksnCounter = bit21_to_ulong(ksnBytes);

        // Each pass tests one counter bit, from bit 20 down to bit 0, so the body runs 21 times
        // before the final key variants are built.
        while (true) {
            // For each set counter bit, that bit is added to the register and the key is stepped
            // once, high bits first; counter 5 (binary 101) steps once with register bits ...100
            // and then with ...101.
            if ((ksnCounter & shiftReg) != 0) {

                //计数器转换
                ulong_to_bit21(shiftReg, bitMask);

                //寄存器增加一个位
                ksnReg[5] |= bitMask[0];
                ksnReg[6] |= bitMask[1];
                ksnReg[7] |= bitMask[2];

                //异或低64位,使用DES算法加密后的结果与高64位异或
                for (int i = 0; i < 8; i++) {
                    // Right half of the key XOR register, encrypted under the left 8 bytes, then
                    // XORed with the right half again, gives the new right half.
                    halfA[i] = (byte) (curKey[8 + i] ^ ksnReg[i]);
                }
                System.arraycopy(curKey, 0, curKeyHalf, 0, 8);
                desOut = Algorithm.ecbTDES(halfA, curKeyHalf, 1);
                for (int i = 0; i < 8; i++) {
                    halfA[i] = (byte) (curKey[8 + i] ^ desOut[i]);
                }

                //异或密钥
                System.arraycopy(Util.hexStringToBytes("C0C0C0C000000000C0C0C0C000000000"), 0, xorMask, 0, 16);
                // The second half-step uses the masked key, while halfA was already computed from
                // the unmasked one; the order of these steps matters.
                for (int i = 0; i < 16; i++) {
                    curKey[i] ^= xorMask[i];
                }

                //异或寄存器
                for (int i = 0; i < 8; i++) {
                    halfB[i] = (byte) (curKey[8 + i] ^ ksnReg[i]);
                }

                //使用DES算法对上一历史计算结果加密
                System.arraycopy(curKey, 0, curKeyHalf, 0, 8);
                desOut = Algorithm.ecbTDES(halfB, curKeyHalf, 1);
                for (int i = 0; i < 8; i++) {
                    halfB[i] = (byte) (curKey[8 + i] ^ desOut[i]);
                }
                // The new key is halfB (from the masked key) followed by halfA, and the next set
                // bit starts from it.
                System.arraycopy(halfB, 0, curKey, 0, 8);
                System.arraycopy(halfA, 0, curKey, 8, 8);
            }
            // Once bit 0 has been tested the shift reaches zero, and control falls through to
            // build the variants.
            if ((shiftReg >>= 1) != 0) {
                continue;
            }

            //生成当前PEK
            System.arraycopy(Util.hexStringToBytes("00000000000000FF00000000000000FF"), 0, xorMask, 0, 16);
            //按密钥类型选择MAC变体
            if (keyType == PinData.DUKPT_MAC_RSP_KEY) {
                System.arraycopy(Util.hexStringToBytes("00000000FF00000000000000FF000000"), 0, macMask, 0, 16);
            } else if (keyType == PinData.DUKPT_MAC_BOTH_REQ_KEY || keyType == PinData.DUKPT_MAC_BOTH_RSP_KEY) {
                System.arraycopy(Util.hexStringToBytes("000000000000FF00000000000000FF00"), 0, macMask, 0, 16);
            } else if (keyType == PinData.DUKPT_DATA_BOTH_REQ_KEY || keyType == PinData.DUKPT_DATA_BOTH_RSP_KEY) {
                System.arraycopy(Util.hexStringToBytes("0000000000FF00000000000000FF0000"), 0, macMask, 0, 16);
            } else if (keyType == PinData.DUKPT_DATA_RSP_KEY) {
                System.arraycopy(Util.hexStringToBytes("000000FF00000000000000FF00000000"), 0, macMask, 0, 16);
            }
            // For key types that match no branch, macMask keeps its zero bytes, so curMak equals
            // curKey; curPek and curMak must each hold 16 bytes.
            for (int i = 0; i < 16; i++) {
                curMak[i] = (byte) (curKey[i] ^ macMask[i]);
            }
            for (int i = 0; i < 16; i++) {
                curPek[i] = (byte) (curKey[i] ^ xorMask[i]);
            }
            // For the data key types, the 16-byte variant is further TDES-encrypted under itself,
            // and that output replaces curMak.
            if (keyType == PinData.DUKPT_DATA_BOTH_REQ_KEY || keyType == PinData.DUKPT_DATA_BOTH_RSP_KEY || keyType == PinData.DUKPT_DATA_RSP_KEY) {
                System.arraycopy(curMak, 0, dataIn, 0, 16);
                desOut = Algorithm.ecbTDES(dataIn, curMak, 1);//加密
                System.arraycopy(desOut, 0, curMak, 0, 16);
            }
            // Leaves the loop after the single derivation pass.
            break;
        }
    }

    /**
     * 21位转ulong
     *
     * @param pucInData 待转换数据
     * @return 转换结果
     */
    private static long bit21_to_ulong(byte pucInData[]) {
        long temp1 = 0;
        long temp2 = 1;
        // Builds the value big-endian from three bytes, keeping only 5 bits of the top byte; bytes
        // FF 12 34 give 0x1F1234.
        temp1 += ((int) pucInData[2] & 0x000000FF) * temp2;
        temp2 *= 256;
        temp1 += ((int) pucInData[1] & 0x000000FF) * temp2;
        temp2 *= 256;
        temp1 += ((int) pucInData[0] & 0x0000001F) * temp2;

        return temp1;
    }

    /**
     * ulong转21位
     *
     * @param ulInData  输入值
     * @param pucOutData 输出值
     */
    private static void ulong_to_bit21(long ulInData, byte pucOutData[]) {
        short nHigh, nLow;

        // Splits the value into three big-endian bytes with the top one masked to 5 bits; 1 << 20
        // (0x100000) gives 10 00 00.
        nHigh = (short) (ulInData / 0x10000);
        nLow = (short) (ulInData % 0x10000);

        pucOutData[0] = (byte) ((nHigh % 0x100) & 0x1F);
        pucOutData[1] = (byte) (nLow / 0x100);
        pucOutData[2] = (byte) (nLow % 0x100);
    }

    /**
     * 获取明文key
     *
     * @param mstKey     主密钥
     * @param encKey     密文key
     * @param keySystem  密钥体系(未使用)
     * @param keyAlg     密钥算法
     * @param keyFmt     密钥格式
     * @param plainKeyLen 明文key的长度
     * @param plainKey   明文key
     */
    public static void getPlainTextKey(byte[] mstKey, byte[] encKey, int keySystem, int keyAlg, int keyFmt, int plainKeyLen, byte[] plainKey) {

        // result starts as plainKeyLen zero bytes; branches that replace it must return at least
        // plainKeyLen bytes for the final copy.
        byte[] result = new byte[plainKeyLen];
        byte[] keyTmp = null;
        switch (keyFmt) {
            case PinData.EM_pinpad_ENC_KEY_FMT_NORMAL:
                switch (keyAlg) {
                    case PinData.EM_pinpad_KA_DEA:
                    case PinData.EM_pinpad_KA_TDEA:
                        // Decrypts the whole of encKey with the algorithm chosen by keyAlg (mode 2
                        // is the decrypt direction used throughout this method).
                        result = Algorithm.ecbTDES(encKey, mstKey, 2);
                        break;
                    case PinData.EM_pinpad_KA_SMS4:
                        result = Algorithm.ecbSMS4(encKey, mstKey, 2);
                        break;
                    case PinData.EM_pinpad_KA_AES:
                        result = Algorithm.ecbAES(encKey, mstKey, 2);
                        break;
                    default:
                        System.out.println("========== Key algorithm error!!! ==========");
                        break;
                }
                break;
            case PinData.EM_pinpad_ENC_KEY_FMT_ICBC:
                // Only the first plainKeyLen bytes of encKey are decrypted, always with TDES,
                // whatever keyAlg is.
                keyTmp = new byte[plainKeyLen];
                System.arraycopy(encKey, 0, keyTmp, 0, plainKeyLen);
                result = Algorithm.ecbTDES(keyTmp, mstKey, 2);
                break;
            case PinData.EM_pinpad_ENC_KEY_FMT_TR31:
                byte[] ivAscii = new byte[16];
                // Block layout: a 16-character header, then 16 + 2*plainKeyLen hex characters of
                // encrypted key data, then 16 hex characters of MAC. For plainKeyLen 16 the MAC
                // sits at offsets 64 to 79.
                System.arraycopy(encKey, 32 + plainKeyLen * 2, ivAscii, 0, 16);
                byte[] iv = Util.hexStringToBytes(Util.AsciiStringToString(Util.getHexString(ivAscii)));

                byte[] keyDataAscii = new byte[16 + 2 * plainKeyLen];
                System.arraycopy(encKey, 16, keyDataAscii, 0, 16 + 2 * plainKeyLen);
                // The Util chain turns the ASCII hex text into bytes, halving the length; for
                // plainKeyLen 16, 48 characters become 24 bytes.
                byte[] keyData = Util.hexStringToBytes(Util.AsciiStringToString(Util.getHexString(keyDataAscii)));

                byte[] KBEK = new byte[mstKey.length];
                getKBEK(mstKey, 0, KBEK);

                // The decoded MAC doubles as the CBC IV for decrypting the key data.
                byte[] decData = Algorithm.cbcTDES(iv, keyData, KBEK, 2);
                // The authenticator is the CMAC, under KBMK, of the header and the decrypted key
                // data. A block whose authenticator does not match yields no key.
                byte[] KBMK = new byte[mstKey.length];
                getKBEK(mstKey, 1, KBMK);
                // Header plus decrypted data must total a multiple of 8 bytes for the CBC-MAC
                // below; 16 + 24 = 40 in the 16-byte key case.
                byte[] macData = new byte[16 + decData.length];
                System.arraycopy(encKey, 0, macData, 0, 16);
                System.arraycopy(decData, 0, macData, 16, decData.length);
                // XORing K1 into the last 8-byte block before the CBC pass under a zero IV is how
                // CMAC handles a complete final block.
                byte[] macK1 = getCMACSubkey(KBMK);
                for (int i = 0; i < 8; i++) {
                    macData[macData.length - 8 + i] ^= macK1[i];
                }
                byte[] macOut = Algorithm.cbcTDES(new byte[8], macData, KBMK, 1);
                if (!Arrays.equals(Arrays.copyOfRange(macOut, macOut.length - 8, macOut.length), iv)) {
                    System.out.println("========== Key block MAC error!!! ==========");
                    break;
                }
                // The key begins at offset 2 of the decrypted data, after two leading bytes.
                System.arraycopy(decData, 2, result, 0, plainKeyLen);
                break;
            case PinData.EM_pinpad_ENC_KEY_FMT_TDES_CBC:
                byte[] iv2 = new byte[8];
                // Decrypts all of encKey in CBC mode with an all-zero 8-byte IV.
                result = Algorithm.cbcTDES(iv2, encKey, mstKey, 2);
                break;
            case PinData.EM_pinpad_ENC_KEY_FMT_CMBC:
                switch (keyAlg) {
                    case PinData.EM_pinpad_KA_DEA:
                    case PinData.EM_pinpad_KA_TDEA: {
                        byte[] ascii = new byte[plainKeyLen * 2];
                        // Reads 2*plainKeyLen hex characters starting at offset 5 of encKey and
                        // decrypts the bytes they encode.
                        System.arraycopy(encKey, 5, ascii, 0, plainKeyLen * 2);
                        byte[] ascii2byte = Util.hexStringToBytes(Util.AsciiStringToString(Util.getHexString(ascii)));
                        result = Algorithm.ecbTDES(ascii2byte, mstKey, 2);
                        break;
                    }
                    case PinData.EM_pinpad_KA_SMS4: {
                        // SMS4 always reads 64 hex characters (32 bytes) and keeps only the first
                        // plainKeyLen bytes of the decryption.
                        byte[] ascii = new byte[64];
                        System.arraycopy(encKey, 5, ascii, 0, 64);
                        byte[] ascii2byte = Util.hexStringToBytes(Util.AsciiStringToString(Util.getHexString(ascii)));
                        byte[] decResult = Algorithm.ecbSMS4(ascii2byte, mstKey, 2);
                        System.arraycopy(decResult, 0, result, 0, plainKeyLen);
                        break;
                    }
                    default:
                        System.out.println("========== Key algorithm error!!! ==========");
                        break;
                }
                break;
            default:
                System.out.println("========== Key format error!!! ==========");
                break;
        }
        // For an unknown format or algorithm, or a format 3 block whose authenticator does not
        // match, result is still the zero-filled array, so plainKey receives plainKeyLen zero bytes.
        System.arraycopy(result, 0, plainKey, 0, plainKeyLen);
    }

    /**
     * Builds KBEK as 8-byte blocks, each the TDES encryption of K1 XOR a constant whose first byte
     * counts 1, 2, 3. A 16-byte KBPK gives 2 blocks and a 24-byte one gives 3. Other lengths leave
     * the constants zero but for the key usage. KBEK must be at least as long as KBPK. Key usage
     * 0 derives the encryption key and 1 the MAC key (KBMK).
     */
    private static void getKBEK(byte[] KBPK, int keyUsage, byte[] KBEK) {

        byte[] K1 = getCMACSubkey(KBPK);
        int lenKBPK = KBPK.length;
        byte[] constA = new byte[8];
        byte[] constB = new byte[8];
        byte[] constC = new byte[8];
        byte[] tmp = new byte[8];
        byte[] calResult = new byte[8];

        if (lenKBPK == 16) {
            constA = Util.hexStringToBytes("0100000000000080");
            constB = Util.hexStringToBytes("0200000000000080");
            constC = Util.hexStringToBytes("0300000000000080");
        } else if (lenKBPK == 24) {
            constA = Util.hexStringToBytes("01000000000100C0");
            constB = Util.hexStringToBytes("02000000000100C0");
            constC = Util.hexStringToBytes("03000000000100C0");
        }
        // Byte 2 of every constant carries the key usage, overwriting what the hex string put
        // there.
        constA[2] = constB[2] = constC[2] = (byte) keyUsage;

        for (int i = 0; i < 8; i++) {
            tmp[i] = (byte) (K1[i] ^ constA[i]);
        }
        calResult = Algorithm.ecbTDES(tmp, KBPK, 1);
        System.arraycopy(calResult, 0, KBEK, 0, 8);

        // The second block is built only for keys longer than 8 bytes, and the third (below) only
        // for keys longer than 16.
        if (lenKBPK > 8) {
            for (int i = 0; i < 8; i++) {
                tmp[i] = (byte) (K1[i] ^ constB[i]);
            }
            calResult = Algorithm.ecbTDES(tmp, KBPK, 1);
            System.arraycopy(calResult, 0, KBEK, 8, 8);
        }

        if (lenKBPK > 16) {
            for (int i = 0; i < 8; i++) {
                tmp[i] = (byte) (K1[i] ^ constC[i]);
            }
            calResult = Algorithm.ecbTDES(tmp, KBPK, 1);
            System.arraycopy(calResult, 0, KBEK, 16, 8);
        }
    }

    /**
     * Computes the CMAC subkey K1: encrypts a zero block under srcKey, shifts it left one bit, and
     * XORs 0x1B into the last byte when the dropped top bit was set.
     */
    private static byte[] getCMACSubkey(byte[] srcKey) {
        byte[] result = new byte[8];
        byte[] Rb = Util.hexStringToBytes("000000000000001B");
        byte[] calData = Util.hexStringToBytes("0000000000000000");

        byte[] subkeyBase = Algorithm.ecbTDES(calData, srcKey, 1);
        byte[] tmp = lsh_n(1, 8, subkeyBase);
        // Tests the top bit of the unshifted block; if L starts with 0x80, K1 is (L << 1) with its
        // last byte XORed with 0x1B.
        if ((subkeyBase[0] & 0x80) == 0)
            System.arraycopy(tmp, 0, result, 0, 8);
        else {
            for (int i = 0; i < 8; i++) {
                result[i] = (byte) (Rb[i] ^ tmp[i]);
            }
        }
        return result;
    }

    /**
     * Shifts a byte array left across byte boundaries: bits are spread into a 0/1 array, moved,
     * and packed back. With bit 1, bytes 81 01 become 02 02.
     */
    private static byte[] lsh_n(int bit, int dataLen, byte[] data) {
        byte[] result = new byte[dataLen];
        byte[] tmp = new byte[8 * dataLen];
        for (int i = 0; i < dataLen; i++) {
            for (int n = 0; n < 8; n++) {
                byte bitMask = (byte) (0x80 >> n);
                if ((bitMask & data[i]) != 0)
                    tmp[i * 8 + n] = 1;
                else
                    tmp[i * 8 + n] = 0;
            }
        }
        {
            int i = 0;
            // Moves every bit position left by bit and clears the slot after the last one moved;
            // the only caller here passes bit 1.
            for (i = 0; i < 8 * dataLen - bit; i++) {
                tmp[i] = tmp[i + bit];
            }

            tmp[i] = 0;
        }
        for (int i = 0; i < dataLen; i++) {
            // Repacks eight 0/1 entries per byte, most significant first; sums up to 255 cast to
            // byte as expected.
            result[i] = (byte) (tmp[0 + i * 8] * 128 + tmp[1 + i * 8] * 64 + tmp[2 + i * 8] * 32 + tmp[3 + i * 8] * 16 +
                    tmp[4 + i * 8] * 8 + tmp[5 + i * 8] * 4 + tmp[6 + i * 8] * 2 + tmp[7 + i * 8]);
        }
        return result;
    }

    /**
     * 按生成模式派生密钥
     * @param mode      生成模式
     * @param variant   分散数据
     * @param extraData 附加数据
     * @param srcKey    源密钥
     * @param dstKey    生成的密钥
     */
    public static void generateKey(int mode, byte[] variant, byte[] extraData, byte[] srcKey, byte[] dstKey) {
        // result stays null for an unknown mode, leaving dstKey untouched; otherwise dstKey must
        // hold dstKeyLen bytes.
        byte[] result = null;
        int dstKeyLen = 16;
        switch (mode) {
            case 1: {

                result = new byte[16];

                // Mode 1: left half is the encryption of variant, right half is the encryption of
                // its first 8 bytes with every bit inverted; each half keeps only 8 bytes.
                byte[] left = Algorithm.ecbTDES(variant, srcKey, 1);//加密

                // When variant is null or an encryption returns null, result stays 16 zero bytes
                // and those zeros are copied to dstKey.
                byte[] invsVar = new byte[8];
                if (variant != null) {
                    System.arraycopy(variant, 0, invsVar, 0, 8);
                    for (int i = 0; i < 8; i++) {
                        invsVar[i] = (byte) (invsVar[i] ^ 0xFF);
                    }
                    byte[] right = Algorithm.ecbTDES(invsVar, srcKey, 1);//加密
                    if (left != null && right != null) {
                        System.arraycopy(left, 0, result, 0, 8);
                        System.arraycopy(right, 0, result, 8, 8);
                    }
                } else {
                    System.out.println("variant = null !!!");
                }
                break;
            }
            case 2: {
                // Mode 2 output has the length of variant, so dstKey must be at least that long.
                dstKeyLen = variant.length;
                result = Algorithm.ecbTDES(variant, srcKey, 1);
                break;
            }
            case 3: {
                // Mode 3 hashes srcKey's two-characters-per-byte ASCII form followed by variant
                // with SHA-256 and keeps the first 16 bytes of the digest.
                byte[] tmp = Util.byteArray2Ascii(srcKey);

                byte[] tmp1 = new byte[srcKey.length * 2 + variant.length];
                System.arraycopy(tmp, 0, tmp1, 0, srcKey.length * 2);
                System.arraycopy(variant, 0, tmp1, srcKey.length * 2, variant.length);
                byte[] tmp2 = Algorithm.getSHA256(tmp1);
                result = new byte[16];
                System.arraycopy(tmp2, 0, result, 0, 16);
                break;
            }
            case 4: {
                // Mode 4 copies extraData unchanged, and mode 5 below decrypts it under srcKey;
                // both set the output length to extraData's length.
                result = new byte[extraData.length];
                System.arraycopy(extraData, 0, result, 0, extraData.length);
                dstKeyLen = extraData.length;
                break;
            }
            case 5: {
                dstKeyLen = extraData.length;
                result = Algorithm.ecbTDES(extraData, srcKey, 2);
                break;
            }
            default:
                System.out.println("========== generate mode error!!! ==========");
                break;
        }

        if(result != null){
            System.arraycopy(result, 0, dstKey, 0, dstKeyLen);
        }
    }

    /**
     * Builds a 16-byte key from an operator id: the id fills the last three bytes of an 8-byte
     * zero block. The encryption of that block under srcKey gives dstKey's first 8 bytes, and the
     * encryption of its bitwise inverse gives the last 8.
     */
    public static void keyUpdate(byte[] srcKey, int idOpOnline, byte[] dstKey) {
        byte[] ID_OP_ONLINE = new byte[8];
        byte[] hexBytes = new byte[16];
        String tmp = Util.int2String(idOpOnline);
        tmp = Util.patchHexString(tmp, 6);
        hexBytes = Util.hexStringToBytes(tmp);
        // Only the first three bytes decoded from the padded string are used, placed at offsets 5
        // to 7.
        System.arraycopy(hexBytes, 0, ID_OP_ONLINE, 5, 3);

        byte[] encKey = Algorithm.ecbTDES(ID_OP_ONLINE, srcKey, 1);
        System.arraycopy(encKey, 0, dstKey, 0, 8);

        byte[] xor = {(byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255};
        // XOR with all-0xFF bytes inverts every bit of the block for the right half.
        ID_OP_ONLINE = Util.xOr(ID_OP_ONLINE, xor);
        encKey = Algorithm.ecbTDES(ID_OP_ONLINE, srcKey, 1);
        System.arraycopy(encKey, 0, dstKey, 8, 8);
    }

}
