/*
 * Listens for headset plug broadcasts through one receiver made in the constructor, and exposes
 * that receiver's last result. registerHeadsetPlug must run before unRegisterHeadsetPlug, and
 * isDetect stays false until a broadcast arrives.
 */
package com.test.media;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.test.poslog.Log;

public class HeadsetPlug{

    private static final String TAG = "test_tag_andcomlib_HeadsetPlug";
    Context context;
    IntentFilter headsetPlugFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
    HeadsetPlugReceiver headsetPlugReceiver;

    public HeadsetPlug(Context context){
        this.context = context;
        headsetPlugReceiver = new HeadsetPlugReceiver();
    }

    public void registerHeadsetPlug(){
        Log.i(TAG,"registerHeadsetPlug");
        // The same receiver object is registered here and unregistered later, so a single instance
        // must be kept.
        context.registerReceiver(headsetPlugReceiver, headsetPlugFilter);
    }

    public void unRegisterHeadsetPlug(){
        Log.i(TAG,"unRegisterHeadsetPlug");
        context.unregisterReceiver(headsetPlugReceiver);
    }

    public boolean isDetect(){
        return headsetPlugReceiver.getDetected();
    }

}
