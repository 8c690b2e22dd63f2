/*
 * Turns USB storage mount and unmount events into one app-level broadcast, and answers whether a
 * USB disk is mounted and where. Events come from two sources: volume state callbacks from the
 * ExternalStorageUtil subclass built in the constructor, and system media intents caught by
 * UsbBroadcastReceiver. Both sources end in sendBroad, which emits UDISK_UTILS_ACTION with the
 * media action and path as extras. registerUDiskBroadcastReceiver starts both sources and
 * unRegisterUDiskBroadcastReceiver stops them. The mount queries pick their lookup from the device
 * model string.
 */
package com.test.udisk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.storage.VolumeInfo;

import com.test.poslog.Log;
import com.test.system.ProductInfo;

/**
 * usb udisk check util
 * udisk processing broadcast receiver...
 */
public class UdiskUtils {
    private static final String TAG = "test_tag_andcomlib_UdiskUtils";
    //context
    private final Context context;
    //udisk broadcast receiver
    UsbBroadcastReceiver usbReceiver = null;
    //udisk broadcast message
    private static final String MEDIA_EJECT = "android.intent.action.MEDIA_EJECT";

    /**
     * Action of every broadcast this class sends; listeners filter on it and read the event from
     * the two extras below.
     */
    public static final String UDISK_UTILS_ACTION = "UdiskUtilsAction";
    public static final String EXTRA_ACTION = "UdiskExtraAction";
    /**
     * Holds the mount path; it is null for a volume change that is not a mount, and comes from the
     * intent data URI for system media intents.
     */
    public static final String EXTRA_PATH = "UdiskExtraPath";

    ExternalStorageUtil externalStorageUtil;

    public UdiskUtils(Context context) {
        this.context = context;
        // The anonymous subclass hooks the volume callback so public volume state changes feed
        // volumeStateChanged; registerUDiskBroadcastReceiver calls registerUdiskListen on this
        // instance.
        externalStorageUtil = new ExternalStorageUtil(context) {
            @Override
            protected void onPublicVolumeStateChangedInternal(VolumeInfo vol) {
                volumeStateChanged(vol);
            }
        };
    }


    /**
     * UDISK状态变化处理
     * @param vol
     */
    private void volumeStateChanged(VolumeInfo vol){
        int state = vol.getState();
        String action,path;
        Log.i(TAG,"volumeStateChanged:" + state);
        // Only STATE_MOUNTED counts as mounted; every other state value is reported as
        // ACTION_MEDIA_UNMOUNTED with a null path.
        if(VolumeInfo.STATE_MOUNTED == state){
            action = Intent.ACTION_MEDIA_MOUNTED;
            path = vol.getPath().getAbsoluteFile().getAbsolutePath() ;
            Bundle b= new Bundle();
            b.putString(EXTRA_ACTION,action);
            b.putString(EXTRA_PATH,path);
            sendBroad(context,UDISK_UTILS_ACTION,b);
            Log.i(TAG,"usb broadcast action:" + action);
            Log.i(TAG,"usb broadcast path:" + path);
        }else{
            action = Intent.ACTION_MEDIA_UNMOUNTED;
            path = null;
            Bundle b= new Bundle();
            b.putString(EXTRA_ACTION,action);
            b.putString(EXTRA_PATH,path);
            sendBroad(context,UDISK_UTILS_ACTION,b);
            //if no media is mounted,it will be null
            Log.i(TAG,"usb broadcast action:" + action);
            Log.i(TAG,"usb broadcast path:" + path);
        }
    }



    /**
     * is UDisk mounted yet
     *
     * @param context
     * @return
     */
    public boolean isUdiskStorageMount(Context context) {
        boolean isMount = false;
        String model = ProductInfo.getModel();
        Log.i(TAG, "model: " + model);
        // Lowercasing makes the match case-insensitive, so "Apos" or "APOS" in the model both take
        // the APOS lookup, where a non-null path means mounted.
        if (model.toLowerCase().contains("apos")) {
            if (externalStorageUtil.getExternalUdiskPathForApos() != null)
                isMount = true;
        } else {
            try {
                // Any other model counts as mounted when the returned path list is non-empty; an
                // exception from the lookup is logged and leaves the result false.
                int size = externalStorageUtil.getExternalStoragePath(true).size();
                if (size != 0)
                    isMount = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return isMount;
    }

    /**
     * get UDisk'path
     *
     * @param context
     * @return
     */
    public String getUdiskStoragePath(Context context) {
        String path = null;

        String model = ProductInfo.getModel();
        // Models containing "apos" or "c5" in any case use the APOS lookup here, whereas
        // isUdiskStorageMount checks only "apos".
        if (model.toLowerCase().contains("apos") || model.toLowerCase().contains("c5")) {
            //apos c5
            path = externalStorageUtil.getExternalUdiskPathForApos();
        } else {
            try {
                // Takes the first reported path; if the lookup throws, the exception is logged and
                // null is returned.
                path = externalStorageUtil.getExternalStoragePath(true).get(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return path;
    }


    /**
     * reigster udisk action broadcast receiver
     */
    public void registerUDiskBroadcastReceiver() {
        Log.i(TAG, "register udisk utils Receiver...");

        // The storage listener is registered on every call, while the media receiver below is
        // created and registered only once until unRegisterUDiskBroadcastReceiver clears it.
        externalStorageUtil.registerUdiskListen();
        //register MEDIA_MOUNT,MEADI_UNMOUNT....
        if (usbReceiver == null) {
            usbReceiver = new UsbBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_SHARED);
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_CHECKING);
            filter.addAction(Intent.ACTION_MEDIA_REMOVED);
            filter.addAction(MEDIA_EJECT);
            // Media intents carry a file: data URI; a filter with actions but no data scheme would
            // not match them, and this also means intent.getData() is non-null in onReceive.
            filter.addDataScheme("file");
            context.registerReceiver(usbReceiver, filter);
        }
    }

    /**
     * unregister udisk action broadcast receiver
     */
    public void unRegisterUDiskBroadcastReceiver() {
        Log.i(TAG, "unregister udisk utils Receiver...");

        if (usbReceiver != null) {
            context.unregisterReceiver(usbReceiver);
            // Clearing the field lets a later register call create and register a fresh receiver.
            usbReceiver = null;
        }

        externalStorageUtil.unregisterUdiskListen();
    }


    class UsbBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String path = "";
            //get mount path
            path = intent.getData().getPath();
            Bundle b= new Bundle();
            b.putString(EXTRA_ACTION,action);
            b.putString(EXTRA_PATH,path);
            sendBroad(context,UDISK_UTILS_ACTION,b);
            Log.i(TAG,"usb broadcast action:" + action);
            Log.i(TAG,"usb broadcast path:" + path);
        }
    }


    /**
     * send broad
     * @param context
     * @param action
     * @param b
     */
    public void sendBroad(Context context,String action,Bundle b){
        // Copies the bundle's entries into a new intent with the given action and broadcasts it
        // through the supplied context, so receivers read EXTRA_ACTION and EXTRA_PATH as ordinary
        // extras.
        Intent broadIntent = new Intent();
        broadIntent.setAction(action);
        broadIntent.putExtras(b);
        context.sendBroadcast(broadIntent);
    }



}
