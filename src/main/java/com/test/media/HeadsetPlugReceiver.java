/*
 * Keeps a flag for whether a headset with a microphone is plugged in, rewritten from the state and
 * microphone extras of each broadcast.
 */
package com.test.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.test.poslog.Log;

public class HeadsetPlugReceiver extends BroadcastReceiver {

    private static final String TAG ="test_tag_andcomlib_HeadsetPlugReceiver";

    private boolean isDetect = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as -1, which falls through to the last branch and clears the flag.
        int hasMicrophone = intent.getIntExtra("microphone", -1);
        int state = intent.getIntExtra("state", -1);
        Log.d(TAG, "STATE:"+state+" microphone:"+hasMicrophone);
        // state 为1代表耳机插入的动作。
        // microphone 为1代表同时包含耳机和麦克风的headset，
        if (state == 1 && hasMicrophone == 1) {
            Log.d(TAG,"Plug!");
            setDetected(true);
        } else if (state == 0 && hasMicrophone == 1) {
            Log.d(TAG,"UnPlug!");
            setDetected(false);
        } else{
            // Every other combination counts as not detected, for example state 1 with microphone
            // 0.
            Log.d(TAG,"Not Mic!");
            setDetected(false);
        }
    }

    private void setDetected(boolean isDetect){
        this.isDetect = isDetect;
    }

    public boolean getDetected(){
        return isDetect;
    }
}
