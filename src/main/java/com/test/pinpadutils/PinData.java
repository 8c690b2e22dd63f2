/*
 * Holds int and char constants for a PIN pad: PIN block format codes, key algorithm letters, the
 * PIN encryption mode, and DUKPT key types. It also holds key management and key format codes,
 * cipher direction flags and key generation modes. PinBlock reads the format codes, the algorithm
 * letters, EM_pinpad_PIN_ENC_MODE_DEFAULT and ALG_DEC_MODE. decryptByAlg uses the algorithm
 * letters as switch labels, so they must stay compile-time constants.
 */
package com.test.pinpadutils;

/**
 * This class encapsulates the Pin fields with constant.
 */

public class PinData {
    //for pinpad
    public static final int EM_PIN_BLOCK_FORMAT_0 = 0;  /**ANSI9.8,TDES密钥算法，EBCB解密输PIN数据块格式化****/
    /**
     * decPinBlock accepts 0, 1, 3, 4, 0x81, 0x82 and 0xd0 and returns 129 for any other value.
     */
    public static final int EM_PIN_BLOCK_FORMAT_1 = 1;   /**ECI code1,TDES密钥算法，EBCB解密PIN数据块格式化****/
    public static final int EM_PIN_BLOCK_FORMAT_2 = 2; /**ECI Code2****/
    public static final int EM_PIN_BLOCK_FORMAT_3 = 3;   /**ANSI9.8+WINDCC,TDES密钥算法，EBCB解密PIN数据块格式化****/
    public static final int EM_PIN_BLOCK_FORMAT_4 = 4; /**ANSI9.8,AES/SM4密钥算法，EBCB解密PIN数据块格式化****/
    public static final int EM_PIN_BLOCK_SM4_FMT1 = 0x81;  /**SM4/AES/TDES密钥算法，ECB解密PIN数据块格式化****/
    public static final int EM_PIN_BLOCK_SM4_FMT2 = 0x82;  /**SM4，ECB解密PIN数据块格式化****/
    public static final int EM_PIN_BLOCK_EFT_FMT = 0xd0;  /**SM4,ECB解密PIN数据块格式化****/

    /**
     * Algorithm codes are char letters compared with decPinBlock's int parameter, so callers pass
     * the letter itself, e.g. 'T' (84). decPinBlock accepts only A, D, T and M.
     */
    public static final char EM_pinpad_KA_AES = 'A';
    public static final char EM_pinpad_KA_DEA = 'D';
    public static final char EM_pinpad_KA_ELLIPTIC_CURVE = 'E';
    public static final char EM_pinpad_KA_HMAC_SHA_1 = 'H';
    public static final char EM_pinpad_KA_RSA = 'R';
    public static final char EM_pinpad_KA_DSA = 'S';
    public static final char EM_pinpad_KA_TDEA = 'T';
    public static final char EM_pinpad_KA_SMS4 = 'M';
    public static final char EM_pinpad_KA_SM2 = 'N';

    /**
     * The only mode decPinBlock and decryptByAlg act on; any other value makes decPinBlock return
     * 132.
     */
    public static final int EM_pinpad_PIN_ENC_MODE_DEFAULT = 0x00;

    /***************DUKPT KEY TYPE******************/
    public static final int DUKPT_MAC_RSP_KEY = 0x00;
    public static final int DUKPT_MAC_BOTH_REQ_KEY = 0x01;
    public static final int DUKPT_MAC_BOTH_RSP_KEY = 0x02;
    public static final int DUKPT_DATA_RSP_KEY = 0x03;
    public static final int DUKPT_DATA_BOTH_REQ_KEY = 0x04;
    public static final int DUKPT_DATA_BOTH_RSP_KEY = 0x05;

    public static final int EM_pinpad_KM_MKSK = 0x00;
    public static final int EM_pinpad_KM_DUKPT = 0x01;
    public static final int EM_pinpad_KM_FIXED_KEY = 0x02;

    public static final int EM_pinpad_ENC_KEY_FMT_NORMAL = 0x00;
    public static final int EM_pinpad_ENC_KEY_FMT_ICBC = 0x01;
    public static final int EM_pinpad_ENC_KEY_FMT_TR31 = 0x03;
    public static final int EM_pinpad_ENC_KEY_FMT_TDES_CBC = 0x04;
    public static final int EM_pinpad_ENC_KEY_FMT_CMBC = 0x05;

    /**
     * Direction flags for the cipher routines; decryptByAlg always passes ALG_DEC_MODE.
     */
    public static final int ALG_ENC_MODE = 0x01;
    public static final int ALG_DEC_MODE = 0x02;

    public static final int EM_pinpad_KGM_C6 = 0x00;
    public static final int EM_pinpad_KGM_LAKALA_WK = 0x01;
    public static final int EM_pinpad_KGM_Mode1_WK = 0x02;
    public static final int EM_pinpad_KGM_CMBCMode1_WK = 0x03;

    public static final int EM_pinpad_KGM_SM2_KEY_PAIR = 0x04; /* generate SM2 key pair*/
    public static final int EM_pinpad_KGM_Mode2_WK = 0x05; /* Mode 2 Work key for PBOC3.0*/


}
