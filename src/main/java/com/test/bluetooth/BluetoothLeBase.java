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
import android.os.ConditionVariable;

import com.test.poslog.Log;
import com.test.sleeper.Sleeper;
import com.test.typetrans.TypeTrans;

import java.util.List;
import java.util.UUID;

public abstract class BluetoothLeBase {

    public static final UUID WRITE_UUID = UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");
    public static final UUID SERVER_UUID = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
    private final static UUID READ_UUID = UUID .fromString("49535343-1E4D-4BD9-BA61-23C647249616");
    /**
     * "2902" expands through the Bluetooth base UUID to 00002902-0000-1000-8000-00805f9b34fb, the
     * Client Characteristic Configuration descriptor written to enable notifications.
     */
    private static final UUID DES_CLIENT_CHR_CONFIG = uuidFromStr("2902");

    private static final String PREFIX = "0000";
    private static final String POSTFIX = "-0000-1000-8000-00805f9b34fb";

    private static final String TAG = "test_tag_andcomlib_BluetoothLeBase";

    private int bluetoothAdapterState, discoveryState;
    private boolean connectState, disConnectState;

    /**
     * Milliseconds (30 s) for each wait. The blocking methods can hold the calling thread this
     * long per step.
     */
    private static final int TIMEOUT = 30000;
    private int writeCharacteristicState;

    Context context;

    BluetoothManager bluetoothManager = null;
    BluetoothAdapter bluetoothAdapter = null;

    BluetoothGatt mBluetoothGatt = null;
    MyBluetoothGattCallback myBluetoothGattCallback;
    MyLeScanCallback myLeScanCallback;

    BluetoothGattCharacteristic writeBluetoothGattCharacteristic, readBluetoothGattCharacteristic;

    /**
     * Each ConditionVariable pairs a request with its callback. The caller closes it before
     * issuing the request, the GATT callback opens it, and the caller blocks for up to TIMEOUT.
     * Closing first matters: a variable left open by an earlier callback would let block return at
     * once with stale state.
     */
    private ConditionVariable sendConditionVariable = new ConditionVariable();//发送(write)
    private ConditionVariable readConditionVariable = new ConditionVariable();//接收(read)
    private ConditionVariable discoveryConditionVariable = new ConditionVariable();//扫描
    private ConditionVariable connectConditionVariable = new ConditionVariable();//连接设备
    private ConditionVariable disConnectConditionVariable = new ConditionVariable();//断开连接设备
    private ConditionVariable enableReadDataConditionVariable = new ConditionVariable();

    /**
     * Register to monitor the Bluetooth module
     */
    private BluetoothReceiver mReceiver = null;

    private static UUID uuidFromStr(String uuid) {
        // Only a four-character short form is accepted; any other length yields null.
        if (!uuid.matches(".{4}"))
            return null;
        return UUID.fromString(PREFIX + uuid + POSTFIX);
    }

    public BluetoothLeBase(Context context) {
        this.context = context;
        this.bluetoothManager = this.getBluetoothManager();
        this.bluetoothAdapter = this.getBluetoothAdapter();
        this.myBluetoothGattCallback = new MyBluetoothGattCallback();
        this.myLeScanCallback = new MyLeScanCallback();
    }

    /**
     * Get manager
     * return BluetoothManager
     */
    private BluetoothManager getBluetoothManager() {
        return (BluetoothManager)this.context.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    /**
     * Get adapter
     * return BluetoothAdapter
     */
    private BluetoothAdapter getBluetoothAdapter() {
        return this.getBluetoothManager().getAdapter();
    }

    /**
     * Whether Ble is on
     */
    public boolean isBluetoothLeEnable() {
        return this.bluetoothAdapter.isEnabled();
    }

    /**
     * enable bluetooth
     * @param isEnable enable:true; disable:false
     */
    public boolean bluetoothEnable(boolean isEnable) {
        // If the adapter is already in the requested state, this returns true without calling it.
        // Otherwise the result only says whether the request was accepted; the actual change
        // arrives later through BluetoothReceiver.
        boolean isOpen = this.isBluetoothLeEnable();

        if(isEnable != isOpen) {
            if(isEnable) {
                return this.bluetoothAdapter.enable();
            } else {
                return this.bluetoothAdapter.disable();
            }
        }

        return true;
    }

    /**
     * start scan
     * @param leScanCallback Scan call back
     * @return true: normal; false:error
     */
    private boolean startLeScan(BluetoothAdapter.LeScanCallback leScanCallback) {
        return this.getBluetoothAdapter().startLeScan(leScanCallback);
    }

    public boolean startLeScan() {
        return this.getBluetoothAdapter().startLeScan(this.myLeScanCallback);
    }

    /**
     * stop scan
     * @param leScanCallback Scan call back
     */
    private void stopLeScan(BluetoothAdapter.LeScanCallback leScanCallback) {
        this.getBluetoothAdapter().stopLeScan(leScanCallback);
    }

    /**
     * stop scan
     */
    public void stopLeScan() {
        // Stopping requires the same callback instance that started the scan; both public methods
        // use myLeScanCallback.
        this.getBluetoothAdapter().stopLeScan(this.myLeScanCallback);
    }

    /**
     * get remote device
     * @param mac Mac address of ble
     * @return BluetoothDevice
     */
    private BluetoothDevice getRemoteDevice(String mac) {
        return bluetoothAdapter.getRemoteDevice(mac);
    }

    /**
     * connect remote BLE device
     * @param bluetoothDevice Target device
     * @param isAutoConnect whether auto connect
     * @param bluetoothGattCallback call back
     * @return BLE device
     */
    private BluetoothGatt connectGatt(BluetoothDevice bluetoothDevice, boolean isAutoConnect, BluetoothGattCallback bluetoothGattCallback) {
        Log.i(TAG, "BluetoothGatt:connectGatt");
        return bluetoothDevice.connectGatt(this.context, isAutoConnect, bluetoothGattCallback);
    }

    /**
     * connect remote BLE device
     * @param bluetoothDevice Target device
     * @param isAutoConnect whether auto connect
     * @return the value of connect gatt
     */
    public BluetoothGatt connectGatt(BluetoothDevice bluetoothDevice, boolean isAutoConnect) {
        return this.connectGatt(bluetoothDevice , isAutoConnect, this.myBluetoothGattCallback);
    }

    /**
     * connect remote BLE device
     * @param mac Mac address of ble
     * @param isAutoConnect whether auto connect
     * @param bluetoothGattCallback call back
     * @return the value of connect gatt
     */
    private BluetoothGatt connectGatt(String mac, boolean isAutoConnect, BluetoothGattCallback bluetoothGattCallback) {
        // getRemoteDevice throws IllegalArgumentException for a malformed address.
        BluetoothDevice bluetoothDevice = this.getRemoteDevice(mac);
        return this.connectGatt(bluetoothDevice, isAutoConnect, bluetoothGattCallback);
    }

    /**
     * connect remote BLE device
     * @param mac Mac address of ble
     * @param isAutoConnect whether auto connect
     * @return the value of connect gatt
     */
    public BluetoothGatt connectGatt(String mac, boolean isAutoConnect) {
        BluetoothDevice bluetoothDevice = this.getRemoteDevice(mac);
        return this.connectGatt(bluetoothDevice, isAutoConnect);
    }

    /**
     * connect BLE
     * @param bluetoothGatt Connected object
     * @return focus on the onConnectionStateChange method
     */
    public boolean connect(BluetoothGatt bluetoothGatt) {
        Log.i(TAG, "BluetoothGatt:connect");
        return bluetoothGatt.connect();
    }

    /**
     * Close the GATT client
     * @param bluetoothGatt Connected object
     */
    public void close(BluetoothGatt bluetoothGatt) {
        bluetoothGatt.close();
        Log.i(TAG, "BluetoothGatt:close");
    }

    /**
     * disconnect connected device
     * Will call back onConnectionStateChange method
     * @param bluetoothGatt Connected object
     */
    public void disconnect(BluetoothGatt bluetoothGatt) {
        bluetoothGatt.disconnect();
        Log.i(TAG, "BluetoothGatt:disconnect");
    }

    /**
     * connect devices
     * @param mac Mac address of ble
     * @param isAutoConnect whether auto connect
     * @return the value of connect gatt
     */
    public BluetoothGatt connectDevices(String mac, boolean isAutoConnect) {
        BluetoothGatt bluetoothGatt;
        boolean isTrue;

        Log.i(TAG, "mac:"+mac);
        // Closed before connectGatt, so a state change reported during connectGatt or the 3000 ms
        // sleep still opens it and is seen by the block below, while a leftover open from an
        // earlier attempt is cleared.
        this.connectConditionVariable.close();
        bluetoothGatt = this.connectGatt(mac, isAutoConnect);
        Sleeper.sleep(3000);
        isTrue = this.connect(bluetoothGatt);

        if (!isTrue) {
            this.disconnect(bluetoothGatt);
            this.close(bluetoothGatt);
            return null;
        }
        // Every failure path disconnects and closes the client and returns null. A non-null result
        // means onConnectionStateChange reported a successful connection within 30 s.
        isTrue = this.connectConditionVariable.block(TIMEOUT);
        if (isTrue) {
            if (this.connectState) {
                return bluetoothGatt;
            }
            this.disconnect(bluetoothGatt);
            this.close(bluetoothGatt);
            return null;
        }

        this.disconnect(bluetoothGatt);
        this.close(bluetoothGatt);
        return null;
    }

    /**
     * disconnect device
     * @param bluetoothGatt Connected object
     * @return disconnect:true; connect:false
     */
    public boolean disConnectDevice(BluetoothGatt bluetoothGatt) {
        boolean isCalledBack;

        // A null client counts as already disconnected.
        if(null == bluetoothGatt) {
            return true;
        }

        this.disConnectConditionVariable.close();
        this.disconnect(bluetoothGatt);
        isCalledBack = this.disConnectConditionVariable.block(TIMEOUT);
        // Re-closed so the next caller starts from a closed variable.
        this.disConnectConditionVariable.close();
        // The client is closed even when no callback arrived before the timeout. True requires
        // both the callback and connectState being false.
        this.close(bluetoothGatt);
        return (isCalledBack) && (!this.connectState);
    }

    /**
     * discover GATT server on devices
     * callback onServicesDiscovered method
     * @param bluetoothGatt Connected object
     * @return the value of discover service
     */
    public boolean discoverServices(BluetoothGatt bluetoothGatt) {
        boolean isStarted;
        boolean isCalledBack;
        this.discoveryConditionVariable.close();
        isStarted = bluetoothGatt.discoverServices();//Discover services offered by a remote device.

        // If the stack refuses the request, no callback will come, so there is nothing to wait
        // for.
        if (!isStarted) {
            return false;
        }
        isCalledBack = this.discoveryConditionVariable.block(TIMEOUT);

        this.discoveryConditionVariable.close();
        // True only if onServicesDiscovered arrived within 30 s and reported GATT_SUCCESS.
        return isCalledBack && (discoveryState == BluetoothGatt.GATT_SUCCESS);
    }

    /**
     * get GATT service associated with the remote device
     * @param bluetoothGatt Connected object
     * @return the GATT services provided by the remote device.
     */
    public  List<BluetoothGattService> getServices(BluetoothGatt bluetoothGatt) {
        return bluetoothGatt.getServices();
    }

    /**
     * get GATT characteristic
     * @param bluetoothGatt Connected object
     * @param uuid Target uuid
     * @return BluetoothGattCharacteristic
     */
    public BluetoothGattCharacteristic getGattCharacteristic(BluetoothGatt bluetoothGatt, UUID uuid) {
        List<BluetoothGattService> bluetoothGattServiceList = bluetoothGatt.getServices();

        // The first matching characteristic across all services wins. Returns null when nothing
        // matches, including before discovery has run.
        for(BluetoothGattService bluetoothGattService : bluetoothGattServiceList) {
            List<BluetoothGattCharacteristic> bluetoothGattCharacteristicList = bluetoothGattService.getCharacteristics();
            for(BluetoothGattCharacteristic bluetoothGattCharacteristic : bluetoothGattCharacteristicList) {
                if(bluetoothGattCharacteristic.getUuid().equals(uuid)) {
                    return bluetoothGattCharacteristic;
                }
            }
        }

        return null;
    }

    /**
     * get write characteristic
     * @return BluetoothGattCharacteristic
     */
    private BluetoothGattCharacteristic getWriteGattCharacteristic(BluetoothGatt bluetoothGatt) {
        // Returns the field cached by onServicesDiscovered; the argument is not used.
        return this.writeBluetoothGattCharacteristic;
    }

    /**
     * get read characteristic
     * @return BluetoothGattCharacteristic
     */
    private BluetoothGattCharacteristic getReadGattCharacteristic(BluetoothGatt bluetoothGatt) {
        return this.readBluetoothGattCharacteristic;

    }

    /**
     * Write the data to a given characteristic
     * @param bluetoothGatt Connected object
     * @param bluetoothGattCharacteristic Object to write
     * @return Whether success
     */
    public boolean writeCharacteristic(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        return bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
    }

    /**
     * Write the data to a given characteristic
     * @param bluetoothGatt Connected object
     * @param send Data to send
     * @return Whether success
     */
    public boolean writeCharacteristic(BluetoothGatt bluetoothGatt, byte[] send) {
        if(null == bluetoothGatt) {
            Log.e(TAG, "lost connection");
            return false;
        }

        // Stays false until onServicesDiscovered has cached the WRITE_UUID characteristic.
        // WRITE_TYPE_DEFAULT asks for a response, so onCharacteristicWrite follows and can release
        // the blocking variant.
        if(writeBluetoothGattCharacteristic != null) {
            this.writeBluetoothGattCharacteristic.setValue(send);
            this.writeBluetoothGattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            return this.writeCharacteristic(bluetoothGatt, this.writeBluetoothGattCharacteristic);
        }

        return false;
    }

    /**
     * Write the data to a given characteristic
     * @param bluetoothGatt Connected object
     * @param send Data to send
     * @return Whether success
     */
    public boolean writeCharacteristic(BluetoothGatt bluetoothGatt, byte[] send, boolean isBlock) {
        // Closed before the write, so a callback from an earlier write cannot release this wait.
        this.sendConditionVariableClose();
        boolean isTrue = this.writeCharacteristic(bluetoothGatt, send);

        if(!isTrue) {
            return false;
        }
        // Non-blocking: true only means the write was queued, not that the device acknowledged it.
        if(!isBlock) {
            return true;
        }
//Wait for the write callback from the device
        isTrue = this.sendConditionVariableBlock(TIMEOUT);

        // Blocking: true needs both the callback within 30 s and a GATT_SUCCESS status.
        isTrue = (writeCharacteristicState == BluetoothGatt.GATT_SUCCESS) && isTrue;
        this.sendConditionVariableClose();
        return isTrue;
    }

    /**
     * On the open send objects
     */
    private void sendConditionVariableOpen() {
        this.sendConditionVariable.open();
    }

    /**
     * Wait until the send object is opened
     * @param time Time to wait, in milliseconds
     * @return true on success, false on timeout
     */
    private boolean sendConditionVariableBlock(int time) {
        return this.sendConditionVariable.block(time);
    }

    /**
     * Closed send objects
     */
    private void sendConditionVariableClose() {
        this.sendConditionVariable.close();
    }




    /**
     * Enabling or disabling notifications for a give characteristic.
     * @param bluetoothGatt Connected object
     * @param bluetoothGattCharacteristic characteristic.
     * @param isNotify  true:Indicates that the given characteristic should be notified.
     * @return  Whether success
     */
    public boolean  setCharacteristicNotification(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, boolean isNotify) {
        return bluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, isNotify);
    }

    /**
     * Read characteristic notification
     * @param bluetoothGatt Connected object
     * @return Whether success
     */
    public boolean readCharacteristicNotification(BluetoothGatt bluetoothGatt) {
        boolean isTrue = false;
        BluetoothGattCharacteristic bluetoothGattCharacteristic = this.getReadGattCharacteristic(bluetoothGatt);

        if(null != bluetoothGattCharacteristic) {
            // Notifications need both this local registration and writing
            // ENABLE_NOTIFICATION_VALUE to the remote configuration descriptor.
            this.setCharacteristicNotification(bluetoothGatt, bluetoothGattCharacteristic, true);

            BluetoothGattDescriptor dsc = bluetoothGattCharacteristic.getDescriptor(DES_CLIENT_CHR_CONFIG);
            if(null != dsc) {
                dsc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                isTrue = bluetoothGatt.writeDescriptor(dsc);
            }
        }

        // The result reflects only whether the descriptor write was queued. This method does not
        // wait for onDescriptorWrite.
        Log.i(TAG, "readCharacteristicNotification:"+isTrue);

        return isTrue;
    }

    /**
     * Whether connect
     * @param mac mac address
     * @return true :conect; false:no connect
     */
    public boolean isConnect(String mac) {
        BluetoothDevice bluetoothDevice = this.getRemoteDevice(mac);
        // Asks the system for the GATT connection state instead of reading connectState, so the
        // answer does not depend on callbacks this instance received.
        int state = this.bluetoothManager.getConnectionState(bluetoothDevice, BluetoothProfile.GATT);

        return (state == BluetoothProfile.STATE_CONNECTED);
    }

    public abstract void bluetoothTurningOn();
    public abstract void bluetoothTurnOn();
    public abstract void bluetoothTurningOff();
    public abstract void bluetoothTurnOff();

    public abstract void discoveryOneDevice(BluetoothDevice device, int rssi, byte[] scanRecord);

    public abstract void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic);

    /**
     * Registered Bluetooth Le Receiver
     */
    public void registerBluetoothLeReceiver() {
        // Registering again while a receiver is held does nothing, and unregistering without one
        // does nothing, so the two calls can be repeated safely in pairs.
        if(null == this.mReceiver) {
            Log.i(TAG, "registerBluetoothLeReceiver...");
            this.mReceiver = new BluetoothReceiver();
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            mIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

            this.context.registerReceiver(this.mReceiver,mIntentFilter);
        }
    }

    /**
     * Unregistered after Le Bluetooth broadcast
     */
    public void unregisteredBluetoothLeReceiver() {
        if(null != this.mReceiver) {
            Log.i(TAG, "unregisteredBluetoothLeReceiver...");
            this.context.unregisterReceiver(this.mReceiver);
            this.mReceiver = null;
        }
    }

    /**
     * Receiver
     */
    private class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized(this) {
                String action = intent.getAction();

                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    // -1 matches no case, so an intent without a state is ignored.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    switch (state) {
                        case BluetoothAdapter.STATE_ON:
                            Log.i(TAG, "BluetoothAdapter.STATE_ON");
                            BluetoothLeBase.this.bluetoothTurnOn();
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Log.i(TAG, "BluetoothAdapter.STATE_TURNING_ON");
                            BluetoothLeBase.this.bluetoothTurningOn();
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            Log.i(TAG, "BluetoothAdapter.STATE_OFF");
                            BluetoothLeBase.this.bluetoothTurnOff();
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Log.i(TAG, "BluetoothAdapter.STATE_TURNING_OFF");
                            BluetoothLeBase.this.bluetoothTurningOff();
                            break;
                    }
                }
            }
        }
    }

    class MyLeScanCallback implements BluetoothAdapter.LeScanCallback {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.i(TAG, "device name:"+device.getName()+"#mac:"+device.getAddress()+"#rssi:"+rssi+"#scanRecord:"+ TypeTrans.byte2HexString(scanRecord));
            // Every advertisement is forwarded, including repeats from a device already reported.
            BluetoothLeBase.this.discoveryOneDevice(device, rssi, scanRecord);
        }
    }

    class MyBluetoothGattCallback extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // Kept so that enableReadData can reach the client without being passed one.
            BluetoothLeBase.this.mBluetoothGatt = gatt;
            Log.i(TAG, "onConnectionStateChange status:"+status+" ; newState:"+newState);
            // One state change opens both the connect and the disconnect variables, so whichever
            // of connectDevices or disConnectDevice is waiting wakes up. connectState tells them
            // apart and is true only for GATT_SUCCESS together with STATE_CONNECTED.
            BluetoothLeBase.this.connectState = ((status == BluetoothGatt.GATT_SUCCESS) && newState == BluetoothGatt.STATE_CONNECTED);
            BluetoothLeBase.this.connectConditionVariable.open();
            BluetoothLeBase.this.disConnectConditionVariable.open();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            BluetoothLeBase.this.mBluetoothGatt = gatt;
            BluetoothLeBase.this.discoveryState = status;

            Log.i(TAG, "onServicesDiscovered status:"+status);
            // The read and write characteristics are cached only on success, from a device that
            // offers SERVER_UUID.
            // writeCharacteristic(byte[]) and the notification methods depend on these fields, so
            // service discovery has to finish before they are used.
            if(status == BluetoothGatt.GATT_SUCCESS) {
                BluetoothGattService bluetoothGattService = gatt.getService(SERVER_UUID);
                if(bluetoothGattService != null) {
                    BluetoothLeBase.this.readBluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(BluetoothLeBase.READ_UUID);
                    BluetoothLeBase.this.writeBluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(BluetoothLeBase.WRITE_UUID);
                }
            }
            // Opened whatever the status, so a failed discovery wakes the waiter instead of
            // running to the timeout.
            BluetoothLeBase.this.discoveryConditionVariable.open();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            //call back read data
            Log.i(TAG, "onCharacteristicRead characteristic:"+TypeTrans.byte2HexString(characteristic.getValue())+" ; status:"+status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            //call back write data
            Log.i(TAG, "onCharacteristicWrite "+" ; status:"+status);
            // The status is recorded for any characteristic, but only a write to WRITE_UUID
            // releases the waiting writer.
            BluetoothLeBase.this.writeCharacteristicState = status;
            if(characteristic.getUuid().equals(BluetoothLeBase.WRITE_UUID)) {
                BluetoothLeBase.this.sendConditionVariableOpen();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

            // Only notifications from the READ_UUID characteristic reach the subclass.
            if(characteristic.getUuid().equals(BluetoothLeBase.READ_UUID)) {
                BluetoothLeBase.this.onCharacteristicChanged(gatt, characteristic);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            //call back read descriptor
            Log.i(TAG, "onDescriptorRead");
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            //call back write descriptor
            Log.i(TAG, "onDescriptorWrite");
            BluetoothLeBase.this.enableReadDataConditionVariable.open();
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
            //call back reliable write completed
            Log.i(TAG, "onReliableWriteCompleted status:"+status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            //call back read remote rssi
            Log.i(TAG, "onReadRemoteRssi");
        }
    }

    private boolean enableReadData() {
        if(this.readBluetoothGattCharacteristic == null) {
            return false;
        }
        boolean isTrue;

        // Uses mBluetoothGatt, which is the client passed to the most recent GATT callback rather
        // than one supplied by the caller.
        isTrue = this.setCharacteristicNotification(this.mBluetoothGatt, this.readBluetoothGattCharacteristic, true);
        if(!isTrue) {
            return false;
        }
        BluetoothGattDescriptor dsc = this.readBluetoothGattCharacteristic.getDescriptor(DES_CLIENT_CHR_CONFIG);
        if(dsc == null) {
            return false;
        }
        // Closed before writeDescriptor so that only the callback for this write ends the wait
        // below.
        this.enableReadDataConditionVariable.close();
        dsc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        isTrue = this.mBluetoothGatt.writeDescriptor(dsc);
        Log.i(TAG, "writeDescriptor = "+isTrue);
        if (isTrue) {
            // onDescriptorWrite opens the variable regardless of status or descriptor. True here
            // means the write was queued and some descriptor-write callback arrived within 30 s.
            isTrue = this.enableReadDataConditionVariable.block(TIMEOUT);
            if(isTrue) {
                this.enableReadDataConditionVariable.close();
            }
        }
        return isTrue;
    }
}
