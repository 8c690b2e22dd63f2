/*
 * Runs a manual test screen for network features. A list shows fixed labels, and tapping one
 * starts the matching Wifi, Mobile, Communication, Coexist or TCP call on a new thread, with
 * results sent to logcat and, for most cases, to the on-screen log view. The helper objects and
 * the two TCP target addresses are set in onCreate and shared by every click thread, by mCallback
 * and by testDo. Wi-Fi registration starts in onCreate and is undone in onDestroy. The network
 * callback is registered only by requestWifiAndTcpTest and is released there or in onDestroy.
 */
package com.test.andcomlib;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.test.communication.Coexist;
import com.test.communication.CoexistTest;
import com.test.communication.Communication;
import com.test.communication.Eth;
import com.test.communication.Mobile;
import com.test.communication.Tcp;
import com.test.communication.Wifi;
import com.test.file.TestPreference;
import com.test.poslog.Log;
import com.test.testframe.AndComLibBaseActivity;
import com.test.testframe.LogView;
import com.test.testframe.ShowLogHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class CommunicationActivity  extends AndComLibBaseActivity {
    private static final String TAG = "test_tag_UposTestLibTest";
    ListView listView;
    ShowLogHandler logHandler;
    LogView logView;

    /**
     * Created in onCreate with this activity as context, then used from the worker threads that
     * the click handler starts.
     */
    Communication communication;
    Mobile mobile;
    Wifi wifi;
    Eth eth;
    Coexist coexist;
    /**
     * Stays null until requestWifiAndTcpTest runs, so a non-null value means mCallback is
     * registered and must be unregistered before another request or on destroy.
     */
    ConnectivityManager mCm;
    /**
     * TCP echo targets for the Wi-Fi and Ethernet tests; onCreate loads both from preferences, so
     * stored values replace the built-in fallbacks.
     */
    String wifiTcpIp;
    String ethTcpIp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_layout);
        // initView must come first, because setListen attaches its listener to listView, which is
        // still null until initView assigns it.
        initView();
        setListen();
        // The helpers are built after the listener is attached; clicks are only delivered after
        // onCreate returns, so every click thread sees them set.
        mobile = new Mobile(this);
        communication = new Communication(this);
        wifi = new Wifi(this);
        eth = new Eth(this);
        coexist = new Coexist(this);
        TestPreference testPreference = new TestPreference(this);
        wifiTcpIp = testPreference.getString("WIFI_TCP_IP", "172.22.2.49");
        ethTcpIp = testPreference.getString("ETH_TCP_IP", "172.27.16.22");
        // Paired with unregisterWifi in onDestroy.
        wifi.registerWifi();

    }
    private void initView() {
        listView = (ListView) findViewById(R.id.lv_test_castList);
        // Each row's text is a label from getDataCase, and the click handler reads that text back
        // to choose the action.
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1,getDataCase()));
        logView = (LogView) findViewById(R.id.lv_test_showMessage);
        // showMessage writes through this handler into logView.
        logHandler = new ShowLogHandler(logView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wifi.unregisterWifi();
        // The null check skips the call when no callback was registered; ConnectivityManager
        // throws IllegalArgumentException when asked to unregister a callback it does not hold.
        if (mCm != null)
            mCm.unregisterNetworkCallback(mCallback);
    }

    /**
     * List order is display order, and each label must equal a string tested in setListen exactly,
     * so renaming a label means changing both places.
     */
    private List<String> getDataCase()
    {
        List<String> data = new ArrayList<String>();
        //wifi

        data.add("wifi tcp");
        data.add("eth tcp");
        data.add("getWifiApConnect");
        data.add("wifiApEnable");
        data.add("wifiApDisable");
        data.add("setWifiApCfg");
        data.add("getWifiApStatus");
        data.add("getWifiApCfg");
        data.add("closeAll");
        data.add("WifiEnable");
        data.add("WifiDisable");
        data.add("coexist test");
        data.add("coexist test");
        data.add("coexist result");

        data.add("tcp");
        data.add("aaaa");
        //mobile

        data.add("mobile open");
        data.add("mobile close");
        data.add("simTran");
        data.add("getMobileDataState");

        //SubscriptionManager
        data.add("setDefaultDataSubId 电信");
        data.add("setDefaultDataSubId 移动");
        data.add("getDefaultSubId");
        data.add("getDefaultDataSubId");

        //eth

        data.add("eth getEthernetState");
        //Communication
        data.add("comunication open eth");
        data.add("comunication close eth");
        data.add("comunication open wifi");
        data.add("wifi connect");
        data.add("getConnectSSID");

        return data;
    }
    //开启wifi热点
    public void stratWifiAp(String mSSID, String mPasswd) {
        Method method = null;
        //获取wifi服务
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        try {
            // getMethod looks the method up on the runtime WifiManager class; if the platform
            // lacks it, NoSuchMethodException is thrown and caught below.
            method = wifiManager.getClass().getMethod(
                    "setWifiApEnabled", WifiConfiguration.class, boolean.class);
            //配置wifi
            WifiConfiguration netConfig = new WifiConfiguration();
            netConfig.SSID = mSSID;
            netConfig.preSharedKey = mPasswd;
            // Builds a WPA2-PSK configuration that allows RSN and WPA protocols and both CCMP and
            // TKIP for pairwise and group ciphers.
            netConfig.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.OPEN);
            netConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            netConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            //WPA2_PSK
            netConfig.allowedKeyManagement
                    .set(Wifi.KEYMGMT_WPA2_PSK);
            netConfig.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.CCMP);
            netConfig.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.TKIP);
            netConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            netConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            //调用wifi热点的方法
            method.invoke(wifiManager, netConfig, true);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }
    private void setListen()
    {

        // Runs on the UI thread; each branch starts its own Thread so that blocking calls, and
        // socket I/O in testDo, stay off it.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            Intent intent = new Intent();
            Class testClass;
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The simple_expandable_list_item_1 row is a TextView, so its text is the label
                // string.
                String name = (String) ((TextView)view).getText();
                testClass = null;
                // The branches are separate ifs rather than an else chain, but each tests a
                // different label, so a tap runs at most one action.
                if(name.equals("getWifiApConnect")){
                    Log.i(TAG , "1111111111111111111111111111111");
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            // Prints the client count first, then one line per entry in the
                            // returned list.
                            ArrayList<String> clients = wifi.getWifiApConnect();

                            showMessage("getWifiApConnect length:" + clients.size());
                            for(String client:clients)
                            {
                                showMessage("getWifiApConnect " + client);
                            }
                        }
                    }.start();
                }
                if(name.equals("wifiApEnable"))
                {
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            boolean isTrue = wifi.setWifiApEnabled(true);
                            showMessage("setWifiApEnabled ret:" + isTrue);
                        }
                    }.start();
                }
                if(name.equals("wifiApDisable"))
                {
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            boolean isTrue = wifi.setWifiApEnabled(false);
                            showMessage("wifiApDisable ret:" + isTrue);
                        }
                    }.start();
                }
                if(name.equals("setWifiApCfg"))
                {
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            // Sets the hotspot to a fixed SSID and password; the third argument
                            // goes to Wifi unchanged, and nothing is reported.
                            wifi.setWifiApConfiguration("LDRDTEST", "PASSWORD_PLACEHOLDER", 2);
                        }
                    }.start();
                }
                if(name.equals("getWifiApStatus"))
                {
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            // Shows the raw integer state as Wifi returns it.
                            int state = wifi.getWifiAPState();
                            showMessage("getWifiAPState ret:" + state);
                        }
                    }.start();
                }
                if(name.equals("getWifiApCfg"))
                {
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            String ssid = wifi.getValidApSsid();
                            String pwd = wifi.getValidPassword();
                            // The '#' after each part marks where it ends; an SSID "X" with an
                            // empty password prints "getWifiApCfg ret:X##".
                            showMessage("getWifiApCfg ret:" + ssid + "#" + pwd + "#");
                        }
                    }.start();
                }
                if(name.equals("closeAll"))
                {
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            // The return value is ignored, so this case shows nothing on screen.
                            communication.closeAllCommunicationMode();
                        }
                    }.start();
                }
                if(name.equals("WifiEnable"))
                {
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            boolean isTrue = wifi.setWifiEnable(true);
                            showMessage("setWifiEnable ret:" + isTrue);
                            wifi.setWifiEnable(true);
                        }
                    }.start();
                }
                if(name.equals("WifiDisable"))
                {
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            boolean isTrue = wifi.setWifiEnable(false);
                            showMessage("setWifiDisable ret:" + isTrue);
                            wifi.setWifiEnable(true);
                        }
                    }.start();
                }
                //mobile
                {
                    if (name.equals("mobile open")) {
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                // The mobile cases call Mobile directly; open and close show their
                                // boolean result.
                                boolean isTrue = mobile.setMobileDataEnabled(true);
                                showMessage("open mobile ret:" + isTrue);
                            }
                        }.start();
                    }
                    if (name.equals("mobile close")) {
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                boolean isTrue = mobile.setMobileDataEnabled(false);
                                showMessage("close mobile ret:" + isTrue);
                            }
                        }.start();
                    }
                    if (name.equals("simTran")) {
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                // simTran waits on data states step by step, so it runs on this
                                // worker thread and not on the UI thread.
                                simTran();
                            }
                        }.start();
                    }
                    if (name.equals("getMobileDataState")) {
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                // The state goes only to logcat, not to the on-screen log.
                                Log.i(TAG, "getMobileDataState:" + mobile.getMobileDataState());
                            }
                        }.start();
                    }
                    if (name.equals("getActiveSubscriptionInfoCount")) {
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                            }
                        }.start();
                    }
                    if (name.equals("setDefaultDataSubId 电信")) {
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                // Makes slot 0 the default data SIM; the next case uses slot 1,
                                // and neither reports a result.
                                mobile.setDefaultSimCard(0);
                            }
                        }.start();
                    }
                    if (name.equals("setDefaultDataSubId 移动")) {
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                mobile.setDefaultSimCard(1);
                            }
                        }.start();
                    }
                    if (name.equals("getDefaultSubId")) {
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                            }
                        }.start();
                    }
                    if (name.equals("getDefaultDataSubId")) {
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                            }
                        }.start();
                    }
                }
                //eth
                {
                    if (name.equals("eth getEthernetState")) {
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                            }
                        }.start();
                    }
                }
                //Communication
                {
                    if (name.equals("comunication open eth")) {
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                for (int count = 0; count < 1; count++) {
                                    int excuseTime = 0;
                                    Log.i(TAG, "excuse time:" + excuseTime++);
                                    // Switches the communication type to Ethernet and shows
                                    // whether the switch succeeded.
                                    boolean isTrue = communication.setCommunicationType(Communication.TYPE_ETH);
                                    showMessage("open eth:" + isTrue);
                                }
                            }
                        }.start();
                    }
                if(name.equals("comunication close eth")){
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            // Closes every communication mode, not only Ethernet, and shows the
                            // boolean result.
                            boolean isTrue = communication.closeAllCommunicationMode();

                            showMessage("close eth:"+isTrue);

                        }
                    }.start();
                }

                if(name.equals("comunication open wifi")){
                        new Thread(){
                            @Override
                            public void run() {
                                super.run();
                                // Switches the communication type to Wi-Fi; the result is only
                                // logged.
                                boolean isTrue = communication.setCommunicationType(Communication.TYPE_WIFI);
                                Log.i(TAG , "open wifi:"+isTrue);

                            }
                        }.start();
                }
                    if (name.equals("wifi connect")) {
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                // Joins the fixed network through the Wifi helper directly rather
                                // than through Communication; the result is only logged.
                                boolean isTrue = wifi.wifiConnect("LDRDTEST", "PASSWORD_PLACEHOLDER",2);
                                Log.i(TAG, "open wifi:" + isTrue);

                            }
                        }.start();
                    }

                    if(name.equals("coexist test")){
                        new Thread(){
                            @Override
                            public void run() {
                            super.run();
                            // Reads the JSON config from the external-storage path and passes the
                            // text to coexistTest without parsing it here.
                            String buf = CoexistTest.ReadFile("/sdcard/coexist_config.json");
                            coexist.coexistTest(buf);
                            }
                        }.start();
                    }

                if(name.equals("coexist result")){
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            // Status and output are only logged; call this after a coexist test to
                            // read what it produced.
                            Log.i(TAG , "status:"+coexist.getCoexistTestStatus());
                            Log.i(TAG , "@@@@@@@@"+coexist.getCoexistTestOutput().toString());
                        }
                    }.start();
                }

                if(name.equals("aaaa")){
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            // Asks the system for a Wi-Fi network and runs both TCP tests, as
                            // described at requestWifiAndTcpTest.
                            requestWifiAndTcpTest();
                        }
                    }.start();
                }

                if(name.equals("wifi tcp")){
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            // Runs the echo test against the Wi-Fi target on port 5000; the
                            // outcome is only logged.
                            boolean isTrue =  testDo(wifiTcpIp,5000);
                            Log.i(TAG , " aaaaaaaaa>>>>>wifi tcp result:"+isTrue);
                        }
                    }.start();
                }

                if(name.equals("eth tcp")){
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            // Same echo test against the Ethernet target.
                            boolean isTrue =  testDo(ethTcpIp,5000);
                            Log.i(TAG , " aaaaaaaaa>>>>>eth tcp result:"+isTrue);
                        }
                    }.start();
                }


                    if (name.equals("getConnectSSID")) {
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                // Reads the SSID of the current Wi-Fi connection, then logs it and
                                // shows it on screen.
                                String SSID = wifi.getConnectSSID();
                                Log.i(TAG, "getConnectSSID:" + SSID);
                                showMessage("getConnectSSID:" + SSID);


                            }
                        }.start();
                    }
                }
            }
        });
    }

    /**
     * Enables Wi-Fi, joins the fixed network, then checks that Wi-Fi reports CONNECTED; the first
     * failing step returns false and the later ones do not run.
     */
    private boolean wifiConnect()
    {
        boolean isTrue = communication.wifi.setWifiEnable(true);
        if(!isTrue)
            return false;

        isTrue = communication.wifi.wifiConnect("LDRDTEST", "PASSWORD_PLACEHOLDER", 2);
        if(!isTrue)
            return false;

        isTrue = communication.wifi.judgeWifiState(NetworkInfo.State.CONNECTED);
        if(!isTrue)
            return false;

        Log.i(TAG , "connect wifi success");
        return true;
    }

    /**
     * Registered by requestWifiAndTcpTest; when the requested Wi-Fi network becomes available it
     * binds the process to that network and runs both TCP tests.
     */
    ConnectivityManager.NetworkCallback mCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(final Network network) {
            Log.d("MainActivity", "Network is available!");
            // Binding the process makes sockets it opens from then on use this network; the
            // boolean result is only logged.
            boolean result = ConnectivityManager.setProcessDefaultNetwork(network);
            Log.d("MainActivity", "RESULT: " + result);

            // A non-null process default confirms the bind before the tests start.
            if (ConnectivityManager.getProcessDefaultNetwork() != null) {
                Log.d("MainActivity", "Successfully set default network ");

                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        // The loop bound of 1 runs the body once, with i = 0.
                        for(int i = 0 ; i < 1; i++) {
                            boolean isTrue = testDo(wifiTcpIp, 5000);
                            Log.i(TAG, " bbbbbbb>>>>>wifi tcp result:" + isTrue);

                            isTrue = testDo(ethTcpIp, 5000);
                            Log.i(TAG, " bbbbbbb>>>>>eth tcp result:" + isTrue);
                        }
                    }
                }.start();
            }
        }
    };


    /**
     * Registers mCallback for a Wi-Fi network with internet capability, then starts both TCP tests
     * at once.
     */
    protected  void requestWifiAndTcpTest()
    {
        Log.i(TAG,"aaaaaaaaaaaaaaaaaaaaaaa");
            // A callback may be registered once: a second tap asks anew.
            if (mCm != null)
                mCm.unregisterNetworkCallback(mCallback);
            // Fetched again on each call and kept in mCm, so onDestroy can release the callback.
            mCm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            NetworkRequest networkRequest = builder.build();
            mCm.requestNetwork(networkRequest, mCallback);
        Log.i(TAG,"bbbbbbbbbbbbb");

        // This thread does not wait for onAvailable, so these results use whatever network the
        // process has at that moment; the callback runs its own pair of tests later.
        new Thread(){
                @Override
                public void run() {
                    super.run();
                    for(int i = 0 ; i < 1; i++) {
                        boolean isTrue = testDo(wifiTcpIp, 5000);
                        Log.i(TAG, " aaaaaaaaa>>>>>wifi tcp result:" + isTrue);

                        isTrue = testDo(ethTcpIp, 5000);
                        Log.i(TAG, " aaaaaaaa>>>>>eth tcp result:" + isTrue);
                    }
                }
            }.start();
    }

    /**
     * Returns true only if it connects to ip:port, sends "hello world" and reads back exactly as
     * many bytes; the socket is closed on every path once the connect succeeds.
     */
    private boolean testDo(String ip,int port ){
        Tcp tcp = new Tcp();
        // A null socket means the connect failed, so there is nothing to close.
        Socket socket = tcp.connectSocket(ip, port,5000);
        if (socket == null)
            return false;
        boolean isTrue = tcp.sendMsg(socket, "hello world".getBytes());
        if(!isTrue) {
            tcp.closeSocket(socket);
            return false;
        }

        // "hello world" is 11 ASCII characters, so 11 matches the number of bytes sent.
        int length = "hello world".length();
        byte[] buf = new byte[length];
        // Any count other than 11, shorter or an error value, fails the test; the received bytes
        // are never compared with the message.
        int receiveLength = tcp.receiveMsg(socket, buf, length, 5000);
        if(receiveLength != length) {
            tcp.closeSocket(socket);
            return false;
        }

        tcp.closeSocket(socket);
        return true;
    }

    /**
     * Steps mobile data through slot switches: turn data off and wait for DATA_DISCONNECTED, then
     * pick slot 0, 1 and 0 with data off, and finally turn data on and wait for DATA_CONNECTED on
     * slot 0 and then on slot 1. The first failed step shows its error and stops the sequence.
     */
    public  void simTran(){
            Log.i(TAG , "111111111111111111111111");
            boolean isTrue = mobile.setMobileDataEnabled(false);
            if(!isTrue)
            {
                showMessage("setMobileDataEnabled false error");
                return;
            }
            Log.i(TAG , "22222222222222222222222");


            // Confirms the disconnect before changing the default SIM, so each switch happens with
            // data down.
            isTrue = mobile.judgeGetDataState(TelephonyManager.DATA_DISCONNECTED);
            if(!isTrue)
            {
                showMessage("judgeGetDataState DATA_DISCONNECTED");
                return;
            }
            Log.i(TAG , "33333333333333333333333333");

            // Each slot change is followed by disabling data again and checking the state, which
            // repeats the off-switch-confirm cycle for every slot.
            isTrue = mobile.setDefaultSimCard(0);
            if(!isTrue)
            {
                showMessage("setDefaultSimCard 0 error");
                return;
            }
            Log.i(TAG , "4444444444444444444444444444444");

            isTrue = mobile.setMobileDataEnabled(false);
            if(!isTrue)
            {
                showMessage("setMobileDataEnabled false error");
                return;
            }
            Log.i(TAG , "555555555555555555555555555");
            isTrue = mobile.judgeGetDataState(TelephonyManager.DATA_DISCONNECTED);
            if(!isTrue)
            {
                showMessage("judgeGetDataState DATA_DISCONNECTED");
                return;
            }
            Log.i(TAG , "66666666666666666666666666666");

            isTrue = mobile.setDefaultSimCard(1);
            if(!isTrue)
            {
                showMessage("setDefaultSimCard 1 error");
                return;
            }
            Log.i(TAG , "777777777777777777777777777777");

            isTrue = mobile.setMobileDataEnabled(false);
            if(!isTrue)
            {
                showMessage("setMobileDataEnabled false error");
                return;
            }
            Log.i(TAG , "888888888888888888888888");

            isTrue = mobile.judgeGetDataState(TelephonyManager.DATA_DISCONNECTED);
            if(!isTrue)
            {
                showMessage("judgeGetDataState DATA_DISCONNECTED");
                return;
            }
            Log.i(TAG , "9999999999999999999999999999");

            isTrue = mobile.setDefaultSimCard(0);
            if(!isTrue)
            {
                showMessage("setDefaultSimCard 0 error");
                return;
            }
            Log.i(TAG , "000000000000000000000000000");

            // From here data is turned on, and DATA_CONNECTED is expected rather than
            // DATA_DISCONNECTED.
            isTrue = mobile.setMobileDataEnabled(true);
            if(!isTrue)
            {
                showMessage("setMobileDataEnabled true error");
                return;
            }
            Log.i(TAG , "aaaaaaaaaaaaaaaaaaaaaaaa");

            isTrue = mobile.judgeGetDataState(TelephonyManager.DATA_CONNECTED);
            if(!isTrue)
            {
                showMessage("judgeGetDataState DATA_CONNECTED");
                return;
            }
            Log.i(TAG , "bbbbbbbbbbbbbbbbbbbbbbbbb");

            // Switches to slot 1 while data is on, then enables data and waits for DATA_CONNECTED
            // again.
            isTrue = mobile.setDefaultSimCard(1);
            if(!isTrue){
                showMessage("setDefaultSimCard 1 error");
                return;
            }
        Log.i(TAG , "ccccccccccccccccccccccccccccc");

            isTrue = mobile.setMobileDataEnabled(true);
            if(!isTrue){
                showMessage("setMobileDataEnabled true error");
                return;
            }
        Log.i(TAG , "ddddddddddddddddddddddddddddddd");

            isTrue = mobile.judgeGetDataState(TelephonyManager.DATA_CONNECTED);
            if(!isTrue){
                showMessage("judgeGetDataState DATA_CONNECTED");
                return;
            }
        Log.i(TAG , "eeeeeeeeeeeeeeeeeeeeeeeeeeee");

        }
    /**
     * Writes msg to logcat and to the on-screen log view; the boolean passed to logHandler is
     * always false here.
     */
    public void showMessage(String msg)
    {
        Log.i(TAG,msg);
        logHandler.showMessage(msg,false);
    }
}
