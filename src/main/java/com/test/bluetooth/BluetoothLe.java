/*
 * Drives a BLE link to one device using fixed service and characteristic UUIDs, with received data
 * going to the subclass's onReceive. A caller enables the adapter, then calls connectDevices, then
 * enableReadWrite to discover services and turn on notifications for the read characteristic, and
 * then uses write. disConnectDevice ends the link. Each blocking step closes a condition variable,
 * issues a GATT request and waits up to 30 s for the inner BluetoothLeManager callback to set a
 * result flag and open it. The gatt handle, the characteristics and the flags are shared between
 * caller threads and those callbacks.
 */
package com.test.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.ConditionVariable;

import com.test.poslog.Log;
import com.test.sleeper.Sleeper;

public abstract class BluetoothLe {
    private static final String TAG = "test_tag_andcomlib_BluetoothLe";
    /**
     * Wait limit in milliseconds (30 s) for each blocking GATT step and for adapter enable.
     */
    private static final int TIMEOUT = 30000;
    Context context;
    BluetoothLeManager bluetoothLeManager;
    ConditionVariable enableConditionVariable = new ConditionVariable();
    /**
     * Set only by connectionStateChange and cleared by disConnectDevice; connectDevices keeps its
     * own local gatt.
     */
    BluetoothGatt mBluetoothGatt = null;
    ConditionVariable connectConditionVariable = new ConditionVariable();
    ConditionVariable discoveredConditionVariable = new ConditionVariable();
    ConditionVariable disConnectConditionVariable = new ConditionVariable();
    ConditionVariable writeConditionVariable = new ConditionVariable();
    ConditionVariable enableReadDataConditionVariable = new ConditionVariable();
    /**
     * Both characteristics are filled in by servicesDiscovered; they are null until a discovery
     * finds the service.
     */
    BluetoothGattCharacteristic writeBluetoothGattCharacteristic;
    BluetoothGattCharacteristic readBluetoothGattCharacteristic;
    boolean isConnected;
    boolean isDiscoverSuccess;
    boolean isEnableReadWrite = false;
    boolean isWriteSuccess;
    /**
     * When false, enableReadWrite returns true without rediscovering. It is cleared by a
     * successful characteristic write and reset to true on any non-connected state change.
     */
    boolean doEnableReadWrite = true;
    private int bluetoothAdapterState;

    public BluetoothLe(Context context) {
        this.context = context;
        bluetoothLeManager = new BluetoothLeManager(context);
        bluetoothStateInit();
    }

    private void bluetoothStateInit() {
        if (isBluetoothEnable()) {
            bluetoothAdapterState = BluetoothAdapter.STATE_ON;
        } else {
            bluetoothAdapterState = BluetoothAdapter.STATE_OFF;
        }
    }

    public boolean isBluetoothEnable() {
        return bluetoothLeManager.isBluetoothLeEnable();
    }

    public boolean setBluetoothEnable(boolean enable) {
        return bluetoothLeManager.bluetoothEnable(enable);
    }

    public boolean setBluetoothEnable(boolean enable, boolean isBlock) {
        boolean isTrue;
        // Already in the requested state, so this returns true at once with no request and no
        // wait.
        if (bluetoothLeManager.isBluetoothEnable() == enable) {
            return true;
        }
        enableConditionVariable.close();
        isTrue = setBluetoothEnable(enable);
        if (isTrue) {
            if (isBlock) {
                // A turn-on or turn-off callback opens the variable, and the stored state then
                // decides success; a 30 s timeout gives false.
                if (enableConditionVariable.block(TIMEOUT)) {
                    if (enable) {
                        isTrue = bluetoothAdapterState == BluetoothAdapter.STATE_ON;
                    } else {
                        isTrue = bluetoothAdapterState == BluetoothAdapter.STATE_OFF;
                    }
                } else {
                    isTrue = false;
                }
                enableConditionVariable.close();
            }
        } else {
            return false;
        }
        return isTrue;
    }

    public boolean startLeScan() {
        return bluetoothLeManager.startLeScan();
    }

    public void stopLeScan() {
        bluetoothLeManager.stopLeScan();
    }

    public BluetoothGatt getmBluetoothGatt() {
        return mBluetoothGatt;
    }

    public void registerBluetoothReceiver() {
        bluetoothLeManager.registerBluetoothLeReceiver();
    }

    public void unregisteredBluetoothReceiver() {
        bluetoothLeManager.unregisteredBluetoothLeReceiver();
    }

    /**
     * Waits 3 s between connectGatt and connect. Every failure path disconnects and closes the
     * gatt. Without block, true only means the connect request was accepted; mBluetoothGatt is set
     * by the connection callback, so disConnectDevice closes it even when the connection failed.
     */
    public boolean connectDevices(String address, boolean autoConnect, boolean isBlock) {
        boolean isTrue;
        Log.i(TAG, "mac:" + address);
        // Closed before connectGatt so a connection callback that arrives during the 3 s sleep
        // keeps the variable open, and the later block returns at once.
        connectConditionVariable.close();
        BluetoothGatt bluetoothGatt = bluetoothLeManager.connectGatt(address, autoConnect);
        Sleeper.sleep(3000);
        isTrue = bluetoothLeManager.connect(bluetoothGatt);
        if (!isTrue) {
            bluetoothLeManager.disconnect(bluetoothGatt);
            bluetoothLeManager.close(bluetoothGatt);
            return false;
        }
        if (!isBlock) {
            return true;
        }
        isTrue = connectConditionVariable.block(TIMEOUT);
        if (isTrue) {
            if (isConnected) {
                return true;
            } else {
                bluetoothLeManager.disconnect(bluetoothGatt);
                bluetoothLeManager.close(bluetoothGatt);
                return false;
            }
        } else {
            // Leaves the variable closed after a timeout before the gatt is torn down.
            connectConditionVariable.close();
            bluetoothLeManager.disconnect(bluetoothGatt);
            bluetoothLeManager.close(bluetoothGatt);
        }
        return false;
    }

    /**
     * No-op without a stored gatt. When the connection is already gone (dropped by the device or
     * never made) the gatt is only closed. The gatt is closed and cleared even if the wait times
     * out.
     */
    public void disConnectDevice(boolean isBlock) {
        if (!isConnected) {
            if (mBluetoothGatt != null) {
                bluetoothLeManager.close(mBluetoothGatt);
            }
            mBluetoothGatt = null;
            return;
        }

        // isConnected can be true while mBluetoothGatt is null, since disConnectDevice clears the
        // gatt without clearing the flag; nothing is then sent.
        if (mBluetoothGatt == null) {
            return;
        }

        disConnectConditionVariable.close();
        bluetoothLeManager.disconnect(mBluetoothGatt);
        if (isBlock) {
            disConnectConditionVariable.block(TIMEOUT);
            disConnectConditionVariable.close();
        }
        // The gatt is closed and cleared after the wait whether or not the disconnect callback
        // came.
        bluetoothLeManager.close(mBluetoothGatt);
        mBluetoothGatt = null;
    }

    /**
     * Requires a live connection and a stored gatt. It runs service discovery and waits for
     * servicesDiscovered. It then enables local notifications on the read characteristic and
     * writes ENABLE_NOTIFICATION_VALUE to its client-configuration descriptor, waiting for
     * descriptorWrite. After a successful write this is skipped and returns true, until the next
     * disconnect.
     */
    public boolean enableReadWrite() {
        boolean isTrue = false;

        if (!isConnected) {
            return false;
        }

        if (mBluetoothGatt == null) {
            return false;
        }

        if (!doEnableReadWrite) {
            return true;
        }

        discoveredConditionVariable.close();
        isTrue = bluetoothLeManager.discoverServices(mBluetoothGatt);
        if (!isTrue) {
            return false;
        }

        isTrue = discoveredConditionVariable.block(TIMEOUT);
        if (isTrue) {
            if (isDiscoverSuccess) {
                // Uses the read characteristic that servicesDiscovered stored during this call's
                // discovery.
                isTrue = bluetoothLeManager.setCharacteristicNotification(mBluetoothGatt, readBluetoothGattCharacteristic, true);
                if (isTrue) {
                    Log.i(TAG, "read getProperties:" + readBluetoothGattCharacteristic.getProperties());
                    BluetoothGattDescriptor descriptor = readBluetoothGattCharacteristic.getDescriptor(BluetoothLeManager.DES_CLIENT_CHR_CONFIG);
                    if (descriptor != null) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        enableReadDataConditionVariable.close();
                        isTrue = mBluetoothGatt.writeDescriptor(descriptor);
                        if (isTrue) {
                            isTrue = enableReadDataConditionVariable.block(TIMEOUT);
                            if (isTrue) {
                                if (!isEnableReadWrite) {
                                    isTrue = false;
                                }
                            }
                            enableReadDataConditionVariable.close();
                        }
                    }
                }
            }
        }
        // Closed on exit so the next discovery waits for a fresh callback.
        discoveredConditionVariable.close();
        return isTrue;
    }

    /**
     * Requires a connection and a prior successful service discovery, which sets
     * writeBluetoothGattCharacteristic. Without block, true means only that the write was queued.
     * With block, true needs a characteristicWrite callback with GATT_SUCCESS within 30 s.
     */
    public boolean write(byte[] bytes, boolean isBlock) {
        boolean isTrue;

        if (!isConnected) {
            return false;
        }

        if (mBluetoothGatt == null) {
            return false;
        }

        writeBluetoothGattCharacteristic.setValue(bytes);
        // Default write type asks the device for a write response, which produces the
        // characteristicWrite callback a blocking call waits for.
        writeBluetoothGattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        writeConditionVariable.close();
        isTrue = bluetoothLeManager.writeCharacteristic(mBluetoothGatt, writeBluetoothGattCharacteristic);
        if (isTrue) {
            if (isBlock) {
                isTrue = writeConditionVariable.block(TIMEOUT);
                if (isTrue) {
                    if (!isWriteSuccess) {
                        isTrue = false;
                    }
                }
                writeConditionVariable.close();
            }
        } else {
            return false;
        }
        return isTrue;
    }

    /**
     * Called on the callback thread for every notification of a changed characteristic value; the
     * value passed may be null.
     */
    abstract public void onReceive(byte[] bytes);

    class BluetoothLeManager extends BluetoothLeManagerBase {
        public BluetoothLeManager(Context context) {
            super(context);
        }

        @Override
        public void bluetoothTurningOn() {
            bluetoothAdapterState = BluetoothAdapter.STATE_TURNING_ON;
        }

        @Override
        public void bluetoothTurnOn() {
            bluetoothAdapterState = BluetoothAdapter.STATE_ON;
            enableConditionVariable.open();
        }

        @Override
        public void bluetoothTurningOff() {
            bluetoothAdapterState = BluetoothAdapter.STATE_TURNING_OFF;
        }

        @Override
        public void bluetoothTurnOff() {
            bluetoothAdapterState = BluetoothAdapter.STATE_OFF;
            enableConditionVariable.open();
        }

        @Override
        public void discoveryOneDevice(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {

        }

        @Override
        public void connectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Any status other than GATT_SUCCESS, or any state other than connected, counts as
            // disconnected. The next enableReadWrite must then rediscover services.
            isConnected = (status == BluetoothGatt.GATT_SUCCESS) && (newState == BluetoothGatt.STATE_CONNECTED);
            if (!isConnected) {
                doEnableReadWrite = true;
            }
            mBluetoothGatt = gatt;

            // Both variables open on every state change, so a waiting connect or disconnect wakes
            // on whatever state arrives and then checks isConnected itself.
            connectConditionVariable.open();
            disConnectConditionVariable.open();
        }

        @Override
        public void servicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BluetoothGattService mBluetoothGattService = gatt.getService(SERVER_UUID);
                // the remote device may not offer the expected service
                if (mBluetoothGattService != null) {
                    readBluetoothGattCharacteristic = mBluetoothGattService.getCharacteristic(READ_UUID);
                    writeBluetoothGattCharacteristic = mBluetoothGattService.getCharacteristic(WRITE_UUID);
                    // Discovery succeeds only when the service holds both the read and the write
                    // characteristic.
                    isDiscoverSuccess = (readBluetoothGattCharacteristic != null) && (writeBluetoothGattCharacteristic != null);
                } else {
                    isDiscoverSuccess = false;
                }
            } else {
                isDiscoverSuccess = false;
            }
            discoveredConditionVariable.open();
        }

        @Override
        public void characteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            isWriteSuccess = status == BluetoothGatt.GATT_SUCCESS;
            if (isWriteSuccess) {
                // A confirmed write is taken as proof that the link is set up, so later
                // enableReadWrite calls skip discovery.
                doEnableReadWrite = false;
            }
            writeConditionVariable.open();
        }

        @Override
        public void characteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] receiveData = characteristic.getValue();
            // The value is handed to onReceive before the null check, so the subclass receives
            // null as it is.
            onReceive(receiveData);
            if (receiveData != null) {
                Log.i("test_tag_andcomlib_BluetoothLeBase", "onCharacteristicChanged length:" + receiveData.length);
            }

        }

        @Override
        public void descriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Reports whether the notification-enable descriptor write succeeded; enableReadWrite
            // reads this after its wait.
            isEnableReadWrite = status == BluetoothGatt.GATT_SUCCESS;
            enableReadDataConditionVariable.open();
        }
    }
}
