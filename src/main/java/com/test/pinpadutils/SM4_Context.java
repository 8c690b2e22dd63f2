/*
 * Mutable holder of an int mode, a 32-long array and a padding flag.
 */
package com.test.pinpadutils;

public class SM4_Context {
    public int mode = 1;

    public long[] sk = new long[32];

    public boolean isPadding = true;
}
