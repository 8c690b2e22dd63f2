package com.test.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.widget.TextView;

import com.test.andcomlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** "NFC": the Beam screen. */
@RunWith(RobolectricTestRunner.class)
public class BeamTest {

    static String open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), Beam.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Beam beam = Robolectric.buildActivity(Beam.class, intent).setup().get();
        return ((TextView) beam.findViewById(R.id.promt)).getText().toString();
    }

    @Test
    public void showsNfcStateSwitchesItOnAndShowsTheNdefMessage() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        shadowOf(adapter).setEnabled(false);
        assertEquals("NFC未打开，打开NFC:true", open(new Intent()));
        assertTrue(adapter.isEnabled());
        assertEquals("NFC已打开", open(new Intent()));

        NdefMessage message = new NdefMessage(NdefRecord.createMime("text/plain", "hello beam".getBytes()));
        Intent ndef = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {message});
        assertEquals("NFC已打开\nNDEF:hello beam", open(ndef));
    }

    @Test
    public void saysSoOnADeviceWithoutNfc() {
        assertEquals("NFC不存在", open(new Intent()));
    }
}
