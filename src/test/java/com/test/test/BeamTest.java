/*
 * Tests the Beam screen's NFC text in three states: NFC off, on, and absent. Each open() builds a
 * fresh activity, so the text shows the adapter state at creation.
 */
package com.test.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.widget.TextView;

import com.test.andcomlib.R;
import com.test.device.Hardware;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** "NFC": the Beam screen. */
@RunWith(RobolectricTestRunner.class)
public class BeamTest {

    static Beam open() {
        // FLAG_ACTIVITY_NEW_TASK is set because the intent starts from the application context.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Beam.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(Beam.class, intent).setup().get();
    }

    static String text(Beam beam) {
        return ((TextView) beam.findViewById(R.id.promt)).getText().toString();
    }

    @Test
    public void showsNfcStateSwitchesItOnAndShowsTheNdefMessage() {
        NfcAdapter adapter = Hardware.nfc(RuntimeEnvironment.getApplication());
        // With NFC off, opening the screen switches it on, and the adapter reports enabled
        // afterwards.
        shadowOf(adapter).setEnabled(false);
        assertEquals("NFC未打开，打开NFC:true", text(open()));
        assertTrue(adapter.isEnabled());
        Beam beam = open();
        assertEquals("NFC已打开", text(beam));

        // An NDEF tag delivered to the open screen adds its text on a new line.
        Hardware.tag(beam, "hello beam");
        assertEquals("NFC已打开\nNDEF:hello beam", text(beam));
    }

    @Test
    public void saysSoOnADeviceWithoutNfc() {
        // Hardware.nfc is not called in this test, so the device has no adapter.
        assertEquals("NFC不存在", text(open()));
    }
}
