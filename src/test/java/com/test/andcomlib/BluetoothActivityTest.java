package com.test.andcomlib;

import static com.test.bluetooth.test.BluetoothTestPeer.echo;
import static com.test.bluetooth.test.BluetoothTestPeer.readFully;
import static com.test.bluetooth.test.BluetoothTestPeer.repeatUntil;
import static com.test.bluetooth.test.BluetoothTestPeer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;


import com.test.file.TestPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class BluetoothActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private ActivityController<BluetoothActivity> controller;
    private BluetoothActivity activity;

    @Before
    public void openScreen() {
        // As MainActivity opens it.
        Intent intent = new Intent(app, BluetoothActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        controller = Robolectric.buildActivity(BluetoothActivity.class, intent).setup();
        activity = controller.get();
    }

    private String result() {
        return ((EditText) activity.findViewById(R.id.bluetoothResultView)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void sendBroadcast(String action, String extra, int value, BluetoothDevice device) {
        Intent intent = new Intent(action).putExtra(extra, value);
        if (device != null) {
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        }
        app.sendBroadcast(intent);
    }

    @Test
    public void enableAndDisableWaitForTheStateBroadcastAndStateIsShown() {
        click(R.id.enableBluetooth);
        repeatUntil("enable", 5000, () -> {
            if (adapter.isEnabled()) {
                sendBroadcast(BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON, null);
            }
        }, () -> result().contains("蓝牙打开:true"));

        click(R.id.stateBluetooth);
        waitFor("state", 2000, () -> result().contains("Local Mac:"));
        assertTrue(result(), result().startsWith("蓝牙是否打开:true\r\n"));
        assertTrue(result(), result().contains("蓝牙和设备已经配对:false"));

        click(R.id.disableBluetooth);
        repeatUntil("disable", 5000, () -> {
            if (!adapter.isEnabled()) {
                sendBroadcast(BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF, null);
            }
        }, () -> result().contains("蓝牙关闭:true"));
    }

    @Test
    public void scanShowsFoundDevicesInThePickerAndThePickedAddressIsReturned() {
        shadowOf(adapter).setEnabled(true);
        new TestPreference(app).putString("PIN", "1234");
        BluetoothDevice device = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01");
        shadowOf(device).setName("POS-5678");

        click(R.id.scanBluetooth);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothScanConfig.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(adapter.isDiscovering());
        BluetoothScanConfig picker = Robolectric.buildActivity(BluetoothScanConfig.class, started.intent).setup().get();

        sendBroadcast(BluetoothDevice.ACTION_FOUND, BluetoothDevice.EXTRA_RSSI, -40, device);
        sendBroadcast(BluetoothDevice.ACTION_FOUND, BluetoothDevice.EXTRA_RSSI, -40, device);
        waitFor("found", 2000, () -> ((ListView) picker.findViewById(R.id.new_devices)).getCount() == 1);
        ListView newDevices = picker.findViewById(R.id.new_devices);
        assertEquals("AA:BB:CC:DD:EE:01#POS-5678", newDevices.getItemAtPosition(0));
        newDevices.performItemClick(newDevices.getAdapter().getView(0, null, newDevices), 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("picker result", 2000, picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals("1234", picked.getStringExtra(BluetoothScanConfig.EXTRA_DEVICE_PIN));

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, picked);
        assertEquals("AA:BB:CC:DD:EE:01", ((EditText) activity.findViewById(R.id.et_deviceMac)).getText().toString());

        // The screen's own list holds each found device once.
        click(R.id.cancelDiscovery);
        waitFor("cancel", 2000, () -> result().contains("Name:POS-5678 ; mac: AA:BB:CC:DD:EE:01"));
        assertEquals(result().indexOf("Name:"), result().lastIndexOf("Name:"));
    }

    @Test
    public void bondAndUnbondWaitForTheBondBroadcast() {
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
        shadowOf(device).setCreatedBond(true);

        click(R.id.bondDevice);
        repeatUntil("bond", 5000, () -> sendBroadcast(BluetoothDevice.ACTION_BOND_STATE_CHANGED,
                BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED, device), () -> result().contains("配对："));
        assertTrue(result(), result().contains("配对：true"));

        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        click(R.id.disBondDevice);
        repeatUntil("unbond", 5000, () -> sendBroadcast(BluetoothDevice.ACTION_BOND_STATE_CHANGED,
                BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE, device), () -> result().contains("取消蓝牙配对："));
        assertTrue(result(), result().contains("取消蓝牙配对：true"));
    }

    @Test
    public void communicationTestGetsTheEchoAndCountsTheSuccess() throws Exception {
        shadowOf(adapter).setEnabled(true);
        click(R.id.communicationTest);
        Thread peer = echo(() -> activity.socket, 1024, 0);
        waitFor("echo", 20000, () -> result().contains("success = "));
        peer.join(1000);
        assertTrue(result(), result().contains("读取数据长度：1024"));
        assertTrue(result(), result().contains("success = 1/1"));
    }

    @Test
    public void sppServerEchoesAConnectedDeviceAndStopsWithTheScreen() throws Exception {
        shadowOf(adapter).setEnabled(true);
        click(R.id.serverBluetooth);
        waitFor("server socket", 5000, () -> activity.bluetoothTestServer != null
                && ReflectionHelpers.getField(activity.bluetoothTestServer, "bluetoothServerSocket") != null);
        BluetoothServerSocket server = ReflectionHelpers.getField(activity.bluetoothTestServer, "bluetoothServerSocket");
        assertEquals(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, adapter.getScanMode());

        BluetoothSocket client = shadowOf(server).deviceConnected(adapter.getRemoteDevice("AA:BB:CC:DD:EE:02"));
        OutputStream toServer = shadowOf(client).getInputStreamFeeder();
        toServer.write("hello".getBytes());
        toServer.flush();
        byte[] echoed = readFully(shadowOf(client).getOutputStreamSink(), 5, System.currentTimeMillis() + 5000);
        assertEquals("hello", new String(echoed));
        waitFor("echo log", 2000, () -> result().contains("收到长度为 5 数据"));

        // The device hangs up; the server goes back to accept, which leaving the screen releases.
        toServer.close();
        waitFor("disconnect", 5000, () -> result().contains("设备断开连接"));
        controller.pause().stop().destroy();
        waitFor("server closed", 5000, () -> result().contains("蓝牙服务端已关闭"));
    }
}
