package com.test.andcomlib;

import static com.test.andcomlib.NetScreens.clickRow;
import static com.test.andcomlib.NetScreens.text;
import static com.test.andcomlib.NetScreens.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.test.testframe.LogView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MobileActivityTest {

    @Test
    public void simTypeDataOnOffAndSignalLevel() throws Exception {
        TelephonyManager telephonyManager = NetScreens.twoSimCards();
        shadowOf(telephonyManager).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
        MobileActivity activity = Robolectric.buildActivity(MobileActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_MobileTestMenu);
        LogView log = activity.findViewById(R.id.logview_mobile_showMessage);

        clickRow(list, "getSimType");
        assertTrue(text(log).contains("getSimType:GSM_OR_WCDMA"));

        clickRow(list, "mobile enable");
        assertTrue(waitFor(5000, () -> text(log).contains("setMobileDataEnabled:true")));
        assertTrue(telephonyManager.isDataEnabled());
        clickRow(list, "mobile disable");
        assertTrue(waitFor(5000, () -> !telephonyManager.isDataEnabled()));

        // -101 dBm is ASU 6: two bars of the GSM/WCDMA scale.
        shadowOf(telephonyManager).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(),
                new CellSignalStrengthGsm(-101, 0, Integer.MAX_VALUE), new CellSignalStrengthWcdma(),
                new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
        clickRow(list, "mobile lev");
        assertTrue(text(log), text(log).contains("getSignalLev:2"));
    }
}
