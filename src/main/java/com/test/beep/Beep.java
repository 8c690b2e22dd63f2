/*
 * Plays the device's default notification sound once, looking up the ringtone with the context
 * given at construction and starting it.
 */
package com.test.beep;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

public class Beep {
    Context mContext;
    public Beep(Context context){
        mContext = context;
    }

    public void play(){
        Uri       notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(mContext, notification);
        r.play();
    }
}
