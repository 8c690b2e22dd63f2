/*
 * Checks MobileActivity's rows and the Mobile class against two SIM cards, with Hardware.Phone
 * installed as an extra shadow for every test here. The screen test clicks rows and reads the
 * LogView, polling where the data state changes later. The second test calls Mobile directly
 * before any signal has been reported.
 */
package com.test.andcomlib;

import static com.test.andcomlib.NetScreens.clickRow;
import static com.test.andcomlib.NetScreens.text;
import static com.test.andcomlib.NetScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.test.communication.Mobile;
import com.test.device.Hardware;
import com.test.testframe.LogView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Hardware.Phone.class)
public class MobileActivityTest {

    @Test
    public void simTypeDataOnOffAndSignalLevel() throws Exception {
        // The returned manager is the one whose isDataEnabled shows each data row's effect below.
        TelephonyManager telephonyManager = Hardware.twoSimCards(RuntimeEnvironment.getApplication());
        MobileActivity activity = Robolectric.buildActivity(MobileActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_MobileTestMenu);
        LogView log = activity.findViewById(R.id.logview_mobile_showMessage);

        clickRow(list, "getSimType");
        // getSimType's line is read at once, without a wait.
        assertTrue(text(log).contains("getSimType:GSM_OR_WCDMA"));

        clickRow(list, "mobile enable");
        assertTrue(waitFor(5000, () -> text(log).contains("setMobileDataEnabled:true")));
        assertTrue(telephonyManager.isDataEnabled());
        clickRow(list, "mobile disable");
        // Disable is checked on the manager's state rather than in the log.
        assertTrue(waitFor(5000, () -> !telephonyManager.isDataEnabled()));

        // The SIM's -101 dBm is ASU 6: two bars of the GSM/WCDMA scale.
        clickRow(list, "mobile lev");
        assertTrue(text(log), text(log).contains("getSignalLev:2"));
    }

    @Test
    public void lteLevelBeforeAnySignalAndDataSubIdWithoutTheHiddenGetterAreZero() {
        TelephonyManager telephonyManager = Hardware.twoSimCards(RuntimeEnvironment.getApplication());
        // Network type LTE is set before Mobile is built, so the level asked for below is that of
        // an LTE network.
        shadowOf(telephonyManager).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        Mobile mobile = new Mobile(RuntimeEnvironment.getApplication());
        // No listener is registered, so no signal strength has come.
        assertEquals(0, mobile.getSignalLev());
        // SDK 35's SubscriptionManager has no getDefaultDataSubId.
        assertEquals(0, mobile.getDefaultDataSubId());
    }
}
