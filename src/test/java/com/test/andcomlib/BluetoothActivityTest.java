/*
 * Drives BluetoothActivity under Robolectric with the Peers shadows, which present one peer device
 * at the screen's default address. Each test opens the screen the way the app does, clicks its
 * buttons and waits for the expected line in the result text. Waiting is needed because results
 * arrive from broadcasts and background work, not during the click. The scan test also runs the
 * device picker that the screen starts, and feeds its result back by hand.
 */
package com.test.andcomlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.test.bluetooth.BluetoothRelease;
import com.test.device.Peers;
import com.test.file.TestPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.util.concurrent.Callable;

/**
 * The Peers shadows stand in for the radio, the remote device and the link in every test of this
 * class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Peers.Radio.class, Peers.Remote.class, Peers.Link.class})
public class BluetoothActivityTest {

    // The Robolectric application, used as the context for intents, preferences and
    // BluetoothRelease.
    private final Application app = RuntimeEnvironment.getApplication();
    // The shadowed default adapter. Tests set its enabled state and read discovery and scan mode
    // from it.
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    // Kept so a test can take the screen through pause, stop and destroy.
    private ActivityController<BluetoothActivity> controller;
    private BluetoothActivity activity;

    @Before
    public void openScreen() throws Exception {
        // The peer device at the screen's default address 00:11:22:AA:BB:CC.
        Peers.present(app, null);
        // As MainActivity opens it.
        Intent intent = new Intent(app, BluetoothActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setup runs create, start, resume and visible, so the buttons are live afterwards.
        controller = Robolectric.buildActivity(BluetoothActivity.class, intent).setup();
        activity = controller.get();
    }

    private String result() {
        return ((EditText) activity.findViewById(R.id.bluetoothResultView)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    // The result of NetScreens.waitFor is asserted true, and the message names the wait that timed
    // out.
    private static void waitFor(String what, long ms, Callable<Boolean> condition) throws Exception {
        assertTrue("timed out waiting for " + what, NetScreens.waitFor(ms, condition));
    }

    @Test
    public void enableAndDisableWaitForTheStateBroadcastAndStateIsShown() throws Exception {
        click(R.id.enableBluetooth);
        // The result line comes only after the adapter's state broadcast, so the test waits
        // instead of checking right after the click.
        waitFor("enable", 5000, () -> result().contains("蓝牙打开:true"));

        click(R.id.stateBluetooth);
        waitFor("state", 2000, () -> result().contains("Local Mac:"));
        // The state report starts with the enabled line and shows the peer as not paired.
        assertTrue(result(), result().startsWith("蓝牙是否打开:true\r\n"));
        assertTrue(result(), result().contains("蓝牙和设备已经配对:false"));

        click(R.id.disableBluetooth);
        waitFor("disable", 5000, () -> result().contains("蓝牙关闭:true"));
    }

    @Test
    public void scanShowsFoundDevicesInThePickerAndThePickedAddressIsReturned() throws Exception {
        // The adapter is switched on directly, so the scan can start.
        shadowOf(adapter).setEnabled(true);
        // The picker returns this stored PIN with the device it picks.
        new TestPreference(app).putString("PIN", "1234");

        click(R.id.scanBluetooth);
        // Scanning opens the picker for a result and starts discovery. Robolectric doesn't launch
        // the picker, so the test builds it from the recorded intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothScanConfig.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(adapter.isDiscovering());
        BluetoothScanConfig picker = Robolectric.buildActivity(BluetoothScanConfig.class, started.intent).setup().get();

        // Found devices arrive through broadcasts, so the test waits until the list shows the
        // peer.
        waitFor("found", 5000, () -> ((ListView) picker.findViewById(R.id.new_devices)).getCount() == 1);
        ListView newDevices = picker.findViewById(R.id.new_devices);
        // Rows read as address#name.
        assertEquals("00:11:22:AA:BB:CC#SPP Echo", newDevices.getItemAtPosition(0));
        newDevices.performItemClick(newDevices.getAdapter().getView(0, null, newDevices), 0, 0);
        // Clicking the row asks for confirmation. The positive button makes the picker set its
        // result and finish.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("picker result", 2000, picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals("1234", picked.getStringExtra(BluetoothScanConfig.EXTRA_DEVICE_PIN));

        // Delivers the picker's result to the screen as the system would, which fills the address
        // field.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, picked);
        assertEquals("00:11:22:AA:BB:CC", ((EditText) activity.findViewById(R.id.et_deviceMac)).getText().toString());

        // The screen's own list holds each found device once.
        click(R.id.cancelDiscovery);
        waitFor("cancel", 2000, () -> result().contains("Name:SPP Echo ; mac: 00:11:22:AA:BB:CC"));
        // When the first and last "Name:" share an index, there is exactly one entry.
        assertEquals(result().indexOf("Name:"), result().lastIndexOf("Name:"));
    }

    @Test
    public void bondAndUnbondWaitForTheBondBroadcast() throws Exception {
        click(R.id.bondDevice);
        waitFor("bond", 5000, () -> result().contains("配对："));
        assertTrue(result(), result().contains("配对：true"));

        click(R.id.disBondDevice);
        waitFor("unbond", 5000, () -> result().contains("取消蓝牙配对："));
        assertTrue(result(), result().contains("取消蓝牙配对：true"));
    }

    @Test
    public void communicationTestGetsTheEchoAndCountsTheSuccess() throws Exception {
        shadowOf(adapter).setEnabled(true);
        // The screen sends data to the peer, which echoes it back. The result reports the bytes
        // read and the successes over attempts: 1024 bytes and 1 of 1.
        click(R.id.communicationTest);
        waitFor("echo", 20000, () -> result().contains("success = "));
        assertTrue(result(), result().contains("读取数据长度：1024"));
        assertTrue(result(), result().contains("success = 1/1"));
    }

    @Test
    public void sppServerEchoesAConnectedDeviceAndStopsWithTheScreen() throws Exception {
        shadowOf(adapter).setEnabled(true);
        // Starting the server makes the adapter connectable and discoverable, then waits for a
        // connection.
        click(R.id.serverBluetooth);
        waitFor("server socket", 5000, () -> result().contains("等待蓝牙连接..."));
        assertEquals(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, adapter.getScanMode());

        // The device connects, sends, reads the echo and hangs up; the server goes back to accept,
        // which leaving the screen releases.
        assertEquals("hello", Peers.sppSend("hello"));
        // The server logs the length of each receipt, and "hello" is 5 bytes.
        waitFor("echo log", 2000, () -> result().contains("收到长度为 5 数据"));
        waitFor("disconnect", 5000, () -> result().contains("设备断开连接"));
        controller.pause().stop().destroy();
        waitFor("server closed", 5000, () -> result().contains("蓝牙服务端已关闭"));
    }

    /** A device that takes the RFCOMM connection but never answers. */
    @Implements(BluetoothSocket.class)
    public static class MuteLink extends ShadowBluetoothSocket {
    }

    @Test
    @Config(shadows = MuteLink.class)
    public void communicationTestCountsAnUnansweredSendAsAnError() throws Exception {
        shadowOf(adapter).setEnabled(true);
        // With no answer the read returns nothing, so the one attempt counts as a failure: 0 bytes
        // and 0 of 1.
        click(R.id.communicationTest);
        waitFor("read timeout", 20000, () -> result().contains("success = "));
        assertTrue(result(), result().contains("读取数据长度：0"));
        assertTrue(result(), result().contains("success = 0/1"));
    }

    @Test
    public void extBondStateIsThatOfTheAskedDevice() {
        // Built directly on the application, without the screen.
        BluetoothRelease release = new BluetoothRelease(app);
        shadowOf(adapter.getRemoteDevice("00:11:22:AA:BB:CC")).setBondState(BluetoothDevice.BOND_BONDED);
        assertEquals(BluetoothDevice.BOND_BONDED, release.getExtBondState("00:11:22:AA:BB:CC"));
        // An address one digit away has no bond, because the state belongs to each device.
        assertEquals(BluetoothDevice.BOND_NONE, release.getExtBondState("00:11:22:AA:BB:CD"));
    }
}
