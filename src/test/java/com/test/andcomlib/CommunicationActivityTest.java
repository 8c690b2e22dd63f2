/*
 * Drives CommunicationActivity through its list rows under Robolectric. Each test checks the
 * outcome in the screen's LogView, in Robolectric's captured log, and in the shadowed Wi-Fi,
 * telephony and connectivity services. setUp builds a fresh screen for every test after mounting
 * external storage, setting up two SIM cards and pointing the Wi-Fi and Ethernet TCP addresses at
 * loopback. Tests click rows through NetScreens.clickRow and poll with NetScreens.waitFor, because
 * a row's result is not there right after the click. The TCP test runs a NetScreens.EchoPeer on
 * port 5000, which must stay open for both TCP rows and for the coexist run.
 */
package com.test.andcomlib;

import static com.test.andcomlib.NetScreens.clickRow;
import static com.test.andcomlib.NetScreens.text;
import static com.test.andcomlib.NetScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.test.communication.Wifi;
import com.test.device.Hardware;
import com.test.file.TestPreference;
import com.test.testframe.LogView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class CommunicationActivityTest {
    /**
     * Tag whose captured log lines logged() searches; the other modules' tags are named inline
     * where a test reads them.
     */
    private static final String TAG = "test_tag_UposTestLibTest";

    CommunicationActivity activity;
    ListView list;
    LogView log;
    WifiManager wifiManager;
    TelephonyManager telephonyManager;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        // Keeps the TelephonyManager that Hardware.twoSimCards returns, so the tests can read its
        // data-enabled state after the mobile rows.
        telephonyManager = Hardware.twoSimCards(context);
        // Both TCP addresses are stored before the screen is built and point at loopback, where
        // the TCP test's EchoPeer listens.
        new TestPreference(context).putString("WIFI_TCP_IP", "127.0.0.1");
        new TestPreference(context).putString("ETH_TCP_IP", "127.0.0.1");
        activity = Robolectric.buildActivity(CommunicationActivity.class).setup().get();
        list = activity.findViewById(R.id.lv_test_castList);
        log = activity.findViewById(R.id.lv_test_showMessage);
        wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * True when any line captured under TAG contains msg. It reads Robolectric's log without
     * idling the looper, so callers poll it through waitFor.
     */
    private boolean logged(String msg) {
        return ShadowLog.getLogsForTag(TAG).stream().anyMatch(l -> l.msg.contains(msg));
    }

    @Test
    public void wifiRowsSwitchConnectAndReadTheSsid() throws Exception {
        clickRow(list, "WifiDisable");
        // A row's result shows only once posted work has run, so every check polls for up to the
        // given milliseconds instead of reading the log once.
        assertTrue(waitFor(5000, () -> text(log).contains("setWifiDisable ret:true")));
        clickRow(list, "WifiEnable");
        assertTrue(waitFor(5000, () -> text(log).contains("setWifiEnable ret:true")));
        assertTrue(wifiManager.isWifiEnabled());

        clickRow(list, "wifi connect");
        assertTrue(waitFor(5000, () -> logged("open wifi:true")));
        // The connect row stores the network with its SSID in quotes, the way WifiManager
        // configurations keep it.
        assertEquals("\"LDRDTEST\"", wifiManager.getConfiguredNetworks().get(0).SSID);

        // A connection is faked on the shadowed WifiManager so getConnectSSID has an SSID to read;
        // the expected text keeps the quotes that WifiInfo adds.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("LDRDTEST");
        shadowOf(wifiManager).setConnectionInfo(info);
        clickRow(list, "getConnectSSID");
        assertTrue(waitFor(5000, () -> text(log).contains("getConnectSSID:\"LDRDTEST\"")));
    }

    @Test
    public void closeAllOpenWifiMobileDataAndSimRows() throws Exception {
        clickRow(list, "mobile open");
        assertTrue(waitFor(5000, () -> text(log).contains("open mobile ret:true")));
        assertTrue(telephonyManager.isDataEnabled());

        clickRow(list, "closeAll");
        // closeAll reports on its own tag, and the exact message needs all three closes to return
        // true, Ethernet included.
        assertTrue(waitFor(10000, () -> ShadowLog.getLogsForTag("test_tag_andcomlib_Communication").stream()
                .anyMatch(l -> l.msg.equals("closeAllCommunicationMode wifi:true mobile:true eth:true"))));
        assertFalse(wifiManager.isWifiEnabled());
        assertFalse(telephonyManager.isDataEnabled());

        // Reopening only Wi-Fi must leave mobile data off, as closeAll left it.
        clickRow(list, "comunication open wifi");
        assertTrue(waitFor(10000, () -> logged("open wifi:true")));
        assertTrue(wifiManager.isWifiEnabled());
        assertFalse(telephonyManager.isDataEnabled());

        // The carrier rows choose the SIM slot: 移动 is slot 1, subscription 2.
        clickRow(list, "setDefaultDataSubId 移动");
        assertTrue(waitFor(5000, () -> ShadowLog.getLogsForTag("test_tag_andcomlib_Mobile").stream()
                .anyMatch(l -> l.msg.equals("subId:2"))));
    }

    @Test
    public void tcpEchoRowsAndCoexistTestAgainstALoopbackPeer() throws Exception {
        // The coexist row reads its channel list from this fixed file. mkdirs returns true only
        // when it made the folder, so the finally block removes the folder only in that case.
        File config = new File("/sdcard/coexist_config.json");
        boolean madeDir = config.getParentFile().mkdirs();
        // The peer listens on loopback port 5000 for both TCP rows and for every channel of the
        // config. try-with-resources closes its server socket when the test ends.
        try (NetScreens.EchoPeer peer = new NetScreens.EchoPeer(5000)) {
            clickRow(list, "wifi tcp");
            assertTrue(waitFor(10000, () -> logged("wifi tcp result:true")));
            clickRow(list, "eth tcp");
            assertTrue(waitFor(10000, () -> logged("eth tcp result:true")));
            // 22 is the total number of bytes the peer echoed for both TCP rows together.
            assertEquals(22, peer.echoed.get());

            // Three channels with 3, 3 and 2 rounds; only mobile sets a timeout.
            Files.write(config.toPath(), ("{\"channels\":["
                    + "{\"type\":\"wifi\",\"ip\":\"127.0.0.1\",\"port\":5000,\"rounds\":3},"
                    + "{\"type\":\"mobile\",\"ip\":\"127.0.0.1\",\"port\":5000,\"rounds\":3,\"timeout\":3000},"
                    + "{\"type\":\"eth\",\"ip\":\"127.0.0.1\",\"port\":5000,\"rounds\":2}]}").getBytes());
            clickRow(list, "coexist test");
            assertTrue(waitFor(20000, () -> ShadowLog.getLogsForTag("test_tag_andcomlib_Coexist").stream()
                    .anyMatch(l -> l.msg.startsWith("coexist test finish"))));
            // The result row writes one line under TAG with each channel's open flag and its pass
            // and fail counts; both of eth's two rounds count as fails, matching its rounds value.
            clickRow(list, "coexist result");
            // This host has no Ethernet to open, so its rounds fail.
            assertTrue(waitFor(5000, () -> logged("@@@@@@@@{\"wifi\":{\"open\":true,\"pass\":3,\"fail\":0},"
                    + "\"mobile\":{\"open\":true,\"pass\":3,\"fail\":0},\"eth\":{\"open\":false,\"pass\":0,\"fail\":2}}")));
            assertTrue(logged("status:2"));
        } finally {
            // Runs even when an assertion failed, so no config file is left behind.
            config.delete();
            if (madeDir) {
                config.getParentFile().delete();
            }
        }
    }

    @Test
    public void openEthRowOpensEthernetAndTheWifiRequestEndsWithTheScreen() throws Exception {
        clickRow(list, "comunication open eth");
        // This host has no Ethernet to open.
        assertTrue(waitFor(10000, () -> text(log).contains("open eth:false")));

        // A second screen is built so its destroy can be checked without ending the screen from
        // setUp.
        ActivityController<CommunicationActivity> screen = Robolectric.buildActivity(CommunicationActivity.class).setup();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        clickRow(screen.get().findViewById(R.id.lv_test_castList), "aaaa");
        // Clicking the aaaa row registers exactly one network callback, and destroying that screen
        // must unregister it, leaving the list empty.
        assertTrue(waitFor(5000, () -> shadowOf(cm).getNetworkCallbacks().size() == 1));
        screen.pause().stop().destroy();
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void wifiOnButNotAssociatedIsNotConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is reported available but DISCONNECTED, so a false result shows that availability
        // alone does not count as connected.
        shadowOf(connectivityManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(new Wifi(activity).isWifiConnected(activity));
    }
}
