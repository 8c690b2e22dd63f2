/*
 * Wraps Android's WifiManager for one Context: it turns Wi‑Fi on and off, joins networks by SSID,
 * removes saved configurations, scans, reads signal strength, and drives the hotspot through
 * WifiManager methods looked up by reflection. Enable and connect state reach the object through
 * the inner NetworkConnectChangedReceiver, which writes wifiEnableState and wifiConnectState. The
 * polling waits in judgeWifiState and the connect methods read those fields, so registerWifi has
 * to run first, and unregisterWifi releases the receiver. Each wait polls with Sleeper.sleep until
 * the state matches, a timeout passes, or setWifiBlockJudgeExit clears the static isContinue flag.
 * Network removal goes either straight to WifiManager or through ServiceConfig's service object,
 * depending on AndComLib.isSystemPermission().
 */
package com.test.communication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import com.test.aidl_do.ServiceConfig;
import com.test.config.AndComLib;
import com.test.poslog.Log;
import com.test.sleeper.Sleeper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class Wifi {
    // 等待wifi信号超时时间
    private static final int TIMEOUT = 120 * 1000;
    private static final String TAG = "test_tag_andcomlib_Wifi";
    /**
     * Static, so it is shared by all instances. Either judgeWifiState overload sets it true when
     * it starts. Clearing it through setWifiBlockJudgeExit ends the wait of whichever call is
     * running, which then returns false if the state had not matched yet.
     */
    private static boolean isContinue = false;
    // 安全性
    public static final int KEYMGMT_NONE = 0;
    public static final int KEYMGMT_WPA2_PSK = 4;
    // Wifi的使能状态及连接状态
    int wifiEnableState = -999;
    /**
     * Written only by the receiver from NETWORK_STATE_CHANGED broadcasts, so it stays UNKNOWN
     * until registerWifi has run and such a broadcast arrives.
     */
    State wifiConnectState = State.UNKNOWN;
    Context context;
    WifiManager wifiManager;
    /**
     * Both lists are null until scanWifi fills them, and each scan replaces them.
     */
    private List<ScanResult> wifiList;
    private List<WifiConfiguration> wifiConfigurationList;
    /**
     * 中断阻塞判断
     */
    public static void setWifiBlockJudgeExit() {

        // Only affects a wait that is already running; a judgeWifiState call that starts later
        // sets the flag back to true.
        isContinue = false;
    }

    NetworkConnectChangedReceiver myBroadcastReceiver;

    public Wifi(Context ctx) {
        context = ctx;
        wifiManager = GetWifiManager();
    }

    /**
     * 获取WifiManager对象
     *
     * @return
     */
    private WifiManager GetWifiManager() {
        return (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 返回WifiManager中保存的当前的Wifi状态
     *
     * @return WiFiState
     */
    public int getWifiState() {

        // Asks WifiManager directly, unlike getWifiEnalbeState, so it works without the receiver
        // being registered; setWifiEnable polls this method.
        int wifiState = wifiManager.getWifiState();
        Log.i(TAG, "getWifiState : " + wifiState);
        return wifiState;
    }

    /**
     * 返回当前实时的Wifi使能状态
     *
     * @return
     */
    public int getWifiEnalbeState() {

        // Gives the last value the receiver saw, not a fresh query; -999 means no broadcast has
        // arrived since construction.
        return wifiEnableState;
    }

    /**
     * check if it is wifi connected
     *
     * @param context
     * @return true--wifi is connected
     * @return false--wifi is not connected
     */
    public boolean isWifiConnected(Context context) {
        // Uses the context passed in, not the one held by this object.
        if (context != null) {
            // Returns the isConnected() flag of the Wi-Fi NetworkInfo. A null context or a missing
            // Wi-Fi NetworkInfo gives false.
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(context.CONNECTIVITY_SERVICE);
            NetworkInfo mWiFiNetworkInfo = mConnectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null) {
                return mWiFiNetworkInfo.isConnected();
            }
        }
        return false;
    }

    /**
     * 返回实时的WIFI连接状态
     *
     * @return
     */
    public State getWifiConnectState() {
        // The cached value written by the receiver; both judgeWifiState loops call this method, so
        // each poll is also logged.
        Log.i(TAG, "getWifiConnectState: " + wifiConnectState);
        return wifiConnectState;
    }

    /**
     * 返回wifi的SSID
     *
     * @return SSID
     */
    public String getConnectSSID() {
        // Reports the SSID as WifiInfo gives it; for a name readable as text that form is wrapped
        // in double quotes, the same form the configurations below use.
        return wifiManager.getConnectionInfo().getSSID();
    }

    /**
     * 判断wifi的连接状态
     *
     * @param expState 连接状态
     * @return 超时失败
     * @return 成功
     */
    public boolean judgeWifiState(State expState) {
        // Polls the cached connect state every 100 ms. It returns true once the state equals
        // expState, and false when TIMEOUT passes or isContinue is cleared. The receiver is
        // registered without a handler, so its onReceive runs on the main thread, and this wait
        // only sees changes when it is called from another thread.
        boolean isTrue = false;
        long beginTime = System.currentTimeMillis();
        isContinue = true;

        Log.i(TAG, "judge wifi state " + expState);
        // 开始
        while (((System.currentTimeMillis() - beginTime) <= TIMEOUT) && isContinue) {
            State curState = getWifiConnectState();
            if (curState == expState)
            {
                isTrue = true;
                break;
            }
            Sleeper.sleep(100);
        }

        return isTrue;
    }

    /**
     * Same loop as the one-argument form, but uses the caller's limit in milliseconds instead of
     * TIMEOUT. With a limit of 0 the loop runs at most once, because the first sleep already
     * pushes the elapsed time past it.
     */
    public boolean judgeWifiState(State expState, long iWaitTime) {
        boolean isTrue = false;
        long beginTime = System.currentTimeMillis();
        isContinue = true;

        Log.i(TAG, "judge wifi state " + expState);
        // 开始
        while (((System.currentTimeMillis() - beginTime) <= iWaitTime) && isContinue) {
            State curState = getWifiConnectState();
            if (curState == expState) {
                isTrue = true;
                break;
            }
            Sleeper.sleep(100);
        }

        return isTrue;
    }

    /**
     * 设置Wifi使能
     *
     * @param bEnable
     * @return
     */
    public boolean setWifiEnable(boolean bEnable) {
        // Blocks until the requested state is reached or TIMEOUT passes.
        return setWifiEnable(bEnable, true);
    }

    public boolean setWifiEnable(boolean bEnable, boolean isBlock) {
        boolean isTrue = true;

        // setWifiEnabled is called only when the current state differs from the request. If it
        // already matches, isTrue stays true and the blocking wait below confirms the state.
        boolean isOpen = wifiManager.isWifiEnabled();
        if (isOpen == !bEnable) {
            isTrue = wifiManager.setWifiEnabled(bEnable);
            Log.i(TAG, "execute setWifiEnabled（" + bEnable + ") return :" + isTrue);
        }

        //是否进行阻塞等待，直到Wifi状态正确
        if (isTrue & isBlock) {
            long lBegin = System.currentTimeMillis();
            // Reset so that running out of TIMEOUT without reaching WIFI_STATE_ENABLED or
            // WIFI_STATE_DISABLED returns false; intermediate states such as ENABLING keep the
            // loop sleeping 500 ms at a time.
            isTrue = false;
            while (System.currentTimeMillis() - lBegin < TIMEOUT) {
                int iCurState = getWifiState();
                if (bEnable) {
                    if (iCurState == WifiManager.WIFI_STATE_ENABLED) {
                        isTrue = true;
                        break;
                    } else {
                        Sleeper.sleep(500);
                    }
                } else {
                    if (iCurState == WifiManager.WIFI_STATE_DISABLED) {
                        isTrue = true;
                        break;
                    } else {
                        Sleeper.sleep(500);
                    }
                }
            }
        }
        Log.i(TAG, "set wifi " + (bEnable ? "Enable:" : "Disable:") + isTrue);
        return isTrue;
    }

    /**
     * 判断wifi打开状态
     *
     * @return
     */
    public boolean isWifiEnable() {
        return wifiManager.isWifiEnabled();
    }

    /**
     * 添加一个wifi网络
     *
     * @param wifiConfiguration
     * @return
     */
    private boolean addNetwork(WifiConfiguration wifiConfiguration) {
        boolean isTrue = false;

        // A null configuration, which wifiConnect passes for the security modes it does not build,
        // returns false without touching WifiManager.
        if (wifiConfiguration != null) {
            int netId = wifiManager.addNetwork(wifiConfiguration);
            Log.i(TAG, "addNetwork return netId = " + netId);
            // The result depends only on enableNetwork; passing true also disables the other saved
            // networks so the system tries this one. The results of updateNetwork and
            // saveConfiguration are not checked.
            isTrue = wifiManager.enableNetwork(netId, true);
            // Stores the id on the caller's object before updateNetwork, which uses networkId to
            // find the saved entry.
            wifiConfiguration.networkId = netId;
            wifiManager.updateNetwork(wifiConfiguration);
            Log.i(TAG, "enableNetwork = " + isTrue);
            wifiManager.saveConfiguration();
        }
        return isTrue;
    }

    /**
     * 连接指定wifi
     *
     * @param scanResult
     * @param password
     * @return
     */
    public boolean wifiConnect(ScanResult scanResult, String password) {
        // Derives the mode from the scan's capabilities string through getSecurity, so the numbers
        // match the switch in wifiConnect. For example, [WPA2-PSK-CCMP][ESS] gives 2 and leads to
        // a WPA-PSK configuration.
        String SSID = scanResult.SSID;
        int Security = getSecurity(scanResult);
        return wifiConnect(SSID, password, Security);
    }

    /**
     * 连接Wi-Fi，先会移除已配置的Wi-Fi
     *
     * @param SSID
     * @param password
     * @param securityMode 安全性 :
     *                     0：无密码
     *                     1：wep
     *                     2：wpa
     * @return
     */
    public boolean wifiConnect(String SSID, String password, int securityMode) {
        // Removes every saved configuration with this SSID, builds a new one from password and
        // securityMode, then adds and enables it. A true result only means the network was
        // enabled; the method does not wait for CONNECTED.
        Log.i(TAG, "wifiConnect SSID:" + SSID + "; security:" + securityMode);
        // 如果当前已连接wifi，则先断开当前wifi
        if (getWifiConnectState() == State.CONNECTED) {
            boolean isTrue = wifiManager.disconnect();
            if (isTrue) {
                isTrue = judgeWifiState(State.DISCONNECTED);
                if (!isTrue) {
                    return false;
                }
            }
        }
        // 1.移除配置中与要连接的SSID相同的wifi
        boolean isTrue = removeCurrentWifiCfg(SSID);
        if (isTrue) {
            WifiConfiguration wifiCfg = null;
            // An empty password always gives an open configuration, whatever securityMode says; a
            // null password throws NullPointerException here.
            if (password.equals("")) {
                wifiCfg = setNoPasswordConfig(SSID);
            } else {
                // With a non-empty password, modes 0 and 3 and any other unlisted value leave
                // wifiCfg null, so addNetwork returns false. For example, securityMode 2 with
                // password abc gives a WPA-PSK configuration whose SSID and key are both wrapped
                // in double quotes.
                switch (securityMode) {
                    case 0: // NoPASS
                        break;
                    case 1: // WEP
                        wifiCfg = setWepConfig(SSID, password);
                        break;
                    case 2: // WAP
                        wifiCfg = setWapPskConfig(SSID, password);
                        break;
                    case 3: // EAP
                        break;
                    default:// NULL
                        break;
                }
            }
            return addNetwork(wifiCfg);
        }
        return false;
    }

    public boolean wifiConnect(String SSID, String password, int securityMode, boolean isRemoveCfg) {
        // Variant that keeps saved configurations. If one exists for the SSID, it is enabled as
        // stored and password and securityMode are ignored; only when none exists is a new one
        // built as in the three-argument form.
        Log.i(TAG, "wifiConnect SSID:" + SSID + "; security:" + securityMode);
        // 如果当前已连接wifi，则先断开当前wifi
        if (getWifiConnectState() == State.CONNECTED) {
            boolean isTrue = wifiManager.disconnect();
            if (isTrue) {
                isTrue = judgeWifiState(State.DISCONNECTED);
                if (!isTrue) {
                    return false;
                }
            }
        }

        // 1.查找该SSID已保存的配置，没有则新建配置
        WifiConfiguration wifiCfg = isSSIDHaveSaveConfig(SSID);
        if (wifiCfg == null) {
            if (password.equals("")) {
                wifiCfg = setNoPasswordConfig(SSID);
            } else {
                switch (securityMode) {
                    case 0: // NoPASS
                        break;
                    case 1: // WEP
                        wifiCfg = setWepConfig(SSID, password);
                        break;
                    case 2: // WAP
                        wifiCfg = setWapPskConfig(SSID, password);
                        break;
                    case 3: // EAP
                        break;
                    default:// NULL
                        break;
                }
            }
            return addNetwork(wifiCfg);
        } else {
            // Reuses the saved networkId; true disables the other saved networks so this one is
            // tried.
            boolean bRet = wifiManager.enableNetwork(wifiCfg.networkId, true);
            wifiManager.saveConfiguration();
            return bRet;
        }
    }

    /**
     * 设置wifi配置
     *
     * @param SSID
     * @param password
     * @return
     */
    private WifiConfiguration setWepConfig(String SSID, String password) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects an SSID given as text to be wrapped in double quotes;
        // removeCurrentWifiCfg and isSSIDHaveSaveConfig add the same quotes before comparing.
        config.SSID = "\"" + SSID + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        // Quoted so the key is taken as ASCII text rather than hex digits, and stored in slot 0;
        // both OPEN and SHARED authentication are allowed above.
        config.wepKeys[0] = "\"" + password + "\"";
        return config;
    }

    /**
     * 设置WpaPsk
     *
     * @param SSID
     * @param password
     * @return
     */
    private WifiConfiguration setWapPskConfig(String SSID, String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + SSID + "\"";
        // The quotes mark the key as a passphrase; an unquoted value would be read as a 64-digit
        // hex key.
        config.preSharedKey = "\"" + password + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        return config;
    }

    /**
     * 设置无密码
     *
     * @param SSID
     * @return
     */
    private WifiConfiguration setNoPasswordConfig(String SSID) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + SSID + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        return config;
    }

    /**
     * 移除Wifi配置
     *
     * @param netId
     * @return
     */
    public boolean removeNetwork(int netId) {
        Log.i(TAG, "removeNetwork(" + netId + ")...");
        boolean isTrue = false;
        // With system permission, the removal goes straight to WifiManager in this process.
        // Otherwise it is passed to ServiceConfig's service object through removeNetwork_aidl, and
        // that object's answer is returned.
        if (AndComLib.isSystemPermission()) {
            isTrue = removeNetwork_system(netId);
        } else {
            isTrue = ServiceConfig.getServiceDo().removeNetwork_aidl(netId);
        }
        return isTrue;
    }

    public boolean removeNetwork_system(int netId) {
        Log.i(TAG, "removeNetwork " + netId);
        boolean isTrue = wifiManager.removeNetwork(netId);
        // Saves after removing so the removal persists; its result does not affect the returned
        // value.
        wifiManager.saveConfiguration();
        return isTrue;
    }

    /**
     * 移除当前wifi配置
     */
    public boolean removeCurrentNetwork() {
        // When no network is connected, getNetworkId() gives -1 and that value is passed on to
        // removeNetwork.
        int netId = getCurrentWifiNetID();
        boolean isTrue = removeNetwork(netId);
        Log.i(TAG, "removeCurrentNetwork " + isTrue);
        return isTrue;
    }

    /**
     * 断开Wifi
     *
     * @return
     */
    public boolean disconnectWifi(int netId) {
        // 先调用disableNetwork，在调用disconnect
        Log.i(TAG, "disableNetwork :" + wifiManager.disableNetwork(netId));
        // disableNetwork comes first so the system does not rejoin the network on its own after
        // the disconnect. Only disconnect()'s result is returned; disableNetwork's result is just
        // logged.
        boolean isTrue = wifiManager.disconnect();
        Log.i(TAG, "disconnectWifi:" + isTrue);
        return isTrue;
    }

    /**
     * 获取当前Wi-Fi连接的netId
     *
     * @return
     */
    public int getCurrentWifiNetID() {
        WifiInfo winfo = wifiManager.getConnectionInfo();
        return winfo.getNetworkId();
    }

    /**
     * 断开当前链接
     *
     * @return
     */
    public boolean disconnectCurrentWifi() {
        boolean isTestSuccess = true;
        // Returns true without doing anything when the cached state is not CONNECTED, including
        // when the receiver is not registered and the state is still UNKNOWN.
        if (getWifiConnectState() == State.CONNECTED) {
            int netId = getCurrentWifiNetID();
            isTestSuccess = disconnectWifi(netId);
        }
        return isTestSuccess;
    }

    /**
     * 启动扫描Wifi网络
     *
     * @return
     */
    public boolean scanWifi() {
        // startScan only requests a scan, and the two lists are read right away, so they hold
        // whatever WifiManager has at that moment. The returned value only says whether the
        // request was accepted.
        boolean isTrue = wifiManager.startScan();
        wifiList = wifiManager.getScanResults();
        wifiConfigurationList = wifiManager.getConfiguredNetworks();
        return isTrue;
    }

    /**
     * 扫描的结果
     *
     * @return 结果list
     */
    public List<ScanResult> getWifiList() {
        return wifiList;
    }

    /**
     * 获取已存在的WifiConfiguration
     *
     * @return
     */
    public List<WifiConfiguration> getWifiConfigurationList() {
        return wifiConfigurationList;
    }

    /**
     * get the security of the ScanResult
     *
     * @param result
     * @return 0 : NONE
     * @return 1 : WEP
     * @return 2 : WAP
     * @return 3 : EAP
     */
    public int getSecurity(ScanResult result) {
        int security = 0;
        // Checked in this order, so the first marker found wins: WEP gives 1, then PSK 2, then EAP
        // 3, otherwise 0. A capabilities string containing both PSK and EAP gives 2.
        if (result.capabilities.contains("WEP")) {
            security = 1;
        } else if (result.capabilities.contains("PSK")) {
            security = 2;
        } else if (result.capabilities.contains("EAP")) {
            security = 3;
        }
        Log.i(TAG, "ScanResult SSID " + result.SSID + "security " + security);
        return security;
    }

    /**
     * 获取当前Wifi的信号强度
     *
     * @return
     */
    public int getSignalPower() {
        WifiInfo mWifiInfo = wifiManager.getConnectionInfo();
        // RSSI in dBm for the current connection, read fresh on each call.
        return mWifiInfo.getRssi();
    }

    /**
     * 获取当前Wifi的信号格数
     *
     * @return
     */
    public int getSignalLev() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Maps the RSSI onto 5 levels, so the result runs from 0 to 4; for example, -50 dBm maps
        // to 4 and -100 dBm maps to 0.
        int Lev = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
        Log.i(TAG, "Lev = " + Lev);
        return Lev;
    }

    /**
     * 去除当前已经存在SSID相同的Wifi配置
     *
     * @param SSID
     * @return 是否全部移除成功
     */
    public boolean removeCurrentWifiCfg(String SSID) {
        // Returns true when nothing matches or the saved list is null. Otherwise it removes each
        // match through removeNetwork and stops at the first failure, returning false and keeping
        // the remaining matches.
        boolean isTrue = true;
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        // Quoted to match the form stored in saved configurations, so Home is compared as "Home".
        SSID = "\"" + SSID + "\"";
        if (list == null) return true;
        for (WifiConfiguration config : list) {
            if (config.SSID.equals(SSID)) {
                isTrue = removeNetwork(config.networkId);
                if (!isTrue) {
                    break;
                }
            }
        }

        return isTrue;
    }

    /**
     * 判断SSID是否存在保存的配置
     *
     * @param SSID
     * @return
     */
    public WifiConfiguration isSSIDHaveSaveConfig(String SSID) {
        // Returns the first saved configuration whose quoted SSID matches, or null when there is
        // none or the list is null.
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        SSID = "\"" + SSID + "\"";
        if (list == null) return null;
        for (WifiConfiguration config : list) {
            if (config.SSID.equals(SSID)) {
                return config;
            }
        }

        return null;
    }


    /**
     * 移除所有已保持的wifi配置
     *
     * @return
     */
    public boolean removeAllWifiCfg() {
        boolean isTrue = true;
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        // Stops at the first failed removal and returns false; configs after it are kept. A null
        // list (Wi-Fi off) counts as nothing to remove.
        if (list == null) return true;
        for (WifiConfiguration config : list) {
            isTrue = removeNetwork(config.networkId);
            if (!isTrue) {
                break;
            }
        }
        return isTrue;
    }

    /**
     * 获取wifi信息，包括ssid等等
     */
    public WifiInfo getWifiInfo() {
        return wifiManager.getConnectionInfo();
    }

    public void test() {
        // Logs the id and SSID of each saved configuration, and returns quietly when the list is
        // null.
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        if (list == null) return;
        for (int i = 0; i < list.size(); i++) {
            Log.i(TAG, "netId:" + list.get(i).networkId);
            Log.i(TAG, list.get(i).SSID);
        }
    }

    public void registerWifi() {
        // Registers at most once per instance, so repeated calls are harmless; unregisterWifi
        // clears the field so the receiver can be registered again.
        if (myBroadcastReceiver == null) {
            Log.i(TAG, "register wifi...");
            myBroadcastReceiver = new NetworkConnectChangedReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // These three action strings are the values of CONNECTIVITY_ACTION,
            // WIFI_STATE_CHANGED_ACTION and NETWORK_STATE_CHANGED_ACTION, which onReceive compares
            // against.
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            intentFilter.addAction("android.net.wifi.STATE_CHANGE");
            context.registerReceiver(myBroadcastReceiver, intentFilter);
        }
    }

    public void unregisterWifi() {
        if (myBroadcastReceiver != null) {
            Log.i(TAG, "unregistered wifi...");
            // Must pair with registerWifi on the same context; the null check keeps a second call
            // from unregistering a receiver that is no longer registered.
            context.unregisterReceiver(myBroadcastReceiver);
            myBroadcastReceiver = null;
        }
    }

    /**
     * A non-static inner class, so it writes the outer object's state fields directly. The three
     * actions are checked independently: two of them change state, and CONNECTIVITY_ACTION is only
     * logged.
     */
    public class NetworkConnectChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "NetworkConnectChangedReceiver action:" + intent.getAction());
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // Defaults to 0 when the extra is missing; the value is stored as-is, and the
                // switch below only logs it.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
				/*
				 * WifiManager.WIFI_STATE_DISABLED 
				 * WifiManager.WIFI_STATE_DISABLING
				 * WifiManager.WIFI_STATE_ENABLED
				 * WifiManager.WIFI_STATE_ENABLING 
				 * WifiManager.WIFI_STATE_UNKNOWN
				 */
                wifiEnableState = wifiState;
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        Log.e(TAG, "WIFI_STATE_DISABLED");
                        break;
                    case WifiManager.WIFI_STATE_DISABLING:
                        Log.e(TAG, "WIFI_STATE_DISABLING");
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        Log.e(TAG, "WIFI_STATE_ENABLED");
                        break;
                    case WifiManager.WIFI_STATE_ENABLING:
                        Log.e(TAG, "WIFI_STATE_ENABLING");
                        break;
                }
            }
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION
                    .equals(intent.getAction())) {
                //获取联网状态的NetWorkInfo对象
                Parcelable parcelableExtra = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    //获取联网状态
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    State networkState = networkInfo.getState();
                    wifiConnectState = networkState;
                    //判断是否联网
                    switch (networkState) {
                        case CONNECTED:
                            Log.e(TAG, "CONNECTED");
                            break;
                        case CONNECTING:
                            Log.e(TAG, "CONNECTING");
                            break;
                        case DISCONNECTED:
                            Log.e(TAG, "DISCONNECTED");
                            break;
                        case DISCONNECTING:
                            Log.e(TAG, "DISCONNECTING");
                            break;
                        case SUSPENDED:
                            Log.e(TAG, "SUSPENDED");
                            break;
                        case UNKNOWN:
                            Log.e(TAG, "UNKNOWN");
                            break;
                    }
                }
            }
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
                    .getAction())) {
                // 详细的连接状态
                NetworkInfo info = intent
                        .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                // A broadcast without network info is ignored; otherwise its fields are joined
                // into one log entry.
                if (info == null) {
                } else {
                    StringBuilder sBuilder = new StringBuilder();
                    sBuilder.append("info.getTypeName() : "
                            + info.getTypeName() + "\n");
                    sBuilder.append("getSubtypeName() : "
                            + info.getSubtypeName() + "\n");
                    sBuilder.append("getState() : " + info.getState() + "\n");
                    sBuilder.append("getDetailedState() : "
                            + info.getDetailedState().name() + "\n");
                    sBuilder.append("getExtraInfo() : " + info.getExtraInfo()
                            + "\n");
                    sBuilder.append("getType() : " + info.getType());
                    Log.e(TAG, sBuilder.toString());
                }
            }
        }
    }

    /**
     * Builds a hotspot config. Unlike the client configs, the SSID and password are not quoted.
     * securityMode == 0 means open; any other value means WPA2-PSK, set through bit index
     * KEYMGMT_WPA2_PSK (4).
     */
    private android.net.wifi.WifiConfiguration getWifiConfig(String s_SSID, String s_password, int securityMode) {
        android.net.wifi.WifiConfiguration config = new android.net.wifi.WifiConfiguration();
        config.SSID = s_SSID;

        // 不加密
        if (securityMode == 0) {
            config.allowedKeyManagement.set(android.net.wifi.WifiConfiguration.KeyMgmt.NONE);
        } else {
            //使用WPA2_PSK,key也要WPA接口
            config.allowedKeyManagement.set(KEYMGMT_WPA2_PSK);
            config.allowedAuthAlgorithms.set(android.net.wifi.WifiConfiguration.AuthAlgorithm.OPEN);
            config.preSharedKey = s_password;
        }

        return config;
    }

    /**
     * 设置Wi-Fi热点名
     *
     * @param s_SSID
     * @param s_password
     * @param securityMode
     * @return
     */
    public boolean setWifiApConfiguration(String s_SSID, String s_password, int securityMode) {
        // WifiManager's hotspot methods are looked up by reflection at run time, with the
        // parameter type taken from the config object's class; the listed reflection exceptions
        // are logged and give false.
        android.net.wifi.WifiConfiguration config = getWifiConfig(s_SSID, s_password, securityMode);

        // 用反射调用函数
        try {
            Method method = wifiManager.getClass().getMethod("setWifiApConfiguration", config.getClass());

            Boolean rt = (Boolean) method.invoke(wifiManager, config);
            Log.d(TAG, " rt = " + rt);
            return rt;
        } catch (NoSuchMethodException e) {
            android.util.Log.e(TAG, String.valueOf(e.getMessage()));
        } catch (IllegalArgumentException e) {
            android.util.Log.e(TAG, String.valueOf(e.getMessage()));
        } catch (IllegalAccessException e) {
            android.util.Log.e(TAG, String.valueOf(e.getMessage()));
        } catch (InvocationTargetException e) {
            android.util.Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return false;
    }


    /**
     * 设置wifi热点开关
     *
     * @param enabled 开或关
     */
    public boolean setWifiApEnabled(boolean enabled) {
        try {
            Method setApEnabledMethod = wifiManager.getClass()
                    .getMethod("setWifiApEnabled", android.net.wifi.WifiConfiguration.class,
                            boolean.class);
            // Passes null as the configuration argument together with the requested on/off flag.
            // Any exception, including a missing method, is logged and gives false; the 200 ms
            // sleep runs only when the call succeeds.
            Boolean rt = (Boolean) setApEnabledMethod.invoke(wifiManager, null, enabled);
            Thread.sleep(200);
            return rt;
        } catch (Exception e) {
            android.util.Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return false;
    }

    private void aptest() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(context.CONNECTIVITY_SERVICE);
    }

    //查看Wifi热点的开关状态
    public static int WIFI_AP_STATE_DISABLING = 10;
    /**
     * Values to compare with the result of getWifiAPState.
     */
    public static int WIFI_AP_STATE_DISABLED = 11;
    public static int WIFI_AP_STATE_ENABLING = 12;
    public static int WIFI_AP_STATE_ENABLED = 13;
    public static int WIFI_AP_STATE_FAILED = 14;


    public int getWifiAPState() {
        // -1 is returned when the reflected call fails, which lies outside the 10 to 14 range of
        // the constants above.
        int state = -1;
        try {
            Method getApStateMethod = wifiManager.getClass().getMethod("getWifiApState");
            state = (Integer) getApStateMethod.invoke(wifiManager);
        } catch (Exception e) {
            android.util.Log.e(TAG, String.valueOf(e.getMessage()));
        }
        Log.i("WifiAP", "getWifiAPState.state " + state);
        return state;
    }

    //热点名字
    public String getValidApSsid() {
        try {
            // Any failure, including a null configuration from the reflected call, ends in the
            // catch block and gives null.
            Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
            android.net.wifi.WifiConfiguration config = (android.net.wifi.WifiConfiguration) method.invoke(wifiManager);
            return config.SSID;
        } catch (Exception e) {
            android.util.Log.e(TAG, String.valueOf(e.getMessage()));
            return null;
        }
    }

    //热点密码
    public String getValidPassword() {
        try {
            // Reads the stored hotspot passphrase the same way getValidApSsid reads the name, and
            // gives null on any failure.
            Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
            android.net.wifi.WifiConfiguration config = (android.net.wifi.WifiConfiguration) method.invoke(wifiManager);
            return config.preSharedKey;
        } catch (Exception e) {
            android.util.Log.e(TAG, String.valueOf(e.getMessage()));
            return null;
        }
    }

    /**
     * 获取链接到热点的设备的IP地址
     * @return
     */
    public ArrayList<String> getWifiApConnect() {
        ArrayList<String> apConnectedList = new ArrayList<String>();
        BufferedReader br = null;
        try {
            // After splitting on runs of spaces, each line of /proc/net/arp gives the IP in field
            // 0 and the hardware address in field 3; the header line's field 3 is not MAC-shaped,
            // so that line is skipped.
            br = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = br.readLine()) != null) {
                Log.i(TAG, "line>>>:" + line);
                String[] splitted = line.split(" +");
                if ((splitted != null) && (splitted.length >= 4)) {
                    // Basic sanity check
                    String mac = splitted[3];

                    //匹配以MAC地址
                    if (mac.matches("..:..:..:..:..:..")) {
                        boolean isReachable = InetAddress.getByName(splitted[0]).isReachable(300);
                        if (isReachable) {
                            String ip = splitted[0];
                            apConnectedList.add("" + ip + "#" + mac);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception stops reading, but the entries collected so far are still returned.
            Log.e(this.getClass().toString(), e.toString());
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                Log.e(this.getClass().toString(), e.getMessage());
            }
        }
        return apConnectedList;
    }
}
