/*
 * An activity that sets no layout and, on creation, builds an anonymous WindowManager whose
 * methods all do nothing, with getDefaultDisplay and getCurrentImeTouchRegion returning null.
 */
package com.test.andcomlib;

import android.graphics.Region;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.test.testframe.AndComLibBaseActivity;

public class TestActivity extends AndComLibBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any code handed such an instance would get null from both getters, and adding, updating
        // or removing views through it would have no effect.
        new WindowManager() {
            @Override
            public void addView(View view, ViewGroup.LayoutParams layoutParams) {
            }

            @Override
            public void updateViewLayout(View view, ViewGroup.LayoutParams layoutParams) {
            }

            @Override
            public void removeView(View view) {
            }

            @Override
            public void removeViewImmediate(View view) {
            }

            @Override
            public Display getDefaultDisplay() {
                return null;
            }

            @Override
            public void requestAppKeyboardShortcuts(KeyboardShortcutsReceiver receiver, int deviceId) {
            }

            @Override
            public Region getCurrentImeTouchRegion() {
                return null;
            }
        };

    }
}
