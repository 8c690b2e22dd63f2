/*
 * Holds the default adapter and a context. Without system permission it also holds a ServiceDo,
 * through which the scan-mode and pairing-confirmation calls are made. The scan lists, the
 * automatic PIN replies and the ACL link flag change only from the receiver's broadcasts, so
 * callers register it before scanning, pairing or waiting for a link to drop. connectBluetooth
 * tries three socket kinds through the create methods, each of which records its connect type
 * before handing the socket to connectSocket. connectSocket raises a wait before every later try
 * after a timed-out or busy failure. Sending, available and the three readMsg variants work on any
 * connected socket, client or server side.
 */
package com.test.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.test.aidl_do.ServiceDo;
import com.test.config.AndComLib;
import com.test.poslog.Log;
import com.test.sleeper.Sleeper;
import com.test.typetrans.TypeTrans;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Wraps the classic Bluetooth adapter: state, discovery, bonding with an automatic PIN, RFCOMM
 * client and server sockets. Its receiver routes adapter, bond and discovery broadcasts to the
 * abstract methods that subclasses implement.
 */
public abstract class BluetoothManagerBase {
    /**
     * Serial port profile (SPP) service record, used by both the client and the server socket.
     */
    public static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Service name registered with MY_UUID when the server socket is created.
     */
    private static final String BLUETOOTH = "Bluetooth"; // 蓝牙服务名称
    private static final String TAG = "test_tag_andcomlib_bluetooth";
    /**
     * Wait limit in ms (30 s) for the ACL link to drop after a socket is closed.
     */
    private static final int TIMEOUT = 30000;

    /**
     * Fetched once in the constructor; every adapter call in this class goes through it.
     */
    BluetoothAdapter bluetoothAdapter = null; //蓝牙适配器实例
    Context context;
    /**
     * Created only when the constructor finds no system permission; the privileged methods check
     * the permission again before using it.
     */
    ServiceDo serviceDo;
    /**
     * Non-null exactly while registered, which makes repeated register or unregister calls do
     * nothing.
     */
    private BluetoothReceiver mReceiver = null;

    //扫描到的设备，每个地址一次
    private final ArrayList<Map<String, String>> scanDeviceList = new ArrayList<Map<String, String>>();
    /**
     * Kept parallel to scanDeviceList: addBluetoothDevice appends to both together, so the same
     * index is the same device. Both lists are returned as they are, so callers see later
     * broadcasts add to them.
     */
    private final List<BluetoothDevice> scanDevices = new ArrayList<BluetoothDevice>();

    /**
     * Sent for PIN pairing requests, and returned by getLandiPin when the name is too short.
     */
    private String pinCode = "0000";
    /**
     * Off by default, so pairing requests are left to the system until enableAutoSetPin(true).
     */
    private boolean isAutoSetPin = false;

    // 超时或忙时，下次连接前等待
    private long timeSet = 0;
    /**
     * Set by each create method before it connects, so after connectBluetooth it names the last
     * kind tried, whether or not that try connected.
     */
    private Bluetooth.CONNECT_TYPE currentConnectType;
    // No link until an ACL_CONNECTED broadcast says otherwise.
    private volatile boolean isAclDisconnected = true;

    public BluetoothManagerBase(Context context) {
        this.context = context;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // serviceDo is created only here, so the privileged methods can use it only when
        // isSystemPermission reports false both now and at call time.
        if (!AndComLib.isSystemPermission()) {
            // Without system permission the privileged calls go through the companion service.
            serviceDo = ServiceDo.getInstance(context);
        }
    }

    //注册广播
    public void registerBluetoothReceiver() {
        if (mReceiver == null) {
            Log.i(TAG, "registerBluetoothReceiver...");
            mReceiver = new BluetoothReceiver();
            IntentFilter filter = new IntentFilter();
            // High priority lets this receiver get the ordered pairing-request broadcast ahead of
            // lower receivers, which is what allows it to abort that broadcast.
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            // The two ACL actions keep isAclDisconnected current, which closeBluetoothSocket's
            // link wait depends on.
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            context.registerReceiver(mReceiver, filter);
        }
    }

    //注销广播
    public void unregisteredBluetoothReceiver() {
        if (mReceiver != null) {
            Log.i(TAG, "unregisteredBluetoothReceiver...");
            context.unregisterReceiver(mReceiver);
            // Cleared so a later registerBluetoothReceiver registers anew.
            mReceiver = null;
        }
    }

    public int getType(BluetoothDevice bluetoothDevice) {
        return bluetoothDevice.getType();
    }

    public boolean isBluetoothEnable() {
        return bluetoothAdapter.isEnabled();
    }

    /**
     * Only asks the adapter; the final state arrives later through the state broadcast.
     */
    public boolean setBluetoothEnable(boolean enable) {
        if (enable) {
            return bluetoothAdapter.enable();
        }
        return bluetoothAdapter.disable();
    }

    public String getLocalMac() {
        return bluetoothAdapter.getAddress();
    }

    public String getLocalName() {
        return bluetoothAdapter.getName();
    }

    public Set<BluetoothDevice> getBondedDevices() {
        return bluetoothAdapter.getBondedDevices();
    }

    /**
     * Clears the devices of the previous scan; ACTION_FOUND broadcasts fill the lists again.
     */
    public boolean scanBluetoothDevices() {
        Log.i(TAG, "scanBluetoothDevice...");
        // Both lists are cleared even if startDiscovery then returns false, leaving them empty.
        scanDeviceList.clear();
        scanDevices.clear();
        return bluetoothAdapter.startDiscovery();
    }

    public boolean cancelDiscovery() {
        return bluetoothAdapter.cancelDiscovery();
    }

    public boolean isDiscovering() {
        return bluetoothAdapter.isDiscovering();
    }

    /**
     * One map per found device, keyed by Bluetooth.EXTRA_MAC, EXTRA_NAME and EXTRA_RSSI.
     */
    public ArrayList<Map<String, String>> getScanBluetoothDevice() {
        return scanDeviceList;
    }

    public List<BluetoothDevice> getScanBluetoothDevices() {
        return scanDevices;
    }

    /**
     * The duplicate check is a linear search by address, so a device reported twice in one scan
     * keeps its first name and RSSI. A broadcast without RSSI stores "-32768", from the
     * Short.MIN_VALUE default.
     */
    private void addBluetoothDevice(BluetoothDevice device, short rssi) {
        String mac = device.getAddress();
        for (BluetoothDevice scanDevice : scanDevices) {
            if (scanDevice.getAddress().equals(mac)) {
                return;
            }
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put(Bluetooth.EXTRA_MAC, mac);
        map.put(Bluetooth.EXTRA_NAME, device.getName());
        map.put(Bluetooth.EXTRA_RSSI, String.valueOf(rssi));
        scanDevices.add(device);
        scanDeviceList.add(map);
        Log.i(TAG, "add device:" + mac + "$" + device.getName() + "$" + rssi);
    }

    /**
     * Seconds; -1 when the adapter cannot tell. Since API 33 the adapter returns a Duration.
     */
    public int getDiscoverableTimeout() {
        // -1 is kept when the method is missing, throws, or returns neither an Integer nor a
        // Duration.
        int timeout = -1;
        try {
            // Reflection lets one call site reach both the int-returning and the
            // Duration-returning method, which differ only in return type.
            Method getDiscoverableTimeout = bluetoothAdapter.getClass().getMethod("getDiscoverableTimeout");
            Object value = getDiscoverableTimeout.invoke(bluetoothAdapter);
            if (value instanceof Duration) {
                // The long seconds are narrowed to int; a 120 s Duration, for example, gives 120.
                timeout = (int) ((Duration) value).getSeconds();
            } else if (value instanceof Integer) {
                timeout = (Integer) value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeout;
    }

    /**
     * Makes the adapter connectable/discoverable for time seconds. Needs system permission, else
     * the companion service does it. Since API 33 the timeout is set apart from the mode.
     */
    public void setScanMode(int scanMode, int time) {
        if (!AndComLib.isSystemPermission()) {
            // Without system permission the request goes to serviceDo and none of the reflection
            // below runs.
            serviceDo.setScanMode_aidl(scanMode, time);
            return;
        }
        Class<? extends BluetoothAdapter> adapterClass = bluetoothAdapter.getClass();
        try {
            try {
                // Adapters that have setScanMode(int, int) take both values at once. Otherwise the
                // timeout is set first as a Duration, then the one-argument mode; time 120, for
                // example, becomes Duration.ofSeconds(120).
                Method setScanMode = adapterClass.getMethod("setScanMode", int.class, int.class);
                setScanMode.invoke(bluetoothAdapter, scanMode, time);
            } catch (NoSuchMethodException e) {
                adapterClass.getMethod("setDiscoverableTimeout", Duration.class).invoke(bluetoothAdapter, Duration.ofSeconds(time));
                adapterClass.getMethod("setScanMode", int.class).invoke(bluetoothAdapter, scanMode);
            }
        } catch (Exception e) {
            // Any failure, including one in the fallback path, is only printed; the caller gets no
            // signal.
            e.printStackTrace();
        }
    }

    public String getMacAddress(BluetoothDevice bluetoothDevice) {
        return bluetoothDevice.getAddress();
    }

    public String getBluetoothDeviceName(BluetoothDevice bluetoothDevice) {
        return bluetoothDevice.getName();
    }

    public int getBluetoothBondState(BluetoothDevice bluetoothDevice) {
        return bluetoothDevice.getBondState();
    }

    /**
     * BOND_NONE = 10 未绑定, BOND_BONDING = 11 绑定中, BOND_BONDED = 12 绑定并配对
     */
    public int getBondState(BluetoothDevice bluetoothDevice) {
        return bluetoothDevice.getBondState();
    }

    public BluetoothDevice getRemoteDevice(String macAddress) {
        // BluetoothAdapter.getRemoteDevice throws IllegalArgumentException for a malformed
        // address, and every method here that takes a MAC passes that on.
        return bluetoothAdapter.getRemoteDevice(macAddress);
    }

    public boolean isBond(String macAddress) {
        return getBondState(getRemoteDevice(macAddress)) == BluetoothDevice.BOND_BONDED;
    }

    /**
     * True when already bonded or the bond request was accepted; false while a bond is in progress.
     */
    public boolean bondDevice(String macAddress) {
        boolean result = false;
        BluetoothDevice device = getRemoteDevice(macAddress);
        Log.i(TAG, "bondName:" + device.getName() + " ; bondMac:" + device.getAddress());

        int state = getBondState(device);
        if (state == BluetoothDevice.BOND_BONDED) {
            result = true;
        } else if (state == BluetoothDevice.BOND_NONE) {
            result = device.createBond();
        } else {
            Log.i(TAG, "State:" + state);
        }
        Log.i(TAG, "bondDevice:" + result);
        return result;
    }

    /**
     * True when not bonded or the unbond request was accepted.
     */
    public boolean disBondDevice(String macAddress) {
        boolean result;
        BluetoothDevice device = getRemoteDevice(macAddress);
        if (getBondState(device) == BluetoothDevice.BOND_NONE) {
            result = true;
        } else {
            try {
                // removeBond is reached by reflection; a missing method, a failed invoke or a null
                // result all end in the catch and give false.
                Method removeBondMethod = device.getClass().getMethod("removeBond");
                result = (Boolean) removeBondMethod.invoke(device);
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
        }
        Log.i(TAG, "disBondDevice:" + result);
        return result;
    }

    public boolean isAutoSetPin() {
        return isAutoSetPin;
    }

    /**
     * While enabled, the receiver answers pairing requests itself with the PIN of setPinCode.
     */
    public void enableAutoSetPin(boolean enable) {
        isAutoSetPin = enable;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    /**
     * PIN of a vendor pinpad, read off its Bluetooth name: the four characters that end offset
     * characters before the end of the name (offset 0: the last four). A shorter name gives the
     * PIN of setPinCode.
     */
    public String getLandiPin(String name, int offset) {
        // Example: name "PAD12345678" with offset 0 gives "5678"; with offset 2, end is 9 and the
        // result is "3456". A null name, or one shorter than offset + 4, gives pinCode.
        if (name == null || name.length() < offset + 4) {
            return pinCode;
        }
        int end = name.length() - offset;
        return name.substring(end - 4, end);
    }

    /**
     * Called from the receiver with the variant from the broadcast. PIN variants are answered with
     * pinCode as UTF-8 bytes, and the confirmation variants are accepted. Any other variant,
     * including the ERROR default, is only logged.
     */
    private void autoSetPin(BluetoothDevice device, int type) {
        Log.i(TAG, "pairing type = " + type + " ; pin code:" + pinCode);
        try {
            if (type == BluetoothDevice.PAIRING_VARIANT_PIN) {
                device.setPin(pinCode.getBytes(StandardCharsets.UTF_8));
            } else if (type == BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION || type == 3) { // 3: consent
                if (AndComLib.isSystemPermission()) {
                    device.setPairingConfirmation(true);
                } else {
                    serviceDo.setPairingConfirmation_aidl(device.getAddress(), true);
                }
            } else {
                Log.e(TAG, "Incorrect pairing type received");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries, in the order of Bluetooth.CONNECT_TYPE, the insecure SPP record, insecure channel 6
     * and the secure SPP record, until one connects. Each try waits 3 s before connecting.
     */
    public BluetoothSocket connectBluetooth(String macAddress) {
        BluetoothDevice bluetoothDevice = getRemoteDevice(macAddress);
        Log.i(TAG, "bt name:" + bluetoothDevice.getName());
        Log.i(TAG, "bt mac:" + bluetoothDevice.getAddress());

        // Example: after a first call fails with "timed out", timeSet is 3000, so every try of
        // later calls waits 3 s before its own 3 s sleep. The wait stays until
        // initConnectBlockTimeout. null comes back when all three tries fail.
        Sleeper.sleep((int) timeSet);
        BluetoothSocket result = createInsecureRfcommSocketToServiceRecord(bluetoothDevice, MY_UUID, 3000);
        if (result == null) {
            Sleeper.sleep((int) timeSet);
            result = createInsecureRfcommSocket(bluetoothDevice, 6, 3000);
            if (result == null) {
                Sleeper.sleep((int) timeSet);
                result = createRfcommSocketToServiceRecord(bluetoothDevice, MY_UUID, 3000);
            }
        }
        return result;
    }

    /**
     * Creates the socket and connects it after sleep ms; null when either step fails.
     */
    public BluetoothSocket createInsecureRfcommSocketToServiceRecord(BluetoothDevice device, UUID uuid, int sleep) {
        Log.i(TAG, "createInsecureRfcommSocketToServiceRecord...");
        // Recorded before the socket is created, so a creation failure still leaves this type as
        // current.
        currentConnectType = Bluetooth.CONNECT_TYPE.CONNECT_TYPE_CREATE_INSECURE_RF_COMM_SOCKET_TO_SERVICE_RECORD;
        BluetoothSocket socket;
        try {
            socket = device.createInsecureRfcommSocketToServiceRecord(uuid);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return connectSocket(socket, sleep);
    }

    public BluetoothSocket createRfcommSocketToServiceRecord(BluetoothDevice device, UUID uuid, int sleep) {
        Log.i(TAG, "createRfcommSocketToServiceRecord...");
        currentConnectType = Bluetooth.CONNECT_TYPE.CONNECT_TYPE_CREATE_RF_COMM_SOCKET_TO_SERVICE_RECORD;
        BluetoothSocket socket;
        try {
            socket = device.createRfcommSocketToServiceRecord(uuid);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return connectSocket(socket, sleep);
    }

    public BluetoothSocket createInsecureRfcommSocket(BluetoothDevice device, int channel, int sleep) {
        Log.i(TAG, "createInsecureRfcommSocket...");
        currentConnectType = Bluetooth.CONNECT_TYPE.CONNECT_TYPE_CREATE_INSECURE_RF_COMM_SOCKET;
        BluetoothSocket socket;
        try {
            // createInsecureRfcommSocket(int) is reached by reflection; any lookup, invoke or cast
            // failure returns null.
            Method methodToCall = device.getClass().getMethod("createInsecureRfcommSocket", int.class);
            socket = (BluetoothSocket) methodToCall.invoke(device, channel);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return connectSocket(socket, sleep);
    }

    private BluetoothSocket connectSocket(BluetoothSocket socket, int sleep) {
        // 关闭蓝牙适配器搜索
        bluetoothAdapter.cancelDiscovery();
        Sleeper.sleep(sleep);
        Log.i(TAG, "connect...");
        try {
            socket.connect();
            Log.i(TAG, "connect success");
        } catch (IOException e) {
            e.printStackTrace();
            // A failed socket is closed and null is returned, so the caller never holds a
            // half-open socket.
            closeBluetoothSocket(socket);
            socket = null;

            // String.valueOf turns a null message into "null" instead of throwing. Only "timed
            // out" or "busy" raise the wait to 3000 ms; other failures leave it unchanged, and a
            // success never lowers it.
            String connectErrorLog = String.valueOf(e.getMessage());
            if (connectErrorLog.contains("timed out") || connectErrorLog.contains("busy")) {
                timeSet = 3000;
            }
        }
        return socket;
    }

    //connect blocking time out: the wait before each connect, set after a timed-out or busy connect
    public void initConnectBlockTimeout() {
        // The only reset of the pre-connect wait; nothing else lowers it.
        timeSet = 0;
    }

    public int getConnectBlocTimeout() {
        // The only values ever set are 0 and 3000, so the narrowing can't lose anything.
        return (int) timeSet;
    }

    public Bluetooth.CONNECT_TYPE getCurrentConnectType() {
        return currentConnectType;
    }

    public boolean getAclDisConnectState() {
        // True until an ACL_CONNECTED broadcast arrives, and again after any ACL_DISCONNECTED. It
        // tracks any device's link, not only a particular socket's peer.
        return isAclDisconnected;
    }

    public boolean closeBluetoothSocket(BluetoothSocket bluetoothSocket) {
        // A null socket gives false without throwing, so connectSocket can pass any socket here.
        boolean result = true;
        try {
            if (bluetoothSocket != null) {
                bluetoothSocket.close();
            } else {
                result = false;
            }
        } catch (IOException e) {
            result = false;
            e.printStackTrace();
        }
        Log.i(TAG, "closeBluetoothSocket:" + result);
        return result;
    }

    /**
     * With checkAclDisconnected, also waits up to TIMEOUT for the link to drop (ACL_DISCONNECTED,
     * seen only while the receiver is registered); false when it does not.
     */
    public boolean closeBluetoothSocket(BluetoothSocket bluetoothSocket, boolean checkAclDisconnected) {
        boolean result = closeBluetoothSocket(bluetoothSocket);
        // The wait starts only when the close itself succeeded.
        if (result && checkAclDisconnected) {
            long begin = System.currentTimeMillis();
            // Polls every 100 ms; the volatile flag makes the receiver's write visible here. This
            // must not run on the main thread: broadcasts registered without a handler arrive
            // there, so the flag couldn't change and the wait would last the full 30 s.
            while (!isAclDisconnected && System.currentTimeMillis() - begin < TIMEOUT) {
                Sleeper.sleep(100);
            }
            result = isAclDisconnected;
            Log.i(TAG, "acl disconnected:" + result);
        }
        return result;
    }

    public boolean closeBluetoothServerSocket(BluetoothServerSocket server) {
        boolean result = true;
        try {
            // Closing also makes a thread blocked in listenBluetooth's accept return null through
            // its IOException catch.
            server.close();
        } catch (IOException e) {
            result = false;
            e.printStackTrace();
        }
        Log.i(TAG, "closeBluetoothServerSocket:" + result);
        return result;
    }

    /**
     * Insecure server socket on the MY_UUID record; null on failure.
     */
    public BluetoothServerSocket createBluetoothServerSocket() {
        BluetoothServerSocket server = null;
        try {
            server = bluetoothAdapter.listenUsingInsecureRfcommWithServiceRecord(BLUETOOTH, MY_UUID);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return server;
    }

    /**
     * Blocks until a client connects; null when the server socket is closed or fails.
     */
    public BluetoothSocket listenBluetooth(BluetoothServerSocket server) {
        BluetoothSocket socket = null;
        Log.i(TAG, "listenBluetooth...");
        try {
            // No timeout is given, so accept returns only on a connection or an exception.
            socket = server.accept();
            Log.i(TAG, "socket accept success");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return socket;
    }

    public boolean sendMsg(BluetoothSocket socket, byte[] sendMsg) {
        try {
            // The whole array is written before the flush; the hex dump is logged only after both
            // succeed.
            socket.getOutputStream().write(sendMsg);
            socket.getOutputStream().flush();
        } catch (IOException e) {
            e.printStackTrace();
            Log.w(TAG, "sendMsg error.");
            return false;
        }
        Log.i(TAG, "sendMsg success." + TypeTrans.byte2HexString(sendMsg));
        return true;
    }

    /**
     * Waits up to timeout ms for data and reads what has arrived, at most receiveMsg.length bytes.
     * Returns the length read, 0 when nothing came, -1 on a socket error.
     */
    public int readMsg(BluetoothSocket socket, byte[] receiveMsg, int timeout) {
        long begin = System.currentTimeMillis();
        try {
            InputStream input = socket.getInputStream();
            // Returns after the first read that finds data, so a message arriving in pieces may
            // come back in parts. Example: 5 bytes available with a 3-byte buffer reads 3 and
            // leaves 2. A timeout of 0 or less returns 0 at once.
            while (System.currentTimeMillis() - begin < timeout) {
                int available = input.available();
                if (available > 0) {
                    int len = input.read(receiveMsg, 0, Math.min(available, receiveMsg.length));
                    Log.i(TAG, "receive length:" + len);
                    return len;
                }
                Sleeper.sleep(10);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * Blocks until data arrives; -1 when the connection is closed.
     */
    public int readMsg(BluetoothSocket socket, byte[] receiveMsg) {
        try {
            // End of stream and an IOException both give -1.
            return socket.getInputStream().read(receiveMsg);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Reads until maxSize bytes have arrived or timeout ms have passed. Returns the length read,
     * -1 when an error comes before any data.
     */
    public int readMsg(BluetoothSocket socket, byte[] receiveMsg, int maxSize, int timeout) {
        int iLen = 0;
        long l_begin = System.currentTimeMillis();

        Log.i(TAG, "socket read...");
        try {
            InputStream input = socket.getInputStream();
            // Example: maxSize 10, with 4 bytes and then 6 arriving, reads twice and returns 10 as
            // soon as the tenth byte arrives; if only 4 arrive before the timeout, it returns 4.
            // Reads land from index iLen, so receiveMsg must hold maxSize bytes.
            while (System.currentTimeMillis() - l_begin < timeout && iLen < maxSize) {
                int iTempLength = input.available();
                if (iTempLength == 0) {
                    Sleeper.sleep(10);
                    continue;
                }
                // The Math.min cap keeps iLen from ever passing maxSize.
                iTempLength = input.read(receiveMsg, iLen, Math.min(iTempLength, maxSize - iLen));
                if (iTempLength > 0) {
                    iLen += iTempLength;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // After some data has arrived, an IOException returns the count read so far instead of
            // -1.
            if (iLen == 0) {
                iLen = -1;
            }
        }
        Log.i(TAG, "receive length:" + iLen);
        return iLen;
    }

    /**
     * Bytes readable without blocking; -1 on a socket error.
     */
    public int available(BluetoothSocket socket) {
        try {
            return socket.getInputStream().available();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * These callbacks run inside the receiver's synchronized block, so a slow callback delays the
     * handling of the next broadcast.
     */
    public abstract void bluetoothTurningOn();

    public abstract void bluetoothTurnOn();

    public abstract void bluetoothTurningOff();

    public abstract void bluetoothTurnOff();

    /**
     * Called only for the three known bond codes.
     */
    public abstract void bondStateChange(BOND_STATE bond_state);

    /**
     * Called after addBluetoothDevice, even for an address that was already listed and so not
     * added again.
     */
    public abstract void discoveryOneDevice(BluetoothDevice bluetoothDevice);

    public abstract void startDiscovery();

    public abstract void completeDiscovery();

    /**
     * 自定义的广播接收器
     */
    private class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Locks the receiver instance, so broadcasts are handled one at a time.
            synchronized (this) {
                String action = intent.getAction();

                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    // A missing extra yields -1, which matches no case and is ignored.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            Log.i(TAG, "BluetoothAdapter.STATE_OFF");
                            bluetoothTurnOff();
                            break;
                        case BluetoothAdapter.STATE_ON:
                            Log.i(TAG, "BluetoothAdapter.STATE_ON");
                            bluetoothTurnOn();
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Log.i(TAG, "BluetoothAdapter.STATE_TURNING_OFF");
                            bluetoothTurningOff();
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Log.i(TAG, "BluetoothAdapter.STATE_TURNING_ON");
                            bluetoothTurningOn();
                            break;
                    }
                } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                    // With the ERROR default no BOND_STATE matches, so fromBondState returns null
                    // and nothing is reported.
                    int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                    Log.i(TAG, "BOND STATE:" + bondState);
                    BOND_STATE bond_state = BOND_STATE.fromBondState(bondState);
                    if (bond_state != null) {
                        bondStateChange(bond_state);
                    }
                } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        addBluetoothDevice(device, intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE));
                        discoveryOneDevice(device);
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                    Log.i(TAG, "bluetooth scan start");
                    startDiscovery();
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    Log.i(TAG, "bluetooth scan finished");
                    completeDiscovery();
                } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int type = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.ERROR);
                    Log.i(TAG, "receive " + action + " type = " + type);
                    // With auto PIN off, or without a device extra, the broadcast goes on
                    // untouched to other receivers and the system dialog.
                    if (isAutoSetPin && device != null) {
                        autoSetPin(device, type);
                        // Keeps the system pairing dialog away; only an ordered broadcast can be aborted.
                        if (isOrderedBroadcast()) {
                            abortBroadcast();
                        }
                    }
                } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                    // Set by any device's link, not only by the peer of a socket opened here.
                    isAclDisconnected = false;
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                    isAclDisconnected = true;
                }
            }
        }
    }
}
