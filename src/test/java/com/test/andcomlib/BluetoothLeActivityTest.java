/*
 * Exercises the BLE screen and the BluetoothLe classes under Robolectric with the Peers shadows.
 * The first test clicks list rows in a fixed order: enable, scan, stop, connect, notify, write and
 * disconnect. It checks each step through the result box, the captured log or the shadow GATT. The
 * other tests call BluetoothLeDebug and BluetoothLe directly, against devices whose services or
 * connection answers the test sets up.
 */
package com.test.andcomlib;

import static com.test.andcomlib.NetScreens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.test.bluetooth.BluetoothLe;
import com.test.bluetooth.BluetoothLeDebug;
import com.test.bluetooth.BluetoothLeManagerBase;
import com.test.device.Peers;
import com.test.file.FileCfg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.UUID;

/**
 * The Peers shadows stand in for the radio, remote devices and links in every test of this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Peers.Radio.class, Peers.Remote.class, Peers.Link.class})
public class BluetoothLeActivityTest {

    // The tag the screen logs under. logged searches Robolectric's captured log for it.
    private static final String TAG = "test_tag_andcomlib_BluetoothLeActivity";

    private BluetoothLeActivity activity;

    private String result() {
        return ((EditText) activity.findViewById(R.id.et_test_list_show_showResult)).getText().toString();
    }

    // Rows are chosen by position in the screen's list, so reordering the list breaks these
    // indexes.
    private void clickRow(int position) {
        ListView list = activity.findViewById(R.id.lv_test_list_show_castList);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    // Needs an exact match on the whole message.
    private boolean logged(String msg) {
        return ShadowLog.getLogsForTag(TAG).stream().anyMatch(l -> l.msg.equals(msg));
    }

    @Test
    public void enableScanConnectDiscoverNotifyWriteAndDisconnect() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The peripheral the screen connects to offers the service and characteristics BluetoothLe names.
        Peers.present(RuntimeEnvironment.getApplication(), null);
        // The same device the screen connects to. Its shadow records each GATT connection made.
        BluetoothDevice device = adapter.getRemoteDevice(Peers.BLE_MAC);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BluetoothLeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity = Robolectric.buildActivity(BluetoothLeActivity.class, intent).setup().get();

        clickRow(0);
        assertTrue(waitFor(5000, () -> result().contains("打开蓝牙：true")));

        clickRow(2);
        // The scan shows up as the base manager's log line for the found peer, giving name then
        // mac.
        assertTrue(waitFor(2000, () -> ShadowLog.getLogsForTag(BluetoothLeManagerBase.TAG).stream()
                .anyMatch(l -> l.msg.startsWith("device name:BLE Peer#mac:" + Peers.BLE_MAC))));
        assertTrue(result(), result().contains("扫描：true"));
        clickRow(3);
        // Stopping the scan removes every LE scan callback.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        clickRow(11);
        assertTrue(waitFor(10000, () -> result().contains("连接成功")));
        // The first GATT connection made to the peer.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);

        // Discovery and notification setup: the callbacks come at once, before the request returns.
        clickRow(9);
        assertTrue(logged("enable:true"));
        // The last descriptor write is the notification-enable value.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        assertEquals(1, Peers.bleNotify("AB"));
        // The screen logs a notification's bytes as hex after ===>. "AB" arrives as 0x41 0x42.
        assertTrue(logged("===>4142"));

        clickRow(10);
        assertTrue(logged("write:true"));
        // The write row sends the buffer from FileCfg.createBuf(110, 1) unchanged.
        assertArrayEquals(FileCfg.createBuf(110, 1), shadowOf(gatt).getLatestWrittenBytes());

        clickRow(12);
        assertTrue(waitFor(5000, () -> result().contains("disConnectDevice:")));
        // Disconnecting also closes the GATT.
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void discoveryOnADeviceWithoutTheServiceEndsWithNothingToWrite() {
        // An empty onReceive, because this test doesn't check notifications.
        BluetoothLeDebug ble = new BluetoothLeDebug(RuntimeEnvironment.getApplication()) {
            @Override
            public void onReceive(byte[] bytes) {
            }
        };
        // A device that offers only the battery service.
        BluetoothGatt gatt = ble.connectGatt("11:22:33:44:55:66", false);
        // Robolectric gives this service to discovery as the device's only one.
        shadowOf(gatt).addDiscoverableService(new BluetoothGattService(
                UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY));
        assertTrue(ble.connect(gatt));
        assertTrue(ble.discoverServices(gatt));
        // Connect and discovery succeed, but without the expected service the write returns false.
        assertFalse(ble.writeCharacteristic(gatt, new byte[] {1}));
    }

    @Test
    public void disconnectClosesTheGattOfALinkThatDroppedOrNeverCameUp() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Peers.present(RuntimeEnvironment.getApplication(), null);
        BluetoothLe ble = new BluetoothLe(RuntimeEnvironment.getApplication()) {
            @Override
            public void onReceive(byte[] bytes) {
            }
        };
        // The peripheral drops the link, then the app disconnects.
        assertTrue(ble.connectDevices(Peers.BLE_MAC, false, true));
        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(Peers.BLE_MAC)).getBluetoothGatts().get(0);
        // The shadow's callback reports the drop the way the stack would.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        ble.disConnectDevice(true);
        // The GATT is closed even though the link had already gone down.
        assertTrue(shadowOf(gatt).isClosed());

        // A device that refuses, asked without waiting: its connection callback reports the failure.
        BluetoothDevice refusing = adapter.getRemoteDevice("11:22:33:44:55:66");
        // The interceptor runs when connectGatt is called. It wraps the app's callback so that any
        // state change reaches the app as status 133 and disconnected.
        shadowOf(refusing).setGattConnectionInterceptor(link -> {
            BluetoothGattCallback app = shadowOf(link).getGattCallback();
            shadowOf(link).setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                    app.onConnectionStateChange(g, 133, BluetoothProfile.STATE_DISCONNECTED);
                }
            });
        });
        // connectDevices reports true here even though the link never comes up.
        assertTrue(ble.connectDevices("11:22:33:44:55:66", false, false));
        ble.disConnectDevice(true);
        // The refused connection's GATT is closed as well.
        assertTrue(shadowOf(shadowOf(refusing).getBluetoothGatts().get(0)).isClosed());
    }
}
