package com.test.andcomlib;

import static com.test.bluetooth.test.BluetoothTestPeer.repeatUntil;
import static com.test.bluetooth.test.BluetoothTestPeer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.test.bluetooth.BluetoothLeManagerBase;
import com.test.file.FileCfg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeActivityTest {

    private static final String TAG = "test_tag_andcomlib_BluetoothLeActivity";

    private BluetoothLeActivity activity;

    private String result() {
        return ((EditText) activity.findViewById(R.id.et_test_list_show_showResult)).getText().toString();
    }

    private void clickRow(int position) {
        ListView list = activity.findViewById(R.id.lv_test_list_show_castList);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private boolean logged(String msg) {
        return ShadowLog.getLogsForTag(TAG).stream().anyMatch(l -> l.msg.equals(msg));
    }

    @Test
    public void enableScanConnectDiscoverNotifyWriteAndDisconnect() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The device the screen connects to offers the service and characteristics BluetoothLe names.
        BluetoothDevice device = adapter.getRemoteDevice("8C:DE:52:3C:6D:8B");
        BluetoothGattService service = new BluetoothGattService(BluetoothLeManagerBase.SERVER_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(BluetoothLeManagerBase.READ_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        read.addDescriptor(new BluetoothGattDescriptor(BluetoothLeManagerBase.DES_CLIENT_CHR_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BluetoothLeManagerBase.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(read);
        service.addCharacteristic(write);
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(read);
        });

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BluetoothLeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity = Robolectric.buildActivity(BluetoothLeActivity.class, intent).setup().get();

        clickRow(0);
        repeatUntil("enable", 5000, () -> {
            if (adapter.isEnabled()) {
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                        .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
            }
        }, () -> result().contains("打开蓝牙：true"));

        clickRow(2);
        waitFor("scan", 1000, () -> result().contains("扫描：true"));
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
        clickRow(3);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        clickRow(11);
        waitFor("connect", 10000, () -> result().contains("连接成功"));
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);

        // Discovery and notification setup: the callbacks come at once, before the request returns.
        clickRow(9);
        assertTrue(logged("enable:true"));
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());

        read.setValue(new byte[] {0x01, 0x02, (byte) 0xAB});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, read);
        assertTrue(logged("===>0102AB") || logged("===>0102ab"));

        clickRow(10);
        assertTrue(logged("write:true"));
        assertArrayEquals(FileCfg.createBuf(110, 1), shadowOf(gatt).getLatestWrittenBytes());

        clickRow(12);
        waitFor("disconnect", 5000, () -> result().contains("disConnectDevice:"));
        assertTrue(shadowOf(gatt).isClosed());
    }
}
