/*
 * Checks TestPreferenceActivity's set and get buttons. An empty key is refused with a toast, then
 * an empty value is refused, and a value stored under a key is read back into the result view.
 */
package com.test.andcomlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestPreferenceActivityTest {

    @Test
    public void setThenGetReturnsTheValueAndEmptyInputIsRefused() {
        TestPreferenceActivity activity = Robolectric.setupActivity(TestPreferenceActivity.class);
        EditText key = activity.findViewById(R.id.edt_key);
        EditText value = activity.findViewById(R.id.edt_value);

        activity.findViewById(R.id.btn_setPf).performClick();
        // The key is checked before the value, so with both fields empty only the key message
        // appears.
        assertEquals("key 内容为空...", ShadowToast.getTextOfLatestToast());
        key.setText("PIN");
        activity.findViewById(R.id.btn_setPf).performClick();
        assertEquals("value 内容为空...", ShadowToast.getTextOfLatestToast());

        value.setText("1234");
        activity.findViewById(R.id.btn_setPf).performClick();
        // Clearing the value field before get shows the result comes from the stored preference,
        // not from the field.
        value.setText("");
        activity.findViewById(R.id.btn_getPf).performClick();
        // Idling lets the posted result text reach the view.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1234", ((TextView) activity.findViewById(R.id.tv_result)).getText().toString());
    }
}
