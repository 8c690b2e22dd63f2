/*
 * Decrypts an encrypted PIN block given as ASCII characters and writes the clear PIN digits, as
 * ASCII, into a caller's buffer. decPinBlock first checks the format, algorithm, key length, mode
 * and non-null inputs, returning a distinct code for each failure, then runs the branch for the
 * chosen format. Each branch turns the characters into nibbles and packs them into bytes. It
 * decrypts them through decryptByAlg, splits the result back into nibbles, removes card digits
 * where the format mixes them in, and copies the PIN digits out. It returns 0 on success and 1
 * when a decoded length or card check fails.
 */
package com.test.pinpadutils;

import java.util.Arrays;

public class PinBlock {
    public static String TAG = "PinBlock";

    /**
     * Returns 129 to 135 for the first failed argument check, in the order written, so a bad
     * format is reported even when later arguments are also bad. plainTextPIN receives the PIN
     * digits from index 0 and must be long enough for the decoded length.
     */
    public static int decPinBlock(int pinBlkFmt, int algorithm, int pinEncMode, String cardNo, byte[] pinBlock, int uiKeyLen, byte[] keyBuf, byte[] plainTextPIN) {
        System.out.println("pinBlkFmt:" + pinBlkFmt + ",algorithm:" + algorithm + ",pinEncMode:" + pinEncMode);

        int iRet = 0;
        String tempStr = "";
        if (pinBlkFmt != PinData.EM_PIN_BLOCK_FORMAT_0 && pinBlkFmt != PinData.EM_PIN_BLOCK_FORMAT_3
                && pinBlkFmt != PinData.EM_PIN_BLOCK_FORMAT_1 && pinBlkFmt != PinData.EM_PIN_BLOCK_FORMAT_4
                && pinBlkFmt != PinData.EM_PIN_BLOCK_SM4_FMT1 && pinBlkFmt != PinData.EM_PIN_BLOCK_SM4_FMT2
                && pinBlkFmt != PinData.EM_PIN_BLOCK_EFT_FMT) {
            return 129;
        }
        if (algorithm != PinData.EM_pinpad_KA_DEA && algorithm != PinData.EM_pinpad_KA_TDEA
                && algorithm != PinData.EM_pinpad_KA_SMS4 && algorithm != PinData.EM_pinpad_KA_AES) {
            return 130;
        }
        if (uiKeyLen != 8 && uiKeyLen != 16 && uiKeyLen != 24 && uiKeyLen != 32) {
            return 131;
        }
        if (pinEncMode != PinData.EM_pinpad_PIN_ENC_MODE_DEFAULT) {
            return 132;
        }
        if (cardNo == null) {
            return 133;
        }
        if (pinBlock == null) {
            return 134;
        }
        if (keyBuf == null) {
            return 135;
        }
        int i = 0;
        int uiDecPinLen = 0;
        // aucEncrypt_text1 holds one nibble or character per entry, 32 entries for a 16-byte
        // block. aucText and aucMtext hold 16 packed bytes each. All start zeroed, so in the
        // 8-byte formats bytes 8 to 15 of aucText stay zero when decrypted.
        byte[] aucEncrypt_text1 = new byte[16 * 2];
        byte[] aucCard_no_buffer = new byte[16 * 2];
        byte[] PlainPan = new byte[16 * 2];
        byte[] aucText = new byte[16];
        byte[] aucMtext = new byte[16];
        if ((pinBlkFmt == PinData.EM_PIN_BLOCK_FORMAT_0) || (pinBlkFmt == PinData.EM_PIN_BLOCK_FORMAT_3) ||
                (pinBlkFmt == PinData.EM_PIN_BLOCK_FORMAT_1)) {
            //ANSI 密码块格式, 密文转换为明文
            if (pinBlkFmt == PinData.EM_PIN_BLOCK_FORMAT_1) {
                // Format 1 uses an all-zero card number in place of the caller's, so cardNo then
                // only needs to be non-null.
                cardNo = "0000000000000000";
            }
            // Left-pads shorter card numbers so that card characters 0 to 15 always exist below;
            // of a longer one the last 16 are read.
            if (cardNo.length() < 16) {
                // left-pad the card number with zeros to 16 digits
                for (i = 0; i < 16 - cardNo.length(); i++) {
                    tempStr = tempStr + "0";
                }
                cardNo = tempStr + cardNo;
            }
            System.arraycopy(pinBlock, 0, aucEncrypt_text1, 0, 16);//先用aucEncrypt_text预装存密文数据用
            for (i = 0; i < 16; i++) {
                // Turns each character into its distance from '0', so '7' becomes 7. Only the
                // first 16 characters of pinBlock are read.
                aucEncrypt_text1[i] = (byte) (aucEncrypt_text1[i] - '0');
            }
            for (i = 0; i < 16; i++) {
                // For a 19-character card number the index runs from 3 to 18, the last 16
                // characters.
                aucCard_no_buffer[i] = Util.charToByte(cardNo.toCharArray()[cardNo.length() - 16 + i]);
            }
            for (i = 0; i < 8; i++) {
                // Packs two nibbles into one byte, high nibble first: values 4 and 1 give 0x41.
                // Only eight bytes are built, so a format 0, 1 or 3 block is 16 characters.
                aucText[i] = (byte) (((aucEncrypt_text1[i * 2] << 4) & 0xFF) + aucEncrypt_text1[i * 2 + 1]);
            }
            // aucMtext receives the decrypted bytes; only its first 8 are used below.
            decryptByAlg(algorithm, pinEncMode, keyBuf, aucText, aucMtext);
            for (i = 0; i < 8; i++) {
                // Splits each decrypted byte back into two nibbles, high first: 0x4A gives 4 and
                // 10.
                aucEncrypt_text1[2 * i] = (byte) ((aucMtext[i] >> 4) & 0x0f);
                aucEncrypt_text1[2 * i + 1] = (byte) (aucMtext[i] & 0x0f);
            }
            // Nibble 4 is paired with card character 3, and so on up to nibble 15 with character
            // 14. This covers the 12 digits before the card's last one.
            for (i = 4; i < 16; i++) {
                aucEncrypt_text1[i] = (byte) (aucEncrypt_text1[i] ^ aucCard_no_buffer[i - 1]);
            }
            // Starts at 2 so nibbles 0 and 1 stay numeric, since nibble 1 is the PIN length read
            // next. If the first decrypted byte is 0x04, the length is 4 and characters 2 to 5 are
            // copied.
            for (i = 2; i < 16; i++) {
                aucEncrypt_text1[i] = (byte) (aucEncrypt_text1[i] + '0');
            }
            uiDecPinLen = aucEncrypt_text1[1];
            // A nibble is 0 to 15, so this check fails only when plainTextPIN is shorter than the
            // decoded length; nothing is copied then.
            if (uiDecPinLen < 0 || uiDecPinLen > plainTextPIN.length) {
                return 1;
            }
            System.arraycopy(aucEncrypt_text1, 2, plainTextPIN, 0, uiDecPinLen);
        }
        // The format tests are separate ifs, but the constants differ, so only one branch runs for
        // a given pinBlkFmt.
        if (pinBlkFmt == PinData.EM_PIN_BLOCK_EFT_FMT) {
            System.arraycopy(pinBlock, 0, aucEncrypt_text1, 0, 16);
            for (i = 0; i < 16; i++) {
                aucEncrypt_text1[i] = (byte) (aucEncrypt_text1[i] - '0');
            }
            for (i = 0; i < 8; i++) {
                aucText[i] = (byte) (((aucEncrypt_text1[i * 2] << 4) & 0xFF) + aucEncrypt_text1[i * 2 + 1]);
            }
            decryptByAlg(algorithm, pinEncMode, keyBuf, aucText, aucMtext);
            byte[] tmp1 = new byte[5];
            System.arraycopy(aucMtext, 0, tmp1, 0, 5);
            // The first 5 decrypted bytes must equal the card number converted from hex.
            // Arrays.equals also compares lengths, so the conversion must yield exactly 5 bytes.
            if (Arrays.equals(tmp1, Util.hexStringToBytes(cardNo)) != true) {
                return 1;
            }
            // Bytes 5 to 7 hold the PIN as six nibbles, so this format always yields six digits.
            // plainTextPIN must hold at least 6 bytes or arraycopy throws.
            for (i = 0; i < 3; i++) {
                aucText[2 * i] = (byte) (((aucMtext[i + 5] >> 4) & 0x0f));
                aucText[2 * i + 1] = (byte) (aucMtext[i + 5] & 0x0f);
            }
            for (i = 0; i < 6; i++) {
                aucText[i] = (byte) (aucText[i] + '0');
            }
            System.arraycopy(aucText, 0, plainTextPIN, 0, 6);
        }
        if (pinBlkFmt == PinData.EM_PIN_BLOCK_FORMAT_4) {
            // Format 4 reads 32 characters, a 16-byte block, and decrypts twice: the first result
            // is XORed with a card field and the XOR is decrypted again.
            System.arraycopy(pinBlock, 0, aucEncrypt_text1, 0, 32);
            if (cardNo.length() <= 16) {
                for (i = 0; i < 32; i++) {
                    aucEncrypt_text1[i] = (byte) (aucEncrypt_text1[i] - '0');
                }
                for (i = 0; i < 16; i++) {
                    aucText[i] = (byte) (((aucEncrypt_text1[i * 2] << 4) & 0xFF) + aucEncrypt_text1[i * 2 + 1]);
                }
                decryptByAlg(algorithm, pinEncMode, keyBuf, aucText, aucMtext);
                for (i = 0; i < cardNo.length(); i++) {
                    aucCard_no_buffer[i] = Util.charToByte(cardNo.toCharArray()[i]);
                }
                for (i = 0; i < cardNo.length(); i++) {
                    PlainPan[i + 1] = aucCard_no_buffer[i];
                }
                // Nibble 0 of the card field is the card length minus 12, floored at 0. The card
                // digits follow from nibble 1, then zeros; a 16-digit card gives 4, then 16
                // digits, then 15 zero nibbles.
                if (cardNo.length() < 12) {
                    PlainPan[0] = 0;
                } else {
                    PlainPan[0] = (byte) (cardNo.length() - 12);
                }
                for (i = 0; i < 16; i++) {
                    aucEncrypt_text1[i] = (byte) (((PlainPan[i * 2] << 4) & 0xFF) + PlainPan[i * 2 + 1]);
                }
                for (i = 0; i < 16; i++) {
                    aucEncrypt_text1[i] = (byte) (aucEncrypt_text1[i] ^ aucMtext[i]);
                }
                decryptByAlg(algorithm, pinEncMode, keyBuf, aucEncrypt_text1, aucMtext);
                for (i = 0; i < 16; i++) {
                    aucEncrypt_text1[i * 2] = (byte) ((aucMtext[i] >> 4) & 0x0f);
                    aucEncrypt_text1[i * 2 + 1] = (byte) (aucMtext[i] & 0x0f);
                }
                // The length is read before '0' is added to every nibble below; read afterwards it
                // would be a character code.
                uiDecPinLen = aucEncrypt_text1[1];
                for (i = 0; i < 32; i++) {
                    aucEncrypt_text1[i] = (byte) (aucEncrypt_text1[i] + '0');
                }
                if (uiDecPinLen < 0 || uiDecPinLen > plainTextPIN.length) {
                    return 1;
                }
                System.arraycopy(aucEncrypt_text1, 2, plainTextPIN, 0, uiDecPinLen);
            } else {
                for (i = 0; i < 32; i++) {
                    aucEncrypt_text1[i] = (byte) (aucEncrypt_text1[i] - '0');
                }
                for (i = 0; i < cardNo.length(); i++) {
                    aucCard_no_buffer[i] = Util.charToByte(cardNo.toCharArray()[i]);
                }
                for (i = 0; i < cardNo.length(); i++) {
                    PlainPan[i + 1] = aucCard_no_buffer[i];
                }
                // No floor is needed here: the length is above 16, so nibble 0 is at least 5.
                PlainPan[0] = (byte) (cardNo.length() - 12);
                for (i = 0; i < 16; i++) {
                    aucText[i] = (byte) (((aucEncrypt_text1[i * 2] << 4) & 0xFF) + aucEncrypt_text1[i * 2 + 1]);
                }
                decryptByAlg(algorithm, pinEncMode, keyBuf, aucText, aucMtext);
                for (i = 0; i < 16; i++) {
                    aucEncrypt_text1[2 * i] = (byte) ((aucMtext[i] >> 4) & 0x0f);
                    aucEncrypt_text1[2 * i + 1] = (byte) (aucMtext[i] & 0x0f);
                }
                for (i = 0; i < 32; i++) {
                    // Gives the same bytes as the packed XOR in the other branch, since XOR acts
                    // nibble by nibble.
                    aucEncrypt_text1[i] = (byte) (aucEncrypt_text1[i] ^ PlainPan[i]);
                }
                for (i = 0; i < 16; i++) {
                    aucText[i] = (byte) (((aucEncrypt_text1[i * 2] << 4) & 0xFF) + aucEncrypt_text1[i * 2 + 1]);
                }
                decryptByAlg(algorithm, pinEncMode, keyBuf, aucText, aucMtext);
                for (i = 0; i < 16; i++) {
                    aucEncrypt_text1[2 * i] = (byte) ((aucMtext[i] >> 4) & 0x0f);
                    aucEncrypt_text1[2 * i + 1] = (byte) (aucMtext[i] & 0x0f);
                }
                uiDecPinLen = aucEncrypt_text1[1];
                for (i = 0; i < 32; i++) {
                    aucEncrypt_text1[i] = (byte) (aucEncrypt_text1[i] + '0');
                }
                if (uiDecPinLen < 0 || uiDecPinLen > plainTextPIN.length) {
                    return 1;
                }
                System.arraycopy(aucEncrypt_text1, 2, plainTextPIN, 0, uiDecPinLen);
            }

        }
        if ((pinBlkFmt == PinData.EM_PIN_BLOCK_SM4_FMT1) || (pinBlkFmt == PinData.EM_PIN_BLOCK_SM4_FMT2)) {
            {
                // Both SM4 formats read 32 characters and decrypt one 16-byte block once.
                System.arraycopy(pinBlock, 0, aucEncrypt_text1, 0, 32);
                for (i = 0; i < 32; i++) {
                    aucEncrypt_text1[i] = (byte) (aucEncrypt_text1[i] - '0');
                }
                for (i = 0; i < 16; i++) {
                    // Reads the last 16 card characters, so a shorter cardNo throws here. No
                    // padding is applied for these formats.
                    aucCard_no_buffer[i] = Util.charToByte(cardNo.toCharArray()[cardNo.length() - 16 + i]);
                }
                for (i = 0; i < 16; i++) {
                    aucText[i] = (byte) (((aucEncrypt_text1[i * 2] << 4) & 0xFF) + aucEncrypt_text1[i * 2 + 1]);
                }
                decryptByAlg(algorithm, pinEncMode, keyBuf, aucText, aucMtext);
                if (pinBlkFmt == PinData.EM_PIN_BLOCK_SM4_FMT2) {
                    for (i = 0; i < 16; i++) {
                        aucEncrypt_text1[2 * i] = (byte) ((aucMtext[i] >> 4) & 0x0f);
                        aucEncrypt_text1[2 * i + 1] = (byte) (aucMtext[i] & 0x0f);
                    }
                    // FMT2 removes card characters 3 to 14 from nibbles 4 to 15, as formats 0 and
                    // 3 do; FMT1 skips this step.
                    for (i = 4; i < 16; i++) {
                        aucEncrypt_text1[i] = (byte) ((aucEncrypt_text1[i]) ^ (aucCard_no_buffer[i - 1]));
                    }
                    // Begins at 2 so the length nibble stays numeric, as in format 0.
                    for (i = 2; i < 32; i++) {
                        aucEncrypt_text1[i] = (byte) (aucEncrypt_text1[i] + '0');
                    }
                    uiDecPinLen = aucEncrypt_text1[1];
                    if (uiDecPinLen < 0 || uiDecPinLen > plainTextPIN.length) {
                        return 1;
                    }
                    System.arraycopy(aucEncrypt_text1, 2, plainTextPIN, 0, uiDecPinLen);
                }
                if (pinBlkFmt == PinData.EM_PIN_BLOCK_SM4_FMT1) {
                    for (i = 0; i < 16; i++) {
                        aucEncrypt_text1[2 * i] = (byte) ((aucMtext[i] >> 4) & 0x0f);
                        aucEncrypt_text1[2 * i + 1] = (byte) (aucMtext[i] & 0x0f);
                    }
                    for (i = 2; i < 32; i++) {
                        aucEncrypt_text1[i] = (byte) (aucEncrypt_text1[i] + '0');
                    }
                    uiDecPinLen = aucEncrypt_text1[1];
                    if (uiDecPinLen < 0 || uiDecPinLen > plainTextPIN.length) {
                        return 1;
                    }
                    System.arraycopy(aucEncrypt_text1, 2, plainTextPIN, 0, uiDecPinLen);
                }
            }
        }
        // iRet is never changed, so every branch that completes returns 0.
        return iRet;
    }

    /**
     * Decrypts data in ECB mode with key through the Algorithm routine for the given code, with
     * DEA and TDEA both using ecbTDES. It then copies out.length bytes of the result into out.
     */
    private static void decryptByAlg(int iAlgorithm, int iPinEncMode, byte key[], byte data[], byte out[]) {
        System.out.println("data:" + Util.getHexString(data));

        // Starts as zeros of out's length, so a non-default mode or an unmatched algorithm leaves
        // out all zeros instead of failing.
        byte[] result = new byte[out.length];

        if (iPinEncMode == PinData.EM_pinpad_PIN_ENC_MODE_DEFAULT) {
            switch (iAlgorithm) {
                case PinData.EM_pinpad_KA_DEA:
                case PinData.EM_pinpad_KA_TDEA:
                    result = Algorithm.ecbTDES(data, key, PinData.ALG_DEC_MODE);
                    break;
                case PinData.EM_pinpad_KA_SMS4:
                    result = Algorithm.ecbSMS4(data, key, PinData.ALG_DEC_MODE);
                    break;
                case PinData.EM_pinpad_KA_AES:
                    result = Algorithm.ecbAES(data, key, PinData.ALG_DEC_MODE);
                    break;
                default:
                    break;
            }
        }

        // The cipher's result must be at least out.length bytes or arraycopy throws.
        System.arraycopy(result, 0, out, 0, out.length);
    }

}
