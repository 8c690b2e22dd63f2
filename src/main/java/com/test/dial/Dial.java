/*
 * Reports whether a phone connection is alive by calling a no-argument isAlive method through
 * reflection and logging the result.
 */
package com.test.dial;

import android.provider.ContactsContract;

import com.test.poslog.Log;

import java.lang.reflect.Method;

public class Dial {
    private static final String TAG = "test_tag_dial";
    ContactsContract.CommonDataKinds.Phone phone;

    public void test(){
    }

    public boolean isPhoneAlive(){
        boolean isAlive = false;
        Class[] argClasses = null;
        @SuppressWarnings("rawtypes")
        Class tClass = "com.android.internal.telephony.Connection".getClass();
        Object[] argObject = null;
        try {
            Method isAliveMethod = tClass.getMethod("isAlive", argClasses);
            // Null argument arrays mean no parameters. Any lookup or invocation failure is printed
            // and the result stays false, so false can also mean the check did not run.
            isAlive = (Boolean) isAliveMethod.invoke(tClass, argObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "is dial alive:" + isAlive);
        return isAlive;
    }
}
