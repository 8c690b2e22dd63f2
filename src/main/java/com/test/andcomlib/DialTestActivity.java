/*
 * Shows the dial layout screen, with no behaviour beyond inflating it when the activity is
 * created.
 */
package com.test.andcomlib;

import android.app.Activity;
import android.os.Bundle;

public class DialTestActivity extends Activity {
    private static final String TAG = "test_tag_dialTestActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dail_layout);
    }
}
