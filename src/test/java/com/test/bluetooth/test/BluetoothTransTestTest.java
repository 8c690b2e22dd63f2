/*
 * Runs BluetoothTransTest's connection round (list row 1) against the shadowed radio, remote
 * device and link from Peers; the target address comes from the BT_MAC preference. An answering
 * peer at the configured address gives success 1/1, another address gives 0/1 with a
 * connect-failure line, and an unparsable address is reported as an address error. The rounds
 * complete asynchronously, so waitFor polls the log.
 */
package com.test.bluetooth.test;

import static com.test.andcomlib.NetScreens.text;
import static com.test.andcomlib.NetScreens.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.test.andcomlib.R;
import com.test.device.Peers;
import com.test.file.TestPreference;
import com.test.testframe.LogView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Peers.Radio.class, Peers.Remote.class, Peers.Link.class})
public class BluetoothTransTestTest {

    private BluetoothTransTest activity;

    private String log() {
        return text((LogView) activity.findViewById(R.id.lv_test_showMessage));
    }

    private void clickRow(int position) {
        ListView list = activity.findViewById(R.id.lv_test_castList);
        // Builds the row's view from the adapter and clicks the item at that position, as a tap on
        // the row would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void roundAgainstTheConfiguredMacCountsEchoAsSuccessAndNoPeerOrBadMacAsError() throws Exception {
        // The rounds write the test log to the card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The shadowed adapter is switched on before the round runs.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        TestPreference settings = new TestPreference(RuntimeEnvironment.getApplication());
        settings.putString("BT_MAC", "AA:BB:CC:00:11:22");
        // After this call the test expects a device to answer at AA:BB:CC:00:11:22 only.
        Peers.present(RuntimeEnvironment.getApplication(), null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BluetoothTransTest.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The activity is built from an explicit intent carrying FLAG_ACTIVITY_NEW_TASK.
        activity = Robolectric.buildActivity(BluetoothTransTest.class, intent).setup().get();

        clickRow(1);
        // A round may take up to 15 s before its summary line appears.
        assertTrue(waitFor(15000, () -> log().contains("success = ")));
        assertTrue(log(), log().contains("连接测试 AA:BB:CC:00:11:22"));
        assertTrue(log(), log().contains("success = 1/1"));

        // No device answers at another address.
        settings.putString("BT_MAC", "AA:BB:CC:00:11:23");
        // Only the preference changes between clicks, so the round must read BT_MAC afresh each
        // time.
        clickRow(1);
        assertTrue(waitFor(15000, () -> log().contains("success = 0/1")));
        assertTrue(log(), log().contains("连接蓝牙失败"));

        settings.putString("BT_MAC", "not a mac");
        clickRow(1);
        // The address error is expected within 2 s.
        assertTrue(waitFor(2000, () -> log().contains("蓝牙地址错误:not a mac")));
    }
}
