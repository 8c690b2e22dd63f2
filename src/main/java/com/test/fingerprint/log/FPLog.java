/*
 * Writes a message to the Android info log under the fixed tag FPLog.
 */
package com.test.fingerprint.log;

public class FPLog {

    public static void log(String message)
    {
            android.util.Log.i("FPLog", message);
    }
}
