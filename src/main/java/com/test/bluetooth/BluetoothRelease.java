/*
 * Wraps the device's Bluetooth adapter for a classic RFCOMM link: switching the radio on or off,
 * discovery, bonding, opening client and server sockets, and exchanging raw bytes. Most calls go
 * straight to BluetoothAdapter or BluetoothDevice, and many go through reflection by method name.
 * Callers register the inner BluetoothReceiver before scanning. Its broadcasts fill the
 * found-device lists and keep the adapter-state, bond-state and discovery fields current. Client
 * connects try three socket factories in a fixed order. The last one tried is recorded in
 * currentConnectType, and a timeout or busy failure sets a delay that later attempts wait out
 * first.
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
import android.os.ParcelUuid;

import com.test.aidl_do.ServiceDo;
import com.test.config.AndComLib;
import com.test.poslog.Log;
import com.test.sleeper.Sleeper;
import com.test.typetrans.TypeTrans;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class BluetoothRelease {

	private static final String BLUETOOTH = "BluetoothRelease"; // 蓝牙服务名称
	/**
	 * Used both by connectBluetoothDevice as the client target and by createBluetoothServerSocket
	 * as the advertised service record, so two devices running this class meet on the same record.
	 */
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); // 蓝牙UUID
	/**
	 * Same action string as BluetoothDevice.ACTION_PAIRING_REQUEST; the receiver's filter
	 * registers the SDK constant and the handler compares against this copy.
	 */
	private static final String PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST"; // 蓝牙配对请求
	private static final String GET_UUID = "android.bluetooth.device.action.UUID"; // 蓝牙uuid

	private static final String TAG = "test_tag_andcomlib_bluetooth";
	/**
	 * Upper bound in milliseconds for bluetoothEnable's wait; with the 500 ms poll step that is
	 * roughly 60 state checks before it gives up.
	 */
	private final int TIMEOUT = 30000;

	// create rf comm socket
	public static final int CONNECT_TYPE_CREATE_RF_COMM_SOCKET = 1;
	// create insecure rf comm socket
	public static final int CONNECT_TYPE_CREATE_INSECURE_RF_COMM_SOCKET = 2;
	// create rf comm socket to service record
	public static final int CONNECT_TYPE_CREATE_RF_COMM_SOCKET_TO_SERVICE_RECORD = 3;
	// create insecure rf comm socket to service record
	public static final int CONNECT_TYPE_CREATE_INSECURE_RF_COMM_SOCKET_TO_SERVICE_RECORD = 4;

	/**
	 * Kept in step with bluetoothList: addBluetoothDevice appends to both together and
	 * scanBluetoothDevices clears both, so index i in one describes the same device as index i in
	 * the other.
	 */
	List<BluetoothDevice> bluetoothDeviceList = new ArrayList<BluetoothDevice>();

	// 本地蓝牙状态
	int bluetoothAdapterState = -1;
	/**
	 * Shared by two writers: the receiver stores the bond state from any device's bond broadcast,
	 * and getExtBondState overwrites it for the requested MAC.
	 */
	int extBondState;
	ParcelUuid[] myUUID;
	/**
	 * Port used by the second connect attempt when it lies in 1..30; anything else, including the
	 * default 0, makes that attempt use port 6.
	 */
	int channel;
	ServiceDo serviceDo;
	/**
	 * Milliseconds slept before each connect attempt; starts at 0 and becomes 3000 after an
	 * insecure or plain-channel connect fails with a timed out or busy message, and nothing in
	 * this class sets it back.
	 */
	long timeSet = 0;
	/**
	 * Message of the last failed connect from the insecure service-record, plain-channel and
	 * insecure-channel paths; the secure service-record path does not write it.
	 */
	String connectErrorLog;
	String pinCode = "0000";

	/**
	 * Holds one of the CONNECT_TYPE constants, set at the start of each socket factory, before the
	 * reflective call, so it names the last method tried even when that try failed.
	 */
	int currentConnectType = 0;

	/**
	 * 注释：蓝牙适配器
	 **/
	private BluetoothAdapter bluetoothAdapter = null;

	/**
	 * 注释：本地设备获得远程设备信息
	 **/
	private ArrayList<String> bluetoothList = new ArrayList<String>();

	private BluetoothReceiver mReceiver = null;

	private boolean isExitServer = false;

	private Context context;

	/**
	 * Tracks discovery only through the DISCOVERY_STARTED and DISCOVERY_FINISHED broadcasts, so it
	 * changes only while the receiver is registered; isDiscovering asks the adapter directly
	 * instead.
	 */
	private boolean isDiscovery = false;

	/**
	 * Controls getPinFromName: when true, the pairing PIN comes from the last four characters of
	 * the device name rather than the default.
	 */
	private boolean isMobilePay = false;

	private List<String> errorList = new ArrayList<String>();

	private void addErrorLog() {

	}

	/**
	 * Takes the default adapter first, because every other method dereferences bluetoothAdapter;
	 * on hardware with no Bluetooth it is null and later calls throw.
	 */
	public BluetoothRelease(Context context) {
		this.context = context;
		// 取得蓝牙默认适配器
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// ServiceDo is obtained only when the library runs without system permission.
		if (!AndComLib.isSystemPermission()) {
			// 启动service
			serviceDo = ServiceDo.getInstance(context);

		}

		// Seeds bluetoothAdapterState from the live adapter, so getBluetoothAdapterState is
		// meaningful before any state broadcast arrives.
		bluetoothStateInit();
	}

	/**
	 * Turns a PIN into UTF-8 bytes for setPin, returning null when the pin is null or unusable.
	 * For example, "0000" gives 4 bytes.
	 */
	public static byte[] convertPinToBytes(String pin) {
		if (pin == null) {
			return null;
		}
		byte[] pinBytes;
		try {
			pinBytes = pin.getBytes("UTF-8");
		} catch (UnsupportedEncodingException uee) {
			Log.e(TAG, "UTF-8 not supported?!?"); // this should not happen
			return null;
		}
		// A PIN must be 1 to 16 bytes; an empty string or a 17-character ASCII string returns
		// null, and autoSetPin then skips setPin.
		if (pinBytes.length <= 0 || pinBytes.length > 16) {
			return null;
		}
		return pinBytes;
	}

	/**
	 * Looks up createInsecureRfcommSocket(int) on cl and invokes it on device, so cl must be
	 * BluetoothDevice or a class device is an instance of; reflection failures propagate to the
	 * caller. The socket is returned unconnected.
	 */
	public static BluetoothSocket createInsecureRfcommSocket(Class<?> cl, BluetoothDevice device, int channel) throws Exception {
		Method methodToCall = cl.getMethod("createInsecureRfcommSocket", new Class[] { int.class });
		BluetoothSocket returnValue = (BluetoothSocket) methodToCall.invoke(device, channel);
		Log.e("createInsecureRfcommSocket returnValue", "" + returnValue);

		return returnValue;
	}

	public static BluetoothSocket createInsecureRfcommSocket11(Class<?> cl, BluetoothDevice device, int channel)
			throws Exception {
		Method methodToCall = cl.getMethod("createInsecureRfcommSocket", new Class[] { int.class });
		BluetoothSocket returnValue = (BluetoothSocket) methodToCall.invoke(device, channel);
		Log.e("createInsecureRfcommSocket returnValue", "" + returnValue);

		return returnValue;
	}

	public int getCurrentConnectType() {
		return currentConnectType;
	}

	public boolean getMobilePay() {
		return isMobilePay;
	}

	public void setMobilePay(boolean isMobilePay) {
		Log.i(TAG, "setMobilePay:" + isMobilePay);
		this.isMobilePay = isMobilePay;
	}

	/**
	 * 方法名 : registerBluetoothReceiver
	 * <p>
	 * 功能描述: 注册蓝牙扫描Receiver
	 * </p>
	 */
	public void registerBluetoothReceiver() {
		// The null check makes repeat calls harmless: only one receiver is ever registered per
		// instance, and unregisteredBluetoothReceiver resets the field so registration can happen
		// again.
		if (mReceiver == null) {
			Log.i(TAG, "registerBluetoothLeReceiver...");
			mReceiver = new BluetoothReceiver();
			IntentFilter filter = new IntentFilter();
			// Highest allowed priority, so this receiver is ordered ahead of normal ones for
			// ordered broadcasts such as the pairing request.
			filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			filter.addAction(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
			filter.addAction(BluetoothDevice.ACTION_UUID);
			// From here on, broadcasts update this object's fields from the receiver; scan results
			// are collected only between this call and unregisteredBluetoothReceiver.
			context.registerReceiver(mReceiver, filter);
		}
	}

	/**
	 * 方法名 : unregisteredBluetoothReceiver
	 * <p>
	 * 功能描述: 注销蓝牙扫描Receiver
	 * </p>
	 */
	public void unregisteredBluetoothReceiver() {
		// Guarding on the field avoids calling unregisterReceiver twice, which would throw
		// IllegalArgumentException for a receiver that is no longer registered.
		if (mReceiver != null) {
			Log.i(TAG, "unregisteredBluetoothLeReceiver...");
			context.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	/**
	 * 
	 * @Title: getBluetoothAdapter
	 * @Description: 取得蓝牙适配器
	 * @return BluetoothAdapter
	 */
	public BluetoothAdapter getBluetoothAdapter() {
		return bluetoothAdapter;
	}

	/**
	 * 方法名 : bluetoothStateInit
	 * <p>
	 * 功能描述: 根据蓝牙是否打开初始化蓝牙状态
	 * </p>
	 */
	private void bluetoothStateInit() {
		// 判断蓝牙是否打开
		if (isBluetoothEnable()) {
			bluetoothAdapterState = BluetoothAdapter.STATE_ON;
		} else {
			bluetoothAdapterState = BluetoothAdapter.STATE_OFF;
		}
	}

	/**
	 * Shares the extBondState field with the receiver, so the field afterwards holds this MAC's
	 * answer until the next bond broadcast.
	 */
	public int getExtBondState(String mac) {
		// Read from the requested device on each call, not kept from an earlier call or another
		// device's bond broadcast.
		if (isBond(mac)) {
			extBondState = BluetoothDevice.BOND_BONDED;
		} else {
			extBondState = BluetoothDevice.BOND_NONE;
		}
		return extBondState;
	}

	/**
	 * 
	 * @Title: isBluetoothEnable
	 * @Description: 判断本地蓝牙是否开启
	 * @return boolean
	 */
	public boolean isBluetoothEnable() {

		return bluetoothAdapter.isEnabled();
	}

	/**
	 * 方法名 : getLocalMac
	 * <p>
	 * 功能描述: 获得本地蓝牙Mac
	 * </p>
	 * 
	 * @return String
	 */
	public String getLocalMac() {
		return bluetoothAdapter.getAddress();
	}

	/**
	 * 方法名 : getLocalName
	 * <p>
	 * 功能描述: 获得本地蓝牙名称
	 * </p>
	 * 
	 * @return String
	 */
	public String getLocalName() {

		return bluetoothAdapter.getName();
	}

	/**
	 * 
	 * @Title: bluetoothEnable
	 * @Description: 设置本地蓝牙开关
	 * @param enable
	 * @return boolean
	 */
	public boolean bluetoothEnable(boolean enable) {
		// Starts true so that asking for the state the adapter is already in succeeds without
		// calling enable or disable.
		boolean result = true;

		boolean isOpen = isBluetoothEnable();
		// Only a real change is requested; enable() and disable() return as soon as the request is
		// accepted, so success is confirmed by polling below.
		if (enable != isOpen) {
			if (enable) {
				result = bluetoothAdapter.enable();
			} else {
				result = bluetoothAdapter.disable();
			}

			// A refused request skips the wait and returns false straight away.
			if (result) {
				long lBegin = System.currentTimeMillis();
				result = false;
				// Polls every 500 ms until isEnabled matches the request or TIMEOUT passes; for
				// example, a radio that turns on after 1.2 s is seen on the fourth check, while
				// one that never changes returns false after about 30 s.
				while (System.currentTimeMillis() - lBegin < TIMEOUT) {
					if (isBluetoothEnable() == enable) {
						result = true;
						break;
					}

					Sleeper.sleep(500);
				}
			}
		}

		return result;
	}

	public int getBluetoothAdapterState() {
		return bluetoothAdapterState;
	}

	/**
	 * 
	 * @Title: scanBluetoothDevices
	 * @Description: 扫描周围蓝牙设备
	 * @return boolean
	 */
	public boolean scanBluetoothDevices() {
		Log.i(TAG, "scanBluetoothDevice...");

		// Both lists are cleared before discovery starts, so the ACTION_FOUND results that follow
		// describe only this scan.
		bluetoothList.clear();
		bluetoothDeviceList.clear();

		return bluetoothAdapter.startDiscovery();
	}

	/**
	 * 方法名 : addBluetoothDevice
	 * <p>
	 * 功能描述: add blue device
	 * </p>
	 * 
	 * @param device
	 */
	private void addBluetoothDevice(BluetoothDevice device) {
		// Adds a found device once per scan, using the MAC and name joined by "$" as the key;
		// called on the receiver for each ACTION_FOUND.
		boolean isAdd = false;

		int size = bluetoothList.size();

		// For example, "00:11:22:33:44:55$Reader". A device whose name is not yet known gives
		// "...$null", so the same MAC can appear again later with its name filled in.
		String deviceInfo = device.getAddress() + "$" + device.getName();

		if (size == 0) {
			isAdd = true;
		} else {
			// isAdd becomes true after each non-matching entry and false with a break on a match,
			// so it ends true only if no stored key equals deviceInfo.
			for (String aBluetoothList : bluetoothList) {
				if (deviceInfo.equals(aBluetoothList)) {
					isAdd = false;
					break;
				}
				isAdd = true;
			}
		}

		if (isAdd) {
			Log.i(TAG, deviceInfo);

			bluetoothDeviceList.add(device);

			bluetoothList.add(deviceInfo);
		}
	}

	/**
	 * 
	 * @Title: cancelDiscovery
	 * @Description: 取消对周边蓝牙设备扫描
	 * @return boolean
	 */
	public boolean cancelDiscovery() {
		return bluetoothAdapter.cancelDiscovery();
	}

	public boolean isDiscovering() {
		return bluetoothAdapter.isDiscovering();
	}

	/**
	 * Value comes from the discovery broadcasts, not from the adapter, and stays false if the
	 * receiver was never registered.
	 */
	public boolean getIsDiscovery() {
		return isDiscovery;
	}

	/**
	 * Returns the field itself, so the caller sees later additions from the receiver and the clear
	 * done by the next scanBluetoothDevices.
	 */
	public ArrayList<String> getScanBluetoothDevice() {
		return bluetoothList;
	}

	public List<BluetoothDevice> getScanBluetoothDevices() {
		return bluetoothDeviceList;
	}

	public void displayBlueDevice() {
		Log.i(TAG, "device size: " + bluetoothList.size());

		for (String aBluetoothList : bluetoothList) {
			Log.i(TAG, "device:" + aBluetoothList);
		}
	}

	/**
	 * Reads the adapter's discoverable timeout through reflection; -1 is returned when the lookup
	 * or the call fails.
	 */
	public int getDiscoverableTimeout() {
		Object bluetoothAdapterObject = bluetoothAdapter;
		Class<?>[] argClasses = null;
		Object[] argObject = null;
		Integer timeout = -1;

		try {

			Method getDiscoverableTimeout = bluetoothAdapterObject.getClass()
					.getMethod("getDiscoverableTimeout", argClasses);
			timeout = (Integer) getDiscoverableTimeout.invoke(bluetoothAdapterObject, argObject);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return timeout;
	}

	/**
	 * Fire-and-forget reflective setter: failures are only printed, so callers cannot tell whether
	 * the timeout was applied.
	 */
	public void setDiscoverableTimeout(int timeout) {
		Object bluetoothAdapterObject = bluetoothAdapter;
		Class<?>[] argClasses = new Class<?>[1];
		argClasses[0] = int.class;

		Log.i(TAG, "setDiscoverableTimeout:" + timeout);

		try {

			Method setDiscoverableTimeout = bluetoothAdapterObject.getClass().getMethod("setDiscoverableTimeout",
					argClasses);
			setDiscoverableTimeout.invoke(bluetoothAdapterObject, timeout);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing unless the library has system permission; there is no return value, so callers
	 * must check getScanMode to see the effect.
	 */
	public void setScanMode(int mode, int timeout) {
		if (AndComLib.isSystemPermission()) {

			setScanMode_system(mode, timeout);

		}

	}

	// 系统权限设置可配对模式
	private void setScanMode_system(int mode, int timeout) {
		Class<? extends BluetoothAdapter> adapterClass = bluetoothAdapter.getClass();
		Class<?>[] argClasses = new Class<?>[2];
		argClasses[0] = int.class;
		argClasses[1] = int.class;

		try {
			Method setScanMode = adapterClass.getMethod("setScanMode", argClasses);

			setScanMode.invoke(bluetoothAdapter, mode, timeout);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @Title: getScanMode
	 * @Description: 获得蓝牙可配对情况
	 * @return int
	 */
	public int getScanMode() {
		return bluetoothAdapter.getScanMode();
	}

	/**
	 * 获得远程设备的Mac
	 * 
	 * @param device
	 *            远程设备
	 * @return 返回蓝牙Mac
	 */
	public String getMacAddress(BluetoothDevice device) {
		return device.getAddress();
	}

	/**
	 * 获得远程设备的名称
	 * 
	 * @param device
	 *            远程设备
	 * @return 返回蓝牙名称
	 */
	public String getBluetoothDeviceName(BluetoothDevice device) {
		return device.getName();
	}

	/**
	 * 获得远程设备的绑定状态
	 * 
	 * @param device
	 *            蓝牙设备
	 * @return 返回蓝牙绑定状态
	 */
	public int getBluetoothBondState(BluetoothDevice device) {
		return device.getBondState();
	}

	/**
	 * 
	 * @param mac
	 * @return device
	 */
	private BluetoothDevice getRemoteDevice(String mac) {
		return bluetoothAdapter.getRemoteDevice(mac);
	}

	/**
	 * 
	 * @Title: bondDevice
	 * @Description: 绑定远程蓝牙设备
	 * @param macAddress
	 *            绑定蓝牙的Mac
	 * @return true 绑定过或者绑定成功，false没有配对或者绑定失败
	 */
	public boolean bondDevice(String macAddress) {
		BluetoothDevice device = getRemoteDevice(macAddress);

		return bondDevice(device);
	}

	/**
	 * Without mobile pay, or with a name shorter than four characters, the default "0000" is
	 * returned. With mobile pay, a name of "POS-1234" gives "1234".
	 */
	public String getPinFromName(String name) {
		String ret = "0000";
		if (name == null) {
			return ret;
		}

		int len = name.length();
		if (isMobilePay) {
			if ((len != 0) && (len >= 4)) {
				ret = name.substring(len - 4, len);
				Log.i(TAG, "pin code:" + ret);
			}

		}

		return ret;
	}

	public void setPinCode(String pincode) {
		pinCode = pincode;
	}


	/**
	 * 
	 * @Title: bondDevice
	 * @Description: 绑定远程蓝牙设备
	 * @param device
	 *            绑定蓝牙设备
	 * @return true 绑定过或者绑定成功，false没有配对或者绑定失败
	 */
	public boolean bondDevice(BluetoothDevice device) {
		// Has a side effect on pinCode before bonding, so a later pairing step can use the PIN
		// derived from this device's name.
		boolean result = false;

		Log.i(TAG, "bondName:" + device.getName() + " ; bondMac:" + device.getAddress());

		pinCode = getPinFromName(device.getName());

		// Bond state is read again for each branch. A device already bonded returns true with no
		// bond request; one in BOND_NONE gets createBond.
		if (getBondState(device) == BluetoothDevice.BOND_BONDED) {
			result = true;
		} else if (getBondState(device) == BluetoothDevice.BOND_NONE) {
			try {
				result = createBond(device);
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}

		} else {
			// Reached for BOND_BONDING or any other state: nothing is requested and the method
			// returns false.
			Log.i(TAG, "State:" + getBondState(device));
		}

		Log.i(TAG, "bondDevice:" + result);
		return result;
	}

	/**
	 * 
	 * @Title: disBondDevice
	 * @Description: 解除绑定远程蓝牙设备
	 * @param macAddress
	 *            解除绑定蓝牙的Mac
	 * @return true 解除绑定或者没有绑定，false解除绑定失败
	 */
	public boolean disBondDevice(String macAddress) {
		BluetoothDevice bluetoothDevice = getRemoteDevice(macAddress);

		return disBondDevice(bluetoothDevice);
	}

	/**
	 * 
	 * @Title: disBondDevice
	 * @Description: 解除绑定远程蓝牙设备
	 * @param device
	 *            解除绑定蓝牙设备
	 * @return true 解除绑定或者没有绑定，false解除绑定失败
	 */
	public boolean disBondDevice(BluetoothDevice device) {
		// A device that is not bonded counts as success; any other state, including BOND_BONDING,
		// goes to removeBond.
		boolean result;
		// 判断是否绑定
		if (getBondState(device) == BluetoothDevice.BOND_NONE) {
			result = true;
		} else {
			try {
				result = removeBond(device);
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}

		}

		Log.i(TAG, "disBondDevice:" + result);
		return result;
	}

	/**
	 * 
	 * @Title: createBond
	 * @Description: 绑定远程蓝牙设备
	 * @param device
	 *            绑定蓝牙设备
	 * @return true 绑定成功，false绑定失败
	 * @throws Exception
	 */
	private boolean createBond(BluetoothDevice device) throws Exception {
		// The Boolean from createBond only says the request was started; the actual result arrives
		// later as ACTION_BOND_STATE_CHANGED, which the receiver writes into extBondState.
		Method createBondMethod = device.getClass().getMethod("createBond");
		return (Boolean) createBondMethod.invoke(device);
	}

	/**
	 * 
	 * @Title: getServiceChannel
	 * @Description: 获取服务通道
	 * @param device
	 *            蓝牙设备
	 * @return 服务通道号
	 * @throws Exception
	 */
	private int getServiceChannel(BluetoothDevice device, ParcelUuid parcelUuid) throws Exception {
		// Reflection failures and the unboxing of the returned Integer both propagate to the
		// caller.
		Method getServiceChannelMethod = device.getClass().getMethod("getServiceChannel", ParcelUuid.class);
		return (Integer) getServiceChannelMethod.invoke(device, parcelUuid);
	}

	/**
	 * 
	 * @Title: removeBond
	 * @Description: 解除绑定远程蓝牙设备
	 * @param device
	 *            解除绑定蓝牙设备
	 * @return true 解除绑定，false取消绑定失败
	 */
	private boolean removeBond(BluetoothDevice device) throws Exception {
		Method removeBondMethod = device.getClass().getMethod("removeBond");
		return (Boolean) removeBondMethod.invoke(device);
	}

	/**
	 * 
	 * @Title: setPin
	 * @Description: 设置蓝牙配对Pin
	 * @param mac
	 *            设备mac
	 * @param pin
	 *            配对Pin
	 * @return true 调用成功，false调用失败
	 */
	private boolean setPin(String mac, byte[] pin) throws Exception {
		return setPin_system(mac, pin);
	}

	// 系统权限设置配对Pin
	private boolean setPin_system(String mac, byte[] pin) throws Exception {
		boolean result = false;
		BluetoothDevice device = getRemoteDevice(mac);
		try {
			// getDeclaredMethod finds only methods declared on the runtime class itself, not
			// inherited ones; a failed lookup is caught and reported as false.
			Method setPinMethod = device.getClass().getDeclaredMethod("setPin", byte[].class);
			result = (Boolean) setPinMethod.invoke(device, new Object[] { pin });
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}

		Log.i(TAG, "setPin:" + result);

		return result;
	}

	/**
	 * 
	 * @Title: setPasskey
	 * @Description: 设置蓝牙Passkey
	 * @param mac
	 *            设备mac
	 * @param passkey
	 *            Passkey
	 * @return true 调用成功，false调用失败
	 */
	private boolean setPasskey(String mac, int passkey) throws Exception {
		boolean result = false;
		BluetoothDevice device = getRemoteDevice(mac);
		try {
			Method setPasskeyMethod = device.getClass().getDeclaredMethod("setPasskey", int.class);
			result = (Boolean) setPasskeyMethod.invoke(device, passkey);
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}

		Log.i(TAG, "setPasskey:" + result);

		return result;
	}

	/**
	 * 
	 * @Title: setPairingConfirmation
	 * @Description: 设置蓝牙PairingConfirmation
	 * @param mac
	 *            设备mac
	 * @param confirm
	 *            true:确认配对,false:取消配对
	 * @return true 调用成功，false调用失败
	 */
	private boolean setPairingConfirmation(String mac, boolean confirm) throws Exception {
		boolean result = false;

		BluetoothDevice device = getRemoteDevice(mac);
		try {
			Method setPairingConfirmationMethod = device.getClass().getDeclaredMethod("setPairingConfirmation", boolean.class);
			result = (Boolean) setPairingConfirmationMethod.invoke(device, confirm);
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}

		Log.i(TAG, "setPairingConfirmation:" + result);

		return result;
	}

	/**
	 * 
	 * @Title: setRemoteOutOfBandData
	 * @Description: 设置蓝牙OOBData
	 * @param mac
	 *            设备mac
	 * @return true 调用成功，false调用失败
	 */
	private boolean setRemoteOutOfBandData(String mac) throws Exception {
		boolean result = false;
		BluetoothDevice device = getRemoteDevice(mac);
		try {
			Method setRemoteOutOfBandDataMethod = device.getClass().getDeclaredMethod("setRemoteOutOfBandData");
			result = (Boolean) setRemoteOutOfBandDataMethod.invoke(device);
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}

		Log.i(TAG, "setRemoteOutOfBandData:" + result);

		return result;
	}

	/**
	 * 
	 * @Title: cancelBondProcess
	 * @Description: 取消蓝牙配对
	 * @param mac
	 *            设备mac
	 * @return true 调用成功，false调用失败
	 */
	private boolean cancelBondProcess(String mac) throws Exception {
		boolean result = false;
		BluetoothDevice device = getRemoteDevice(mac);
		try {
			Method cancelBondProcessMethod = device.getClass().getDeclaredMethod("cancelBondProcess");
			result = (Boolean) cancelBondProcessMethod.invoke(device);
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}

		Log.i(TAG, "cancelBondProcess:" + result);
		return result;
	}

	/**
	 * 
	 * @Title: cancelPairingUserInput
	 * @Description: 取消蓝牙配对User Input
	 * @param mac
	 *            设备mac
	 * @return true 调用成功，false调用失败
	 */
	private boolean cancelPairingUserInput(String mac) throws Exception {
		boolean result = false;

		// Without system permission the call is skipped and false is returned.
		if (AndComLib.isSystemPermission()) {

			result = cancelPairingUserInput_system(mac);

		}

		return result;
	}

	// 系统权限取消配对确认
	private boolean cancelPairingUserInput_system(String mac) throws Exception {
		Log.i(TAG, "cancelPairingUserInput...");

		BluetoothDevice device = getRemoteDevice(mac);

		// Unlike the other pairing helpers, reflection errors here are not caught but thrown on to
		// the caller.
		Method cancelPairingUserInputMethod = device.getClass().getMethod("cancelPairingUserInput");
		return (Boolean) cancelPairingUserInputMethod.invoke(device);
	}

	/**
	 * 方法名 : isBond
	 * <p>
	 * 功能描述: 校验设备是否绑定并配对
	 * </p>
	 * 
	 * @param macAddress
	 * @return boolean
	 */
	public boolean isBond(String macAddress) {
		// 取得远程蓝牙设备
		BluetoothDevice bluetoothDevice = getRemoteDevice(macAddress);
		// True only for BOND_BONDED; a device still in BOND_BONDING counts as not bonded.
		return getBondState(bluetoothDevice) == BluetoothDevice.BOND_BONDED;
	}

	/**
	 * 
	 * @Title: getBondState
	 * @Description: 获得远程蓝牙绑定状态
	 * @param device
	 *            蓝牙设备
	 * @return BOND_NONE = 10 未绑定 BOND_BONDING = 11 绑定中 BOND_BONDED = 12 绑定并配对
	 */
	public int getBondState(BluetoothDevice device) {
		return device.getBondState();
	}

	/**
	 * 获得uuid
	 */
	private ParcelUuid[] getUuids(BluetoothDevice device) {
		Method method;
		try {
			// Returns the UUIDs the device has cached, or null when the reflective call fails.
			method = device.getClass().getMethod("getUuids");
			return (ParcelUuid[]) method.invoke(device);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 
	 * @Title: connectBluetooth
	 * @Description: 连接对方蓝牙
	 * @param macAddress
	 *            对方蓝牙Mac
	 */
	public BluetoothSocket connectBluetooth(String macAddress) {
		// 获得远程蓝牙设备
		BluetoothDevice bluetoothDevice = getRemoteDevice(macAddress);
		Log.i(TAG, "bt name:" + bluetoothDevice.getName());
		Log.i(TAG, "bt mac:" + bluetoothDevice.getAddress());

		return connectBluetoothDevice(bluetoothDevice);
	}

	/**
	 * 
	 * @Title: connectBluetoothDevice
	 * @Description: 连接对方蓝牙设备
	 * @param device
	 *            蓝牙设备
	 */
	public BluetoothSocket connectBluetoothDevice(BluetoothDevice device) {
		// Tries three connection methods in turn and returns the first connected socket, or null
		// if all three fail: insecure service record, then insecure channel, then secure service
		// record. Each try blocks for at least 3 s before its connect.
		UUID uuid = MY_UUID;
		BluetoothSocket result;

		// timeSet is 0 until an earlier timeout or busy failure, then 3000, so the first try can
		// wait 3 s longer than the default.
		Sleeper.sleep((int) timeSet);
		result = createInsecureRfcommSocketToServiceRecord(device, uuid);

		if (result == null) {
			Sleeper.sleep((int) timeSet);
			// The fallback port must be a valid RFCOMM channel, 1 to 30; for example channel 0 or
			// 31 falls back to 6.
			if (channel > 0 && channel <= 30) {
				result = createInsecureRfcommSocket(device, channel);
			} else {
				result = createInsecureRfcommSocket(device, 6);
			}

			if (result == null) {
				Sleeper.sleep((int) timeSet);
				result = createRfcommSocketToServiceRecord(device, uuid);
			}
		}

		return result;
	}

	/**
	 * 
	 * @Title: createInsecureRfcommSocketToServiceRecordMethod
	 * @Description: 创建一个Bluetooth Socket
	 * @param device
	 *            蓝牙设备
	 * @param uuid
	 *            uuid
	 * @return BluetoothSocket
	 */
	private BluetoothSocket createInsecureRfcommSocketToServiceRecordMethod(BluetoothDevice device, UUID uuid)
			throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		Log.i(TAG, "createInsecureRfcommSocketToServiceRecord...");

		// Recorded before the lookup, so if reflection throws, currentConnectType still names this
		// attempt.
		currentConnectType = CONNECT_TYPE_CREATE_INSECURE_RF_COMM_SOCKET_TO_SERVICE_RECORD;
		Method m = device.getClass().getMethod("createInsecureRfcommSocketToServiceRecord", new Class[] { UUID.class });
		BluetoothSocket socket = (BluetoothSocket) m.invoke(device, uuid);
		Log.i(TAG, "createInsecureRfcommSocketToServiceRecord:" + socket);

		return socket;
	}

	private BluetoothSocket createRfcommSocketToServiceRecordMethod(BluetoothDevice device, UUID uuid)
			throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		Log.i(TAG, "createRfcommSocketToServiceRecord...");

		currentConnectType = CONNECT_TYPE_CREATE_RF_COMM_SOCKET_TO_SERVICE_RECORD;
		Method m = device.getClass().getMethod("createRfcommSocketToServiceRecord", new Class[] { UUID.class });
		BluetoothSocket socket = (BluetoothSocket) m.invoke(device, uuid);
		Log.i(TAG, "createRfcommSocketToServiceRecord:" + socket);

		return socket;
	}

	private BluetoothSocket createInsecureRfcommSocketMethod(BluetoothDevice device, int channel)
			throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		Log.i(TAG, "createInsecureRfcommSocket...");

		currentConnectType = CONNECT_TYPE_CREATE_INSECURE_RF_COMM_SOCKET;
		Method methodToCall = device.getClass().getMethod("createInsecureRfcommSocket", new Class[] { int.class });
		BluetoothSocket returnValue = (BluetoothSocket) methodToCall.invoke(device, channel);
		Log.i(TAG, "createInsecureRfcommSocketMethod:" + returnValue);

		return returnValue;
	}

	private BluetoothSocket createRfcommSocketMethod(BluetoothDevice device, int channel)
			throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		Log.i(TAG, "createRfcommSocket...");

		currentConnectType = CONNECT_TYPE_CREATE_RF_COMM_SOCKET;
		Method methodToCall = device.getClass().getMethod("createRfcommSocket", new Class[] { int.class });
		BluetoothSocket returnValue = (BluetoothSocket) methodToCall.invoke(device, channel);
		Log.i(TAG, "createRfcommSocketMethod:" + returnValue);

		return returnValue;
	}

	/**
	 * 
	 * @Title: createInsecureRfcommSocketToServiceRecord
	 * @Description: 创建并连接Bluetooth Socket
	 * @param device
	 *            蓝牙设备
	 * @param uuid
	 *            uuid
	 * @return BluetoothSocket
	 */
	public BluetoothSocket createInsecureRfcommSocketToServiceRecord(BluetoothDevice device, UUID uuid) {
		// Creates the socket and then connects it, returning null on any failure. A null result
		// means either the reflective creation failed or the connect failed.
		BluetoothSocket socket = null;
		boolean result = true;
		try {
			socket = createInsecureRfcommSocketToServiceRecordMethod(device, uuid);
		} catch (NoSuchMethodException e) {
			result = false;
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			result = false;
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			result = false;
			e.printStackTrace();
		}

		// If reflection failed, socket is still null, so this early return stops connect from
		// being called on it.
		if (!result) {
			return null;
		}

		// Discovery is cancelled before connecting because an ongoing inquiry slows or disrupts
		// RFCOMM connections.
		bluetoothAdapter.cancelDiscovery();
		Log.i(TAG, "connect...");

		try {
			// Fixed 3 s wait before every connect, in addition to any timeSet delay applied by
			// connectBluetoothDevice.
			Sleeper.sleep(3000);
			socket.connect();
			Log.i(TAG, "connect success");
		} catch (IOException e) {
			e.printStackTrace();
			try {
				socket.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			socket = null;

			// The exception message is kept in connectErrorLog; a message mentioning "timed out"
			// or "busy" sets the 3000 ms pre-attempt delay for the following tries.
			connectErrorLog = e.getMessage();
			// 超时或忙时，下次连接前等待
			if (connectErrorLog.contains("timed out") || connectErrorLog.contains("busy")) {
				timeSet = 3000;
			}
		}

		return socket;
	}

	/**
	 * 
	 * @Title: createRfcommSocketToServiceRecord
	 * @Description: 创建并连接Bluetooth Socket
	 * @param device
	 *            蓝牙设备
	 * @param uuid
	 *            uuid
	 * @return BluetoothSocket
	 */
	public BluetoothSocket createRfcommSocketToServiceRecord(BluetoothDevice device, UUID uuid) {
		// Same create-then-connect sequence as the insecure service-record variant, using the
		// secure factory; this is the last fallback in connectBluetoothDevice.
		BluetoothSocket socket = null;
		boolean result = true;

		try {
			socket = createRfcommSocketToServiceRecordMethod(device, uuid);
		} catch (NoSuchMethodException e) {
			result = false;
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			result = false;
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			result = false;
			e.printStackTrace();
		}

		if (!result) {
			return null;
		}

		bluetoothAdapter.cancelDiscovery();

		try {
			Sleeper.sleep(3000);
			Log.i(TAG, "connect...");
			socket.connect();
			Log.i(TAG, "connect success");
		} catch (IOException e) {
			// Unlike the other three connect variants, a failure here does not record
			// connectErrorLog and does not change timeSet.
			e.printStackTrace();

			try {
				socket.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}

			socket = null;
		}

		return socket;
	}

	/**
	 * 
	 * @Title: createRfcommSocket
	 * @Description: create Bluetooth Socket
	 * @param port
	 *            port
	 * @return BluetoothSocket
	 */
	public BluetoothSocket createRfcommSocket(BluetoothDevice device, int port) {
		// Connects on a fixed RFCOMM port with the secure factory; it has no caller in
		// connectBluetoothDevice, which only uses the insecure channel variant.
		BluetoothSocket socket = null;

		boolean result = true;

		try {
			socket = createRfcommSocketMethod(device, port);
		} catch (NoSuchMethodException e) {
			result = false;
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			result = false;
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			result = false;
			e.printStackTrace();
		}

		if (!result) {
			return null;
		}

		// 关闭蓝牙适配器搜索
		bluetoothAdapter.cancelDiscovery();
		Log.i(TAG, "connect...");

		try {
			Sleeper.sleep(3000);
			socket.connect();
			Log.i(TAG, "connect success");
		} catch (IOException e) {
			e.printStackTrace();

			try {
				socket.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			socket = null;

			connectErrorLog = e.getMessage();
			if (connectErrorLog.contains("timed out") || connectErrorLog.contains("busy")) {
				timeSet = 3000;
			}
		}

		return socket;
	}

	/**
	 * 
	 * @Title: createInsecureRfcommSocket
	 * @Description: create Bluetooth Socket
	 * @param port
	 *            port
	 * @return BluetoothSocket
	 */
	public BluetoothSocket createInsecureRfcommSocket(BluetoothDevice device, int port) {
		// The second try of connectBluetoothDevice: creates an insecure socket on the given port,
		// then connects it, with the same timed out or busy handling as the insecure
		// service-record path.
		BluetoothSocket socket = null;

		boolean result = true;

		try {
			socket = createInsecureRfcommSocketMethod(device, port);
		} catch (NoSuchMethodException e) {
			result = false;
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			result = false;
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			result = false;
			e.printStackTrace();
		}

		if (!result) {
			return null;
		}

		// 关闭蓝牙适配器搜索
		bluetoothAdapter.cancelDiscovery();
		Log.i(TAG, "connect...");

		try {
			Sleeper.sleep(3000);
			socket.connect();
			Log.i(TAG, "connect success");
		} catch (IOException e) {
			e.printStackTrace();
			try {
				socket.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			socket = null;

			connectErrorLog = e.getMessage();
			if (connectErrorLog.contains("timed out") || connectErrorLog.contains("busy")) {
				timeSet = 3000;
			}
		}

		return socket;
	}

	/**
	 * 
	 * @Title: closeBluetoothSocket
	 * @Description: 关闭Bluetooth Socket
	 * @param socket
	 *            套接字
	 * @return boolean
	 */
	public boolean closeBluetoothSocket(BluetoothSocket socket) {
		// A null socket returns false without throwing; a close that throws IOException also
		// returns false.
		boolean result = true;

		try {
			if (socket != null) {
				socket.close();
			} else {
				result = false;
			}
		} catch (IOException e) {
			result = false;
			e.printStackTrace();
			Log.i(TAG, "closeBluetoothSocket:" + result);
		}

		return result;
	}

	/**
	 * 
	 * @Title: closeBluetoothServerSocket
	 * @Description: 关闭Bluetooth ServerSocket
	 * @param server
	 *            服务
	 * @return boolean
	 */
	public boolean closeBluetoothServerSocket(BluetoothServerSocket server) {
		// Assumes a non-null server; only IOException from close is turned into false.
		boolean result = true;

		try {
			server.close();
		} catch (IOException e) {
			result = false;
			e.printStackTrace();
		}
		Log.i(TAG, "closeBluetoothServerSocket:" + result);

		return result;
	}

	/**
	 * 
	 * @Title: createBluetoothServerSocket
	 * @Description: 创建本地蓝牙Server
	 * @param channel
	 *            蓝牙服务连接端口
	 * @return BluetoothServerSocket
	 */
	public BluetoothServerSocket createBluetoothServerSocket(int channel) {
		BluetoothServerSocket server = null;
		try {

			// Listens on an explicit channel through the reflective listenUsingRfcommOn; any
			// reflection or invocation failure yields null.
			Method listenMethod = bluetoothAdapter.getClass().getMethod("listenUsingRfcommOn",
					new Class[] { int.class });
			server = (BluetoothServerSocket) listenMethod.invoke(bluetoothAdapter, channel);

		} catch (Exception e) {
			server = null;
			e.printStackTrace();
		}
		return server;
	}

	/**
	 * 
	 * @Title: createBluetoothServerSocket
	 * @Description: 创建本地蓝牙Server
	 * @return BluetoothServerSocket
	 */
	public BluetoothServerSocket createBluetoothServerSocket() {
		BluetoothServerSocket server = null;
		try {
			// Insecure listener advertised under the BLUETOOTH name and MY_UUID, which matches the
			// UUID the client side connects to.
			server = bluetoothAdapter.listenUsingInsecureRfcommWithServiceRecord(BLUETOOTH, MY_UUID);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return server;
	}

	/**
	 * 
	 * @Title: listenBluetooth
	 * @Description: 启动蓝牙监听
	 * @param server
	 *            蓝牙服务器
	 * @return BluetoothSocket
	 */
	public BluetoothSocket listenBluetooth(BluetoothServerSocket server) {
		BluetoothSocket socket = null;

		Log.i(TAG, "listenBluetooth...");
		try {
			// Blocks until a peer connects; an IOException leaves socket null, so callers must
			// check for null.
			socket = server.accept();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "socket accept success");

		return socket;
	}

	/**
	 * 
	 * @Title: sendMsg
	 * @Description: Send Msg
	 * @param socket
	 *            bluetooth socket
	 * @param sendMsg
	 *            send msg
	 * @return boolean
	 */
	public boolean sendMsg(BluetoothSocket socket, byte[] sendMsg) {
		try {

			// Each call writes the whole array and flushes it; the hex dump is logged only after a
			// successful write.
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
	 * 
	 * @Title: readMsg
	 * @Description: Read bluetooth msg
	 * @param socket
	 *            bluetooth socket
	 * @return 读取长度，出错且未读到数据时为-1
	 */
	public int readMsg(BluetoothSocket socket, byte[] receiveMsg, int maxSize) {
		// Polls available() in a loop and copies chunks into receiveMsg from offset 0. It stops
		// after 5 s or once maxSize bytes are held, whichever comes first, so a short reply always
		// costs the full 5 s. receiveMsg must be at least maxSize long.
		int iLen = 0;
		long l_begin = System.currentTimeMillis();

		Log.i(TAG, "socket read...");

		try {
			InputStream input = socket.getInputStream();
			while (true) {
				// The deadline is checked before each poll, so one read of the bytes already
				// available can still finish after the 5 s mark.
				if (System.currentTimeMillis() - l_begin >= 5000) {
					break;
				}

				if (iLen >= maxSize) {
					break;
				}

				int iTempLength = 0;
				iTempLength = input.available();

				Log.i(TAG, "available:" + iTempLength);
				// No data yet: sleep 10 ms and poll again instead of blocking in read, so the
				// deadline stays in control.
				if (iTempLength == 0) {
					Sleeper.sleep(10);
					continue;
				} else {
					byte[] tempBuf;
					// The chunk is cut to what still fits. With maxSize 1024 and 1000 bytes held,
					// 50 available bytes get a 24-byte buffer, filling it to exactly 1024.
					if ((iTempLength >= 0) && (iLen + iTempLength <= maxSize)) {
						tempBuf = new byte[iTempLength];
					} else {
						tempBuf = new byte[maxSize - iLen];
					}

					// read may return fewer bytes than the buffer holds; only the count actually
					// read is copied and added to iLen.
					iTempLength = input.read(tempBuf);
					if (iTempLength != 0) {
						System.arraycopy(tempBuf, 0, receiveMsg, iLen, iTempLength);
						iLen += iTempLength;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (iLen == 0) {
				iLen = -1;
			}
		}
		Log.i(TAG, "receive length:" + iLen);

		Log.i(TAG, "receive:" + TypeTrans.byte2HexString(receiveMsg));

		return iLen;
	}

	/**
	 * Same polling loop as readMsg, with the fixed 5 s replaced by a caller-chosen timeout in
	 * milliseconds; a timeout of 0 or less returns 0 without reading.
	 */
	public int readMsg(BluetoothSocket socket, byte[] receiveMsg, int maxSize, int timeout) {
		int iLen = 0;
		long l_begin = System.currentTimeMillis();

		Log.i(TAG, "socket read...");

		try {
			InputStream input = socket.getInputStream();
			while (true) {
				if (System.currentTimeMillis() - l_begin >= timeout) {
					break;
				}

				if (iLen >= maxSize) {
					break;
				}

				int iTempLength = 0;
				iTempLength = input.available();

				Log.i(TAG, "available:" + iTempLength);
				if (iTempLength == 0) {
					Sleeper.sleep(10);
					continue;
				} else {
					byte[] tempBuf;
					if ((iTempLength >= 0) && (iLen + iTempLength <= maxSize)) {
						tempBuf = new byte[iTempLength];
					} else {
						tempBuf = new byte[maxSize - iLen];
					}

					iTempLength = input.read(tempBuf);
					if (iTempLength != 0) {
						System.arraycopy(tempBuf, 0, receiveMsg, iLen, iTempLength);
						iLen += iTempLength;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (iLen == 0) {
				iLen = -1;
			}
		}
		Log.i(TAG, "receive length:" + iLen);

		Log.i(TAG, "receive:" + TypeTrans.byte2HexString(receiveMsg));

		return iLen;
	}

	/**
	 * 
	 * @Title: createBuf
	 * @Description: 生成测试数据
	 * @param size
	 *            buffer size
	 * @param mode
	 *            buffer mode
	 * @return byte[]
	 */
	private byte[] createBuf(int size, int mode) {
		// Makes a test buffer: mode 1 is a repeating pattern, mode 2 is all 0xFF, and mode 3 is
		// all zeros. Any other mode leaves Java's default zeros.
		byte[] buf = new byte[size];
		int y = 0;
		int i;

		switch (mode) {
		case 1:
			for (y = 0; y < buf.length; y++) {
				// Values run 0..254 and wrap, so index 255 holds 0 and index 300 holds 45; the
				// byte 0xFF never appears in mode 1.
				buf[y] = (byte) ((y % 255));
			}

			break;

		case 2:
			for (i = 0; i < buf.length; i++) {
				buf[i] = (byte) 0xFF;
			}

			break;
		case 3:
			for (i = 0; i < buf.length; i++) {
				buf[i] = (byte) 0x00;
			}

			break;
		}

		return buf;
	}

	/**
	 * Seeded from the clock on every call, so two calls in the same millisecond return the same
	 * value; max must be positive or nextInt throws.
	 */
	private int randomInt(int max) {
		Random ran = new Random(System.currentTimeMillis());
		return ran.nextInt(max);
	}

	/**
	 * 
	 * @Title: cmpBuf
	 * @Description: 比较buffer
	 * @param sendBuf
	 *            sendBuf
	 * @param receiveBuf
	 *            receiveBuf
	 * @return boolean
	 */
	private boolean cmpBuf(byte[] sendBuf, byte[] receiveBuf) {
		// True only when both arrays have the same length and contents, so a partial read of the
		// right length with the wrong bytes still fails.
		return Arrays.equals(sendBuf, receiveBuf);
	}

	/**
	 * 
	 * @Title: test
	 * @Description: 测试蓝牙
	 * @return boolean
	 */
	public boolean test(String macAddress)

	{
		// Runs a loopback check: connect, send 1024 pattern bytes, and expect the peer to echo the
		// same 1024 bytes. Any failure closes the socket and returns false.
		int len = 1024;
		byte[] sendMsg = createBuf(len, 1);
		byte[] readMsg = new byte[len];

		BluetoothSocket socket = connectBluetooth(macAddress);
		if (socket != null) {
			boolean isTrue = sendMsg(socket, sendMsg);
			if (!isTrue) {
				closeBluetoothSocket(socket);
				return false;
			}

			// The peer must echo all 1024 bytes within readMsg's 5 s window; a shorter reply or a
			// read error (-1) fails the test.
			int length = readMsg(socket, readMsg, len);
			if (length != len) {
				closeBluetoothSocket(socket);
				return false;
			}

			isTrue = cmpBuf(sendMsg, readMsg);
			if (!isTrue) {
				closeBluetoothSocket(socket);
				return false;
			}

			Log.i(TAG, "cmpBuf success");

			isTrue = closeBluetoothSocket(socket);
			// The 3 s pause after closing gives the link time to drop before a following test
			// connects again.
			Sleeper.sleep(3000);
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Runs on the thread that delivers the broadcast and writes the outer object's shared fields.
	 * It is attached only by registerBluetoothReceiver.
	 */
	private class BluetoothReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Locks on the receiver instance, which serializes broadcasts only against each other,
			// not against outer methods reading the same fields.
			synchronized (this) {
				String action = intent.getAction();

				if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
					// 本地蓝牙状态变化
					int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

					// Every one of the four adapter states is copied into bluetoothAdapterState;
					// an intent without EXTRA_STATE gives -1, which matches no case and leaves the
					// field unchanged.
					switch (state) {
					case BluetoothAdapter.STATE_OFF:
						Log.i(TAG, "BluetoothAdapter.STATE_OFF");
						bluetoothAdapterState = BluetoothAdapter.STATE_OFF;
						break;
					case BluetoothAdapter.STATE_ON:
						Log.i(TAG, "BluetoothAdapter.STATE_ON");
						bluetoothAdapterState = BluetoothAdapter.STATE_ON;
						break;
					case BluetoothAdapter.STATE_TURNING_OFF:
						Log.i(TAG, "BluetoothAdapter.STATE_TURNING_OFF");
						bluetoothAdapterState = BluetoothAdapter.STATE_TURNING_OFF;
						break;
					case BluetoothAdapter.STATE_TURNING_ON:
						Log.i(TAG, "BluetoothAdapter.STATE_TURNING_ON");
						bluetoothAdapterState = BluetoothAdapter.STATE_TURNING_ON;
						break;
					}
				}

				// This check stands apart from the else-if chain below, so a bond broadcast is
				// handled here whatever follows; a missing extra stores Integer.MIN_VALUE.
				if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
					extBondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Integer.MIN_VALUE);
					Log.i(TAG, "BOND STATE:" + extBondState);
				}

				// Found devices go through addBluetoothDevice, which drops repeats of the same MAC
				// and name within a scan.
				if (BluetoothDevice.ACTION_FOUND.equals(action)) {

					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					addBluetoothDevice(device);
				}
				// discovery start
				else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
					Log.i(TAG, "bluetooth scan start");
					isDiscovery = true;
				}
				// discovery finish
				else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
					isDiscovery = false;
					Log.i(TAG, "bluetooth scan finished");
				}
				// 配对事件
				else if (action.equals(PAIRING_REQUEST)) {
					// The pairing request is only logged along with its variant; no PIN or
					// confirmation is sent back from here.
					Log.i(TAG, "receive " + PAIRING_REQUEST);
					BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					int mType = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.ERROR);
					Log.i(TAG, "type =  " + mType);
				}

			}
		}

	}

	/**
	 * Answers a pairing request by variant type: a PIN variant sends pin through setPin, a
	 * confirmation variant confirms, and the out-of-band variant sends OOB data. Other numbered
	 * types follow the branches as written, and any unlisted type is logged as incorrect.
	 */
	private void autoSetPin(BluetoothDevice mDevice, int mType, String pin) {
		String mac = mDevice.getAddress();
		if (mType == BluetoothDevice.PAIRING_VARIANT_PIN) {
			Log.i(TAG, "pin code:" + pin);
			// A PIN that converts to null, because it is empty or longer than 16 bytes, ends the
			// method without sending anything.
			byte[] pinBytes = BluetoothRelease.convertPinToBytes(pin);
			if (pinBytes == null) {
				return;
			}
			try {
				setPin(mac, pinBytes);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (mType == 1) {
			// pin must parse as a decimal int here; for example "0000" gives passkey 0. parseInt
			// sits outside the try, so a NumberFormatException reaches the caller.
			int passkey = Integer.parseInt(pin);
			try {
				setPasskey(mac, passkey);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (mType == BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION) {
			try {
				setPairingConfirmation(mac, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (mType == 3) {
			try {
				setPairingConfirmation(mac, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (mType == 4) {
		} else if (mType == 6) {
			try {
				setRemoteOutOfBandData(mac);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "Incorrect pairing type received");
		}
	}
}
