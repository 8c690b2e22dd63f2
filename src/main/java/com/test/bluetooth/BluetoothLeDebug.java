/*
 * Wraps a Bluetooth LE helper so that subclasses only have to implement onReceive. Each public
 * method forwards to one BluetoothLeManager created in the constructor. The inner manager's
 * overrides record adapter transitions in bluetoothAdapterState. When the adapter reaches on or
 * off, they open enableConditionVariable, which lets setBluetoothEnable(isEnable, true) wait for
 * the requested state. Characteristic-change events are reduced to their raw value bytes and
 * handed to onReceive.
 */
package com.test.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.ConditionVariable;

import com.test.poslog.Log;

import java.util.List;
import java.util.UUID;

public abstract class BluetoothLeDebug {
    private final static String TAG = "test_tag_andcomlib_BluetoothLe";
    Context context;//上下文
    BluetoothLeManager bluetoothLeManager;//低功耗蓝牙通信类
    /**
     * Holds BluetoothAdapter STATE_* constants. The manager's callbacks write it, and the blocking
     * enable call and getBluetoothAdapterState read it.
     */
    private int bluetoothAdapterState;//蓝牙状态
    private static final int TIMEOUT = 30*1000;//超时时长
    /**
     * Closed before an enable request and opened by bluetoothTurnOn or bluetoothTurnOff, so a
     * waiting caller wakes on either final state and then checks which one was reached.
     */
    ConditionVariable enableConditionVariable = new ConditionVariable();

    byte[] receiveBuf = null;//接收数据

    //构造函数
    public BluetoothLeDebug(Context context) {
        this.context = context;
        bluetoothLeManager = new BluetoothLeManager(context);
        // Must run after the manager is created, because isBluetoothEnable reads through it.
        bluetoothStateInit();
    }

    //初始化蓝牙状态
    private void bluetoothStateInit() {
        // Only ON or OFF is chosen here, so the field holds one of these until a transition
        // callback stores a turning-on or turning-off value.
        if (isBluetoothEnable()) {
            bluetoothAdapterState = BluetoothAdapter.STATE_ON;
        } else {
            bluetoothAdapterState = BluetoothAdapter.STATE_OFF;
        }
    }

    //重写die接收到的数据
    public abstract void onReceive(byte[] data);

    //蓝牙是否已打开
    public boolean isBluetoothEnable() {
        return bluetoothLeManager.isBluetoothLeEnable();
    }

    //打开或者关闭蓝牙
    public boolean setBluetoothEnable(boolean isEnable) {
        return bluetoothLeManager.bluetoothEnable(isEnable);
    }

    public boolean setBluetoothEnable(boolean isEnable,boolean isBlock) {
        boolean isTrue;
        // Closed before the request, so an open left by an earlier on/off event cannot satisfy the
        // wait below at once.
        enableConditionVariable.close();
        isTrue = setBluetoothEnable(isEnable);
        if(!isTrue){
            return false;
        }
        // Non-blocking callers get only the result of issuing the request, with no confirmation
        // that the new state was reached.
        if(!isBlock){
            return true;
        }
        //等待超时
        if (enableConditionVariable.block(TIMEOUT)) {
            if (isEnable) {
                isTrue = (bluetoothAdapterState == BluetoothAdapter.STATE_ON);
            } else {
                isTrue = (bluetoothAdapterState == BluetoothAdapter.STATE_OFF);
            }
        } else {
            isTrue = false;
        }
        // Closed again so the next call starts from a closed variable, whatever happened here.
        enableConditionVariable.close();

        return isTrue;
    }

    //开始搜索蓝牙
    public boolean startLeScan() {
        return bluetoothLeManager.startLeScan();
    }

    //停止搜索蓝牙
    public void stopLeScan() {
        bluetoothLeManager.stopLeScan();
    }

    //连接蓝牙设备
    public BluetoothGatt connectGatt(BluetoothDevice bluetoothDevice, boolean isAutoConnect) {
        return bluetoothLeManager.connectGatt(bluetoothDevice, isAutoConnect);
    }

    //连接蓝牙设备
    public BluetoothGatt connectGatt(String mac, boolean isAutoConnect) {
        return bluetoothLeManager.connectGatt(mac, isAutoConnect);
    }

    //连接蓝牙设备
    public boolean connect(BluetoothGatt mBluetoothGatt) {
        return bluetoothLeManager.connect(mBluetoothGatt);
    }

    public void close(BluetoothGatt mBluetoothGatt) {
        bluetoothLeManager.close(mBluetoothGatt);
    }

    //断开设备连接
    public void disconnect(BluetoothGatt mBluetoothGatt) {
        bluetoothLeManager.disconnect(mBluetoothGatt);
    }

    //连接指定设备
    public BluetoothGatt connectDevice(String mac, boolean isAutoConnect) {
        return bluetoothLeManager.connectDevices(mac, isAutoConnect);
    }

    public boolean disConnectDevice(BluetoothGatt mBluetoothGatt) {
        return bluetoothLeManager.disConnectDevice(mBluetoothGatt);
    }

    //获取远端设备支持的服务信息
    public boolean discoverServices(BluetoothGatt mBluetoothGatt) {
        return bluetoothLeManager.discoverServices(mBluetoothGatt);
    }

    public List<BluetoothGattService> getServices(BluetoothGatt mBluetoothGatt) {
        return bluetoothLeManager.getServices(mBluetoothGatt);
    }

    //获取指定特征
    public BluetoothGattCharacteristic getGattCharacteristic(BluetoothGatt mBluetoothGatt, UUID characteristicUuid) {
        return bluetoothLeManager.getGattCharacteristic(mBluetoothGatt, characteristicUuid);
    }

    //写数据
    public boolean writeCharacteristic(BluetoothGatt mBluetoothGatt, byte[] sendData) {
        return bluetoothLeManager.writeCharacteristic(mBluetoothGatt, sendData);
    }

    //写数据，特征值中
    public boolean writeCharacteristic(BluetoothGatt mBluetoothGatt, byte[] sendData, boolean isBlock) {
        return bluetoothLeManager.writeCharacteristic(mBluetoothGatt, sendData, isBlock);
    }

    public int getBluetoothAdapterState() {
        Log.i(TAG,"getBluetoothAdapterState:"+bluetoothAdapterState);
        return bluetoothAdapterState;
    }

    //设置开启特征属性的接受
    public boolean setCharacteristicNotification(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic, boolean isEnabled) {
        return bluetoothLeManager.setCharacteristicNotification(mBluetoothGatt, characteristic, isEnabled);
    }

    //连接状态
    public boolean isConnect(String mac) {
        return bluetoothLeManager.isConnect(mac);
    }

    //注册广播
    public void registerBluetoothReceiver() {
        bluetoothLeManager.registerBluetoothLeReceiver();
    }

    //注销广播
    public void unregisteredBluetoothReceiver() {
        bluetoothLeManager.unregisteredBluetoothLeReceiver();
    }

    class BluetoothLeManager extends BluetoothLeBase {
        public BluetoothLeManager(Context context) {
            super(context);
        }

        @Override
        public void bluetoothTurningOn() {
            // Transitional states only update the field; the condition variable stays closed, so a
            // blocking enable keeps waiting.
            bluetoothAdapterState = BluetoothAdapter.STATE_TURNING_ON;

        }

        @Override
        public void bluetoothTurnOn(){
            bluetoothAdapterState = BluetoothAdapter.STATE_ON;
            // The state is set before opening, so the woken thread in setBluetoothEnable reads ON
            // when it compares.
            enableConditionVariable.open();
        }

        @Override
        public void bluetoothTurningOff() {
            bluetoothAdapterState = BluetoothAdapter.STATE_TURNING_OFF;

        }

        @Override
        public void bluetoothTurnOff() {
            bluetoothAdapterState = BluetoothAdapter.STATE_OFF;
            // Same order as bluetoothTurnOn: the waiting thread must see STATE_OFF once it wakes.
            enableConditionVariable.open();

        }

        /**
         * Scan results are discarded here.
         */
        @Override
        public void discoveryOneDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] data = characteristic.getValue();
            // onReceive gets the raw value, which may be null; the null check below only guards
            // the length log.
            onReceive(data);
            if(null != data){
                Log.i(TAG,"onCharacteristicChanged length:"+data.length);
            }
        }
    }


}
