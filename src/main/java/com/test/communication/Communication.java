/*
 * Holds one Wifi, one Mobile and one Eth helper, made at construction, and switches them as a
 * group. Both methods make every switch call they need even after one fails, and fold the results
 * into one boolean. A false return therefore does not say which channel failed.
 */
package com.test.communication;

import android.content.Context;

import com.test.poslog.Log;

/**
 * Chooses the communication channel: Wi-Fi, mobile data or Ethernet, one on and the others off.
 */
public class Communication {
    private static final String TAG = "test_tag_andcomlib_Communication";
    public static final int TYPE_MOBILE = 1;
    public static final int TYPE_WIFI = 2;
    public static final int TYPE_ETH = 3;

    /** Registered, so its connect state follows the broadcasts. */
    public Wifi wifi;
    Mobile mobile;
    Eth eth;

    public Communication(Context context) {
        wifi = new Wifi(context);
        wifi.registerWifi();
        mobile = new Mobile(context);
        eth = new Eth(context);
    }

    /**
     * Turns Wi-Fi, mobile data and Ethernet off; true when all three are off.
     */
    public boolean closeAllCommunicationMode() {
        // All three calls run before the results are combined, so one failure does not leave the
        // others on.
        boolean isWifi = wifi.setWifiEnable(false);
        boolean isMobile = mobile.setMobileDataEnabled(false);
        boolean isEth = eth.setEthEnable(false);
        Log.i(TAG, "closeAllCommunicationMode wifi:" + isWifi + " mobile:" + isMobile + " eth:" + isEth);
        return isWifi && isMobile && isEth;
    }

    /**
     * Turns the other channels off, then the chosen one on.
     *
     * @param type TYPE_MOBILE, TYPE_WIFI or TYPE_ETH
     * @return false for an unknown type or when a step fails
     */
    public boolean setCommunicationType(int type) {
        Log.i(TAG, "setCommunicationType(" + type + ")");
        if (type != TYPE_MOBILE && type != TYPE_WIFI && type != TYPE_ETH) {
            return false;
        }
        boolean isTrue = true;
        // The non-short-circuit &= keeps every call running. The offs come first, so the chosen
        // channel is the only one on at the end. For example, TYPE_ETH turns Wi-Fi and mobile off,
        // then Ethernet on.
        if (type != TYPE_WIFI)
            isTrue &= wifi.setWifiEnable(false);
        if (type != TYPE_MOBILE)
            isTrue &= mobile.setMobileDataEnabled(false);
        if (type != TYPE_ETH)
            isTrue &= eth.setEthEnable(false);

        if (type == TYPE_WIFI)
            isTrue &= wifi.setWifiEnable(true);
        else if (type == TYPE_MOBILE)
            isTrue &= mobile.setMobileDataEnabled(true);
        else
            isTrue &= eth.setEthEnable(true);
        return isTrue;
    }
}
