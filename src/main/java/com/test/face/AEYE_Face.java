/*
 * Stores the given Context and logs each time an instance is created.
 */
package com.test.face;

import android.content.Context;

import com.test.poslog.Log;

public class AEYE_Face {
    private static final String TAG = "test_tag_andcomlib_AEYE_Face";
    private Context context;

    public AEYE_Face(Context context) {
        Log.i(TAG, ">>>AEYE_Face<<<");
        this.context = context;
    }
}
