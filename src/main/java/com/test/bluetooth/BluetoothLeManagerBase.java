/*
 * Wraps the platform BluetoothManager and BluetoothAdapter for LE use and turns their callbacks
 * into abstract hooks for subclasses. The constructor fetches the system service and adapter and
 * creates one scan callback and one GATT callback. Every scan, and every connection made through
 * the two-argument connectGatt overloads, reuses those instances, so events from all such
 * connections reach the same hooks and the shared connectState. An optional broadcast receiver,
 * installed by registerBluetoothLeReceiver, maps adapter state broadcasts to the four
 * bluetoothTurning/TurnOn/TurnOff hooks.
 */
package com.test.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.test.poslog.Log;
import com.test.typetrans.TypeTrans;

import java.util.List;
import java.util.UUID;

public abstract class BluetoothLeManagerBase {
    /**
     * Fetched once in the constructor; isConnect queries GATT connection state through it.
     */
    BluetoothManager bluetoothManager = null;//蓝牙管理实例
    BluetoothAdapter bluetoothAdapter = null; //蓝牙适配器实例
    /**
     * A single instance shared by every connection opened with the default callback.
     */
    MyBluetoothGattCallback myBluetoothGattCallback;//蓝牙能力回调实例

    //获取蓝牙低功耗特征值信息
    public static final UUID READ_UUID = UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616");
    public static final UUID WRITE_UUID = UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");
    public static final UUID SERVER_UUID = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");

    /**
     * Built from a 16-bit short form through uuidFromStr.
     */
    public static final UUID DES_CLIENT_CHR_CONFIG = uuidFromStr("2902");
    public static final String PREFIX = "0000";
    public static final String POSTFIX = "-0000-1000-8000-00805f9b34fb";

    public static final String TAG = "test_tag_andcomlib_BluetoothLeBase";
    private static final int TIMEOUT = 30*1000;//超时时长
    MyLeScanCallback myLeScanCallback;//设备搜索器回调实例

    /**
     * Written by the GATT callback on every connection state event, from whichever connection
     * raised it. It is true only for a successful connect.
     */
    boolean connectState;//连接状态

    Context context;//定义上下文

    //注册Receive
    private BluetoothReceiver mReceiver = null;

    /**
     * Expands a four-character short form by wrapping it in PREFIX and POSTFIX: "2902" becomes
     * 00002902-0000-1000-8000-00805f9b34fb. matches requires the whole string to fit, so any other
     * length, such as "180", yields null. The pattern accepts any four characters, and a non-hex
     * one makes UUID.fromString throw.
     */
    private static UUID uuidFromStr(String str) {
        if (str.matches(".{4}"))
            return UUID.fromString(PREFIX + str + POSTFIX);
        else
            return null;
    }

    public BluetoothLeManagerBase(Context context) {
        this.context = context;
        // The adapter comes from a second service lookup inside getBluetoothAdapter, not from the
        // field just set.
        bluetoothManager = getBluetoothManager();
        bluetoothAdapter = getBluetoothAdapter();
        myBluetoothGattCallback = new MyBluetoothGattCallback();
        myLeScanCallback = new MyLeScanCallback();
    }

    //获取系统蓝牙服务
    private BluetoothManager getBluetoothManager() {
        return (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    //获取蓝牙适配器
    private BluetoothAdapter getBluetoothAdapter() {
        return getBluetoothManager().getAdapter();
    }

    //注册广播
    public void registerBluetoothLeReceiver() {
        // The null guard makes repeated registration a no-op, so at most one receiver is
        // registered per object.
        if (null == mReceiver) {
            Log.i(TAG, "registerBluetoothLeReceiver...");
            mReceiver = new BluetoothReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // Only adapter on/off state broadcasts are subscribed to.
            intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            context.registerReceiver(mReceiver, intentFilter);
        }
    }

    //注销广播
    public void unregisteredBluetoothLeReceiver() {
        if (null != mReceiver) {
            Log.i(TAG, "unregisteredBluetoothLeReceiver...");
            context.unregisterReceiver(mReceiver);
            // Clearing the field lets a later register call install a fresh receiver; calling
            // unregister when nothing is registered does nothing.
            mReceiver = null;
        }
    }


    //蓝牙是否已打开
    public boolean isBluetoothLeEnable() {
        return bluetoothAdapter.isEnabled();
    }

    //打开或者关闭蓝牙
    public boolean bluetoothEnable(boolean isEnable) {
        // When the adapter is already in the requested state, this returns true without calling
        // enable or disable. Otherwise the result only says whether the adapter accepted the
        // request; the change completes later and is reported through the receiver.
        boolean isOpen = isBluetoothLeEnable();
        if (isEnable != isOpen) {
            if (isEnable) {
                return bluetoothAdapter.enable();
            } else {
                return bluetoothAdapter.disable();
            }
        }
        return true;
    }

    //蓝牙是否已打开
    public boolean isBluetoothEnable() {
        boolean state = bluetoothAdapter.isEnabled();
        Log.i(TAG, "isBluetoothEnable = " + state);
        return state;
    }

    public boolean isConnect(String mac) {
        // getRemoteDevice throws IllegalArgumentException for a malformed address, so a bad mac
        // fails here instead of returning false.
        BluetoothDevice dev = getRemoteDevice(mac);
        int state = bluetoothManager.getConnectionState(dev, BluetoothProfile.GATT);

        // Connecting and disconnecting states both count as not connected.
        return state == BluetoothGatt.STATE_CONNECTED;
    }

    //开始搜索蓝牙
    private boolean startLeScan(BluetoothAdapter.LeScanCallback callback) {
        // stopLeScan identifies the scan by its callback instance, which is why both public
        // methods pass the same myLeScanCallback.
        return getBluetoothAdapter().startLeScan(callback);
    }

    //开始搜索蓝牙
    public boolean startLeScan() {
        return startLeScan(myLeScanCallback);
    }

    private void stopLeScan(BluetoothAdapter.LeScanCallback callback) {
        getBluetoothAdapter().stopLeScan(callback);
    }

    //停止搜索蓝牙
    public void stopLeScan() {
        stopLeScan(myLeScanCallback);
    }

    //获取远端设备
    private BluetoothDevice getRemoteDevice(String mac) {
        return bluetoothAdapter.getRemoteDevice(mac);
    }

    //连接蓝牙设备
    public BluetoothGatt connectGatt(BluetoothDevice bluetoothDevice, boolean isAutoConnect, BluetoothGattCallback callback) {
        Log.i(TAG, "BluetoothGatt:connectGatt");
        // Returns immediately; the connection outcome arrives later in the callback's
        // onConnectionStateChange.
        return bluetoothDevice.connectGatt(context, isAutoConnect, callback);
    }

    //连接蓝牙设备
    public BluetoothGatt connectGatt(BluetoothDevice bluetoothDevice, boolean isAutoConnect) {
        return connectGatt(bluetoothDevice, isAutoConnect, myBluetoothGattCallback);
    }

    //连接蓝牙设备
    private BluetoothGatt connectGatt(String mac, boolean isAutoConnect, BluetoothGattCallback callback) {
        BluetoothDevice bluetoothDevice = getRemoteDevice(mac);
        return connectGatt(bluetoothDevice, isAutoConnect, callback);
    }

    //连接蓝牙设备
    public BluetoothGatt connectGatt(String mac, boolean isAutoConnect) {
        // Resolves the address, then connects with the shared callback.
        BluetoothDevice bluetoothDevice = getRemoteDevice(mac);
        return connectGatt(bluetoothDevice, isAutoConnect);
    }

    public boolean connect(BluetoothGatt mBluetoothGatt) {
        Log.i(TAG, "BluetoothGatt:connect");
        // Reconnects an existing BluetoothGatt, such as one left after disconnect; it cannot be
        // used after close.
        return mBluetoothGatt.connect();
    }

    //获取远端设备支持的服务信息
    public boolean discoverServices(BluetoothGatt mBluetoothGatt) {
        return mBluetoothGatt.discoverServices();
    }

    public List<BluetoothGattService> getServices(BluetoothGatt mBluetoothGatt) {
        return mBluetoothGatt.getServices();
    }

    public void close(BluetoothGatt mBluetoothGatt) {
        mBluetoothGatt.close();
        Log.i(TAG, "BluetoothGatt:close");
    }

    //断开设备连接
    public void disconnect(BluetoothGatt mBluetoothGatt) {
        mBluetoothGatt.disconnect();
        Log.i(TAG, "BluetoothGatt:disconnect");
    }

    //获取指定特征
    public BluetoothGattCharacteristic getGattCharacteristic(BluetoothGatt mBluetoothGatt, UUID characteristicUuid) {
        // Before service discovery has completed this list is empty, so the search returns null.
        List<BluetoothGattService> bluetoothGattServiceList = mBluetoothGatt.getServices();
        List<BluetoothGattCharacteristic> bluetoothGattCharacteristicList;

        // Linear search over services in their reported order. The first characteristic with a
        // matching UUID is returned, even if another service holds one with the same UUID.
        for (BluetoothGattService bluetoothGattService : bluetoothGattServiceList) {
            bluetoothGattCharacteristicList = bluetoothGattService.getCharacteristics();
            for (BluetoothGattCharacteristic bluetoothGattCharacteristic : bluetoothGattCharacteristicList) {
                if (bluetoothGattCharacteristic.getUuid().equals(characteristicUuid)) {
                    return bluetoothGattCharacteristic;
                }
            }
        }
        return null;
    }

    //设置写的方式
    //WRITE_TYPE_NO_RESPONSE 不响应数据
    //WRITE_TYPE_DEFAULT     响应数据
    public void setWriteType(BluetoothGattCharacteristic bluetoothGattCharacteristic, int writeType) {
        bluetoothGattCharacteristic.setWriteType(writeType);
    }

    //写数据
    public boolean writeCharacteristic(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic) {
        // Sends whatever value is already stored in the characteristic, using its current write
        // type; completion is reported through characteristicWrite.
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }

    //设置开启特征属性的接受
    public boolean setCharacteristicNotification(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic, boolean isEnabled) {
        // Only enables local delivery of change events. The remote side usually also needs its
        // client configuration descriptor, DES_CLIENT_CHR_CONFIG, written through getDescriptor
        // and writeDescriptor.
        return mBluetoothGatt.setCharacteristicNotification(characteristic, isEnabled);
    }

    public BluetoothGattDescriptor getDescriptor(BluetoothGattCharacteristic characteristic, UUID descriptorUuid) {
        // Returns null when the characteristic has no descriptor with that UUID.
        return characteristic.getDescriptor(descriptorUuid);
    }

    public boolean writeDescriptor(BluetoothGatt mBluetoothGatt, BluetoothGattDescriptor dscp) {
        return mBluetoothGatt.writeDescriptor(dscp);
    }

    /**
     * Called by BluetoothReceiver, one hook per adapter state, only while the receiver is
     * registered.
     */
    public abstract void bluetoothTurningOn();

    public abstract void bluetoothTurnOn();

    public abstract void bluetoothTurningOff();

    public abstract void bluetoothTurnOff();


    /**
     * 自定义的广播接收器
     */
    private class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Locks the receiver instance, so this receiver handles one broadcast at a time.
            synchronized (this) {
                String action = intent.getAction();

                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    // The -1 default matches no case, so a broadcast without a state extra is
                    // ignored.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                            -1);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF://蓝牙已关闭（10）
                            Log.i(TAG, "BluetoothAdapter.STATE_OFF");
                            bluetoothTurnOff();
                            break;
                        case BluetoothAdapter.STATE_ON://蓝牙已打开（12）
                            Log.i(TAG, "BluetoothAdapter.STATE_ON");
                            bluetoothTurnOn();
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF://正在关闭蓝牙（13）
                            Log.i(TAG, "BluetoothAdapter.STATE_TURNING_OFF");
                            bluetoothTurningOff();
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON://正在打开蓝牙（11）
                            Log.i(TAG, "BluetoothAdapter.STATE_TURNING_ON");
                            bluetoothTurningOn();
                            break;
                    }
                }
            }
        }
    }


    class MyLeScanCallback implements BluetoothAdapter.LeScanCallback {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.i(TAG, "device name:" + device.getName() + "#mac:" + device.getAddress() + "#rssi:" + rssi + "#scanRecord:" + TypeTrans.byte2HexString(scanRecord));
            // Each scan result is logged and then passed to the subclass hook.
            discoveryOneDevice(device, rssi, scanRecord);
        }
    }

    public abstract void discoveryOneDevice(BluetoothDevice device, int rssi, byte[] scanRecord);

    class MyBluetoothGattCallback extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Log.i(TAG, "onConnectionStateChange " + "status:" + status + " ; newState:" + newState);
            // Example: status GATT_SUCCESS (0) with newState STATE_CONNECTED (2) sets true; a
            // disconnect, or a connect with a non-zero status, sets false. The field is set before
            // the hook runs, so the hook can read it.
            connectState = status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothGatt.STATE_CONNECTED;
            connectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            Log.i(TAG, "onServicesDiscovered " + "status:" + status);
            // Forwarded with its status; getGattCharacteristic finds characteristics only after a
            // successful discovery.
            servicesDiscovered(gatt, status);
        }


        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            // Reads are only logged; no hook receives the value.
            Log.i(TAG, "onCharacteristicRead " + "characteristic:" + TypeTrans.byte2HexString(characteristic.getValue()) + " ; status:" + status);
        }


        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            Log.i(TAG, "onCharacteristicWrite " + " ; status:" + status);
            characteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            Log.i(TAG, "onCharacteristicChanged ");
            // Notifications from every connection using this callback arrive here and go to
            // characteristicChanged.
            characteristicChanged(gatt, characteristic);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            // Descriptor reads, reliable-write completion and RSSI reads below are only logged and
            // call no hook.
            Log.i(TAG, "onDescriptorRead");
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            Log.i(TAG, "onDescriptorWrite " + "status:" + status);
            // Lets the subclass learn whether a descriptor write, such as enabling notifications,
            // succeeded.
            descriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
            Log.i(TAG, "onReliableWriteCompleted " + "status:" + status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            Log.i(TAG, "onReadRemoteRssi");
        }

    }


    /**
     * Hooks that MyBluetoothGattCallback calls after logging; each receives the gatt and status
     * exactly as the platform delivered them.
     */
    public abstract void connectionStateChange(BluetoothGatt gatt, int status, int newState);

    public abstract void servicesDiscovered(BluetoothGatt gatt, int status);

    public abstract void characteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    public abstract void characteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    public abstract void descriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);
}
