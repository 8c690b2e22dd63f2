/*
 * Exposes Bluetooth operations through a facade. Most public methods forward to
 * bluetoothManagerBase, which is the inner BluetoothManager built in the constructor.
 * BluetoothManager overrides the manager's callbacks to update this object's adapter state and
 * scan flags, and to open condition variables. bluetoothEnable, bondDevice and disBondDevice each
 * close a condition variable and issue their request. When asked to block, they then wait up to 30
 * s for the matching callback to open it. The adapter state and scan flags are therefore written
 * from callbacks and read by callers.
 */
package com.test.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.ConditionVariable;

import com.test.file.FileCfg;
import com.test.poslog.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Bluetooth {
    public static final String EXTRA_MAC  = "extra_mac";
    public static final String EXTRA_RSSI = "extra_rssi";
    public static final String EXTRA_NAME = "extra_name";
    private static final String TAG = "test_tag_andcomlib_bluetooth";
    /**
     * Wait limit in milliseconds (30 s) for each blocking enable, bond and unbond call.
     */
    private static final int    TIMEOUT       = 30000;
    /**
     * Each of these is closed before a request and opened by the matching BluetoothManager
     * callback, so a blocked caller wakes when that state change is reported.
     */
    ConditionVariable enableConditionVariable = new ConditionVariable();
    ConditionVariable bondConditionVariable = new ConditionVariable();
    ConditionVariable disBondConditionVariable = new ConditionVariable();
    /**
     * Always the inner BluetoothManager, whose overrides write this object's fields.
     */
    BluetoothManagerBase bluetoothManagerBase;
    Context context;
    /**
     * Set by the startDiscovery and completeDiscovery callbacks; scanBluetoothDevices clears
     * isStartScan so it turns true again only when the next discovery-start callback arrives.
     */
    private boolean isStartScan; //start
    private boolean isStopScan; //stop
    /**
     * Holds a BluetoothAdapter STATE_* value: seeded by bluetoothStateInit, then changed only by
     * the BluetoothManager callbacks, so it can lag the real adapter until a callback arrives.
     */
    private int bluetoothAdapterState;
    public Bluetooth(Context context) {
        this.context = context;
        // Must be assigned before bluetoothStateInit, which queries the adapter and discovery
        // state through this manager.
        bluetoothManagerBase = new BluetoothManager(context);
        bluetoothStateInit();

    }

    public static boolean checkBluetoothAddress(String macAddress) {
        return BluetoothAdapter.checkBluetoothAddress(macAddress);
    }

    private boolean isStartScan() {
        return isStartScan;
    }

    private boolean isStopScan() {
        return isStopScan;
    }

    /**
     * Seeds the state fields from the adapter at construction, when no callback has reported
     * anything yet; a transitional adapter state is reduced to ON or OFF here.
     */
    private void bluetoothStateInit() {
        if (isBluetoothEnable()) {
            bluetoothAdapterState = BluetoothAdapter.STATE_ON;
        } else {
            bluetoothAdapterState = BluetoothAdapter.STATE_OFF;
        }

        // Scan flags start from isDiscovering(); later they follow the discovery start and
        // complete callbacks.
        if(isDiscovering()){
            isStopScan = false;
            isStartScan = true;
        }else{
            isStopScan = true;
            isStartScan = false;
        }
    }

    public int getType(BluetoothDevice bluetoothDevice) {
        // -1 is returned when the manager call throws; the exception is only printed.
        int ret = -1;
        try {
            ret = bluetoothManagerBase.getType(bluetoothDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void registerBluetoothReceiver() {
        bluetoothManagerBase.registerBluetoothReceiver();
    }

    public void unregisteredBluetoothReceiver() {
        bluetoothManagerBase.unregisteredBluetoothReceiver();
    }

    public int getBluetoothAdapterState() {
        Log.i(TAG, "getBluetoothAdapterState:" + bluetoothAdapterState);
        return bluetoothAdapterState;
    }

    /**
     * Acts only when the adapter is not already in the requested state; otherwise it returns true
     * without doing anything. Without block, the result is the request's own result. With block,
     * the result is true only if a turn-on or turn-off callback arrives within 30 s and leaves the
     * requested state. For example, enable=true followed by a bluetoothTurnOff callback opens the
     * variable with STATE_OFF, so the call returns false.
     */
    public boolean bluetoothEnable(boolean enable, boolean block) {
        boolean isTrue = true;
        if (bluetoothManagerBase.isBluetoothEnable() == !enable) {
            // Closed before the request so an open left over from an earlier callback cannot
            // release the wait at once.
            enableConditionVariable.close();
            isTrue = bluetoothManagerBase.setBluetoothEnable(enable);
            if (block && isTrue) {
                if (enableConditionVariable.block(TIMEOUT)) {
                    if (enable) {
                        isTrue = bluetoothAdapterState == BluetoothAdapter.STATE_ON;
                    } else {
                        isTrue = bluetoothAdapterState == BluetoothAdapter.STATE_OFF;
                    }
                } else {
                    isTrue = false;
                }
                // Re-closed so the next call starts from a closed variable.
                enableConditionVariable.close();
            }
        }
        Log.i(TAG, "bluetoothEnable(" + enable + "," + block + ")  = " + isTrue);
        return isTrue;
    }

    public boolean isBluetoothEnable() {
        return bluetoothManagerBase.isBluetoothEnable();
    }

    public String getLocalMac() {
        return bluetoothManagerBase.getLocalMac();
    }

    public String getLocalName() {
        return bluetoothManagerBase.getLocalName();
    }

    public Set<BluetoothDevice> getBondedDevices() {
        return bluetoothManagerBase.getBondedDevices();
    }

    //返回的是否扫描成功
    public boolean scanBluetoothDevices() {
        isStartScan = false;
        return bluetoothManagerBase.scanBluetoothDevices();
    }

    public boolean cancelDiscovery() {
        return bluetoothManagerBase.cancelDiscovery();
    }

    public boolean isDiscovering() {
        return bluetoothManagerBase.isDiscovering();
    }

    public ArrayList<Map<String, String>> getScanBluetoothDevice() {
        return bluetoothManagerBase.getScanBluetoothDevice();
    }

    public List<BluetoothDevice> getScanBluetoothDevices(){
        return bluetoothManagerBase.getScanBluetoothDevices();
    }

    public int getDiscoverableTimeout() {
        return bluetoothManagerBase.getDiscoverableTimeout();
    }

    public String getMacAddress(BluetoothDevice bluetoothDevice) {
        return bluetoothManagerBase.getMacAddress(bluetoothDevice);
    }

    public String getBluetoothDeviceName(BluetoothDevice bluetoothDevice) {
        return bluetoothManagerBase.getBluetoothDeviceName(bluetoothDevice);
    }

    public int getBluetoothBondState(BluetoothDevice bluetoothDevice) {
        return bluetoothManagerBase.getBluetoothBondState(bluetoothDevice);
    }

    /**
     * An already bonded address returns true with no request. With block, the request's result is
     * replaced by whether a BOND_BONDED callback arrived within 30 s; without block, the request's
     * result is returned.
     */
    public boolean bondDevice(String macAddress, boolean block) {
        boolean isTrue = true;
        if (!bluetoothManagerBase.isBond(macAddress)) {
            bondConditionVariable.close();
            isTrue = bluetoothManagerBase.bondDevice(macAddress);
            if (block) {
                isTrue = bondConditionVariable.block(TIMEOUT);
                bondConditionVariable.close();
            }
        }
        return isTrue;
    }

    /**
     * Mirror of bondDevice: only a bonded address triggers a request, and a blocking call waits up
     * to 30 s for a BOND_NONE callback.
     */
    public boolean disBondDevice(String macAddress, boolean block) {
        boolean isTrue = true;
        if (bluetoothManagerBase.isBond(macAddress)) {
            disBondConditionVariable.close();
            isTrue = bluetoothManagerBase.disBondDevice(macAddress);
            if (block) {
                isTrue = disBondConditionVariable.block(TIMEOUT);
                disBondConditionVariable.close();
            }
        }
        return isTrue;
    }

    public boolean isBond(String macAddress) {
        return bluetoothManagerBase.isBond(macAddress);
    }

    public int getBondState(BluetoothDevice bluetoothDevice) {
        return bluetoothManagerBase.getBondState(bluetoothDevice);
    }

    /**
     * Resolves the address to a device through the manager, then uses the device overload.
     */
    public int getBondState(String macAddress) {
        BluetoothDevice bluetoothDevice = bluetoothManagerBase.getRemoteDevice(macAddress);
        return getBondState(bluetoothDevice);
    }

    public BluetoothDevice getRemoteDevice(String macAddress) {
        return bluetoothManagerBase.getRemoteDevice(macAddress);
    }

    public BluetoothSocket connectBluetooth(String macAddress) {
        return bluetoothManagerBase.connectBluetooth(macAddress);
    }

    public BluetoothSocket createRfcommSocketToServiceRecord(String macAddress, int sleep) {
        BluetoothDevice bluetoothDevice = bluetoothManagerBase.getRemoteDevice(macAddress);
        // Both secure and insecure service-record sockets use the manager's shared MY_UUID; sleep
        // is passed through unchanged.
        return bluetoothManagerBase.createRfcommSocketToServiceRecord(bluetoothDevice, BluetoothManagerBase.MY_UUID, sleep);
    }

    public BluetoothSocket createInsecureRfcommSocketToServiceRecord(String macAddress, int sleep) {
        BluetoothDevice bluetoothDevice = bluetoothManagerBase.getRemoteDevice(macAddress);
        return bluetoothManagerBase.createInsecureRfcommSocketToServiceRecord(bluetoothDevice, BluetoothManagerBase.MY_UUID, sleep);
    }

    public BluetoothSocket createInsecureRfcommSocket(String macAddress, int channel, int sleep) {
        BluetoothDevice bluetoothDevice = bluetoothManagerBase.getRemoteDevice(macAddress);
        return bluetoothManagerBase.createInsecureRfcommSocket(bluetoothDevice, channel, sleep);
    }

    public void initConnectBlockTimeout() {
        bluetoothManagerBase.initConnectBlockTimeout();
    }

    //connect blocking time out
    public int getConnectBlocTimeout() {
        return bluetoothManagerBase.getConnectBlocTimeout();
    }

    public boolean closeBluetoothSocket(BluetoothSocket bluetoothSocket) {
        return bluetoothManagerBase.closeBluetoothSocket(bluetoothSocket);
    }

    public boolean closeBluetoothSocket(BluetoothSocket bluetoothSocket, boolean checkAclDisconnected) {
        return bluetoothManagerBase.closeBluetoothSocket(bluetoothSocket,checkAclDisconnected);
    }

    public boolean closeBluetoothServerSocket(BluetoothServerSocket bluetoothServerSocket) {
        return bluetoothManagerBase.closeBluetoothServerSocket(bluetoothServerSocket);
    }

    public BluetoothServerSocket createBluetoothServerSocket() {
        return bluetoothManagerBase.createBluetoothServerSocket();
    }

    public boolean getAclDisConnectState() {
        return bluetoothManagerBase.getAclDisConnectState();
    }

    /**
     * Returned by getCurrentConnectType to report which socket-creation method the manager last
     * used.
     */
    public enum CONNECT_TYPE {
        CONNECT_TYPE_CREATE_INSECURE_RF_COMM_SOCKET_TO_SERVICE_RECORD,
        CONNECT_TYPE_CREATE_INSECURE_RF_COMM_SOCKET,
        CONNECT_TYPE_CREATE_RF_COMM_SOCKET_TO_SERVICE_RECORD,
        CONNECT_TYPE_CREATE_RF_COMM_SOCKET
    }

    public CONNECT_TYPE getCurrentConnectType() {
        return bluetoothManagerBase.getCurrentConnectType();
    }

    public BluetoothSocket listenBluetooth(BluetoothServerSocket bluetoothServerSocket) {
        return bluetoothManagerBase.listenBluetooth(bluetoothServerSocket);
    }

    public boolean send(BluetoothSocket bluetoothSocket, byte[] sendMsg) {
        return bluetoothManagerBase.sendMsg(bluetoothSocket, sendMsg);
    }

    public int read(BluetoothSocket bluetoothSocket, byte[] receiveMsg, int timeout) {
        return bluetoothManagerBase.readMsg(bluetoothSocket, receiveMsg, timeout);
    }

    //read block
    public int read(BluetoothSocket bluetoothSocket, byte[] receiveMsg) {
        return bluetoothManagerBase.readMsg(bluetoothSocket, receiveMsg);
    }

    //read block
    public int read(BluetoothSocket bluetoothSocket, byte[] receiveMsg, int len, int timeout) {
        return bluetoothManagerBase.readMsg(bluetoothSocket, receiveMsg, len, timeout);
    }

    public void setScanMode(int scanMode, int time) {
        bluetoothManagerBase.setScanMode(scanMode, time);
    }

    public boolean isAutoSetPin() {
        return bluetoothManagerBase.isAutoSetPin();
    }

    public void enableAutoSetPin(boolean enable) {
        bluetoothManagerBase.enableAutoSetPin(enable);
    }

    public int available(BluetoothSocket bluetoothSocket) {
        return bluetoothManagerBase.available(bluetoothSocket);
    }

    public void setPinCode(String pinCode) {
        bluetoothManagerBase.setPinCode(pinCode);
    }

    public String getLandiPin(String name) {
        // Always passes 0 as the manager's second argument.
        return bluetoothManagerBase.getLandiPin(name, 0);
    }

    /**
     * Echo check: connects, sends msg, then reads up to msg.length bytes within 10 s and compares
     * them with what was sent. The return value reflects only whether connect and send succeeded;
     * the comparison result is only logged. The socket is closed on every path after a successful
     * connect.
     */
    public boolean test(String macAddress, byte[] msg) {
        int lenData = msg.length;
        // Sized to the sent message, so only an echo of exactly the same length is compared.
        byte[] readMsg = new byte[lenData];
        long t1 = System.currentTimeMillis();
        BluetoothSocket bluetoothSocket = connectBluetooth(macAddress);
        long t2 = System.currentTimeMillis();

        if (bluetoothSocket != null) {
            Log.i(TAG, "connect Time = " + (t2 - t1));
            boolean isTrue = send(bluetoothSocket, msg);
            if (isTrue) {
                int len = read(bluetoothSocket, readMsg, lenData, 10000);

                if (len == lenData) {
                    isTrue = FileCfg.cmpBuf(msg, readMsg);
                    if (isTrue) {
                        Log.i(TAG, "cmpBuf success");
                    }
                }
                closeBluetoothSocket(bluetoothSocket);
                return true;
            }
            closeBluetoothSocket(bluetoothSocket);
        }
        return false;
    }

    /**
     * An inner, non-static class, so its callbacks can write the enclosing Bluetooth's state and
     * open its condition variables.
     */
    class BluetoothManager extends BluetoothManagerBase {
        public BluetoothManager(Context context) {
            super(context);
        }

        @Override
        public void bluetoothTurningOn() {
            bluetoothAdapterState = BluetoothAdapter.STATE_TURNING_ON;
        }

        @Override
        public void bluetoothTurnOn() {
            // The state is written before open() so a woken bluetoothEnable reads the new value.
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
        public void bondStateChange(BOND_STATE bond_state) {
            // Only the final bond states wake a waiter: BOND_BONDED releases bondDevice and
            // BOND_NONE releases disBondDevice; any other state opens nothing.
            if (bond_state == BOND_STATE.BOND_BONDED) {
                bondConditionVariable.open();
            }
            if (bond_state == BOND_STATE.BOND_NONE) {
                disBondConditionVariable.open();
            }
        }

        @Override
        public void discoveryOneDevice(BluetoothDevice bluetoothDevice) {

        }

        @Override
        public void startDiscovery() {
            isStartScan = true; //start
            isStopScan = false; //stop
        }

        @Override
        public void completeDiscovery() {
            // isStartScan is left true here; it is cleared only by the next scanBluetoothDevices
            // call.
            isStopScan = true; //stop
        }
    }

}
