/*
 * Provides the library's entry point. Static calls report the version, bind, release and query the
 * remote service through ServiceConfig, and hold a process-wide flag that decides whether
 * system-permission code paths may run. A lazily created singleton owns three Logcat capturers,
 * one per log buffer name: startLogcat starts a capturer by name and stopLogcat stops it again.
 * According to the note on bindService, binding comes before any other call.
 */
package com.test.config;

import android.content.Context;

import com.test.aidl_do.ServiceConfig;
import com.test.poslog.Log;
import com.test.poslog.Logcat;
import com.test.system.SystemLib;

public class AndComLib {
    private static final String TAG = "test_tag_andcomlib_andcomlib";
    private static final String VERSION = "V1.4.0.20221206";
    /**
     * Defaults to false, and isSystemPermission reads it only when SystemLib.checkLandiDevice
     * returns true.
     */
    private static boolean systemPermission = false;
    /**
     * Set by the first getInstance call, then returned unchanged by every later call.
     */
    private static AndComLib instance = null;
    Logcat logcatMain;
    Logcat logcatRadio;
    Logcat logcatEvent;

    private AndComLib() {
        Log.i(TAG, AndComLib.class.getSimpleName() + " Version:" + VERSION);
        logcatMain = new Logcat();
        logcatRadio = new Logcat();
        logcatEvent = new Logcat();
    }

    // static method
    public static String getVersion() {
        return VERSION;
    }

    public static AndComLib getInstance() {
        if(instance == null)
            instance = new AndComLib();

        return instance;
    }

    /**
     * 判断应用是否可以使用系统权限节点
     * @return ture 能执行系统权限
     */
    public static boolean isSystemPermission() {
        // Where checkLandiDevice is false the stored flag is ignored and true is returned, so
        // setSystemPermission only has an effect where that check holds.
        if(!SystemLib.checkLandiDevice())
            return true;
        
        return systemPermission;
    }

    /**
     * 设置系统权限
     * @param isEnable
     */
    public static void setSystemPermission(boolean isEnable)
    {
        systemPermission = isEnable;
    }
    
    /**
     * <p>
     * 部分厂商的设备部分功能需要系统权限才能使用此接口进行绑定服务
     * 此接口必须在所有操作之前进行调用
     * 
     * @param context
     */
    public static void bindService(Context context) {
        Log.i(TAG, AndComLib.class.getSimpleName() + " Version:" + VERSION);
        // bind service
        ServiceConfig.bindService(context);
    }

    /**
     * 释放服务
     */
    public static void unBindService()
    {
        ServiceConfig.unBindService();
    }
    
    /**
     * 判断与远程服务是否连接
     * @return
     */
    public static boolean isServerConnect()
    {
        return ServiceConfig.isServerConnect();
    }

    // Method
    /**
     * start Logcat
     */
    public void startLogcat() {
        // 开启日志抓取
        startLogcat("main");
    }

    /**
     * start Logcat
     * @param lev logcat level
     */
    public void startLogcat(String lev) {
        // 开启日志抓取
        if(lev.equals("events"))
        {
            // lev must be non-null because equals is called on it. Each branch sets the level
            // before starting, so that stopLogcat can recognise the capturer by that level later.
            logcatEvent.setLogcatLev("events");
            logcatEvent.startLogcat();
        }
        else if(lev.equals("radio"))
        {
            logcatRadio.setLogcatLev("radio");
            logcatRadio.startLogcat();
        }
        else
        {
            // Every name other than exactly "events" or "radio" lands here; "Main" or "crash" also
            // start the main capturer with level "main".
            logcatMain.setLogcatLev("main");
            logcatMain.startLogcat();
        }
    }

    /**
     * stop Logcat
     */
    public void stopLogcat() {
        // 关闭日志抓取
        if(logcatMain.getLogcatLev().equals("main"))
            logcatMain.stopLogcat();
        // A capturer is stopped only if its current level equals the name startLogcat gives it.
        // The three checks are independent, so one call stops every started capturer.
        if(logcatEvent.getLogcatLev().equals("events"))
            logcatEvent.stopLogcat();
        if(logcatRadio.getLogcatLev().equals("radio"))
            logcatRadio.stopLogcat();
    }

    /**
     * get log file path
     * @return
     */
    public String getLogcatPath()
    {
        // Path get and set act only on the main capturer; the events and radio capturers' paths
        // are neither read nor changed here.
        return logcatMain.getLogcatPath();
    }

    /**
     * set log file path
     * @param path
     */
    public void setLogcatPath(String path)
    {
        logcatMain.setLogcatPath(path);
    }
}
