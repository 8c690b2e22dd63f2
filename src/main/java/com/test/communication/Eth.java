/*
 * Switches Ethernet on or off. AndComLib.isSystemPermission chooses between a direct reflective
 * call on the Ethernet manager and the companion service's AIDL call. setEthEnable returns
 * whatever the chosen path reports.
 */
package com.test.communication;

import android.content.Context;

import com.test.aidl_do.ServiceConfig;
import com.test.config.AndComLib;
import com.test.poslog.Log;

import java.lang.reflect.Method;

/**
 * Ethernet on/off, beside Wifi and Mobile: done here with system permission, otherwise through
 * the companion service.
 */
public class Eth {
    private static final String TAG = "test_tag_andcomlib_Eth";
    /** Context.ETHERNET_SERVICE, hidden from apps. */
    private static final String ETHERNET_SERVICE = "ethernet";
    Context context;

    public Eth(Context ctx) {
        context = ctx;
    }

    /**
     * 以太网打开或关闭
     */
    public boolean setEthEnable(boolean bEnable) {
        Log.i(TAG, "setEthEnable(" + bEnable + ")...");
        boolean isTrue;
        //判断是否有系统权限
        if (AndComLib.isSystemPermission())
            isTrue = setEthEnable_system(bEnable);
        else
            isTrue = ServiceConfig.getServiceDo().setEthEnable_aidl(bEnable, true);
        return isTrue;
    }

    /**
     * EthernetManager.setEthernetEnabled, a system API reached by reflection. A device without an
     * Ethernet service has no Ethernet to turn on, and it is off already.
     */
    public boolean setEthEnable_system(boolean bEnable) {
        Object ethernetManager = context.getSystemService(ETHERNET_SERVICE);
        if (ethernetManager == null) {
            Log.i(TAG, "no ethernet service");
            // Turning off reports success and turning on reports failure: the result is false when
            // bEnable is true and true when it is false.
            return !bEnable;
        }
        try {
            // Looked up by name on the runtime class. A missing method or a refused call lands in
            // the catch and gives false.
            Method method = ethernetManager.getClass().getMethod("setEthernetEnabled", boolean.class);
            method.invoke(ethernetManager, bEnable);
            Log.i(TAG, "set eth " + (bEnable ? "Enable" : "Disable"));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
