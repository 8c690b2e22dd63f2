/*
 * Plays one audio source at a time, from a path or from a content URI, through one shared
 * MediaPlayer. Each start call resets that player, so a new start replaces whatever was playing,
 * and any setup failure is printed and returned as false. Stopping releases the player and clears
 * the field. The next start then builds a new player.
 */
package com.test.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.test.poslog.Log;

public class AudioMedia {

    private static final String TAG = "test_tag_andcomlib_AudioMedia";
    /**
     * The player is created with the object, so isAudioPlay can be called before any start.
     */
    MediaPlayer myMediaPlayer = new MediaPlayer();


    public boolean isAudioPlay(){
        boolean isTrue = false;
        if (myMediaPlayer != null) {
            isTrue = myMediaPlayer.isPlaying();
        }
        return  isTrue;
    }

	public boolean startAudioPlay(String playFile, boolean isLoop){
		Log.i(TAG, "playFile:" + playFile +" ; " + "isLoop:" + isLoop);
        if (myMediaPlayer == null) {
            myMediaPlayer = new MediaPlayer();
        }
        boolean isTrue = true;
        try {
            // reset returns a used player to the idle state that setDataSource requires; without
            // it a second start would throw and return false.
            myMediaPlayer.reset();
        	myMediaPlayer.setDataSource(playFile);
        	myMediaPlayer.prepare();
            myMediaPlayer.setLooping(isLoop);
            myMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            isTrue = false;
        }
        return isTrue;
	}

    public boolean startAudioPlay(Context context, Uri playFile, boolean isLoop){
        Log.i(TAG, "playFile:" + playFile +" ; " + "isLoop:" + isLoop);
        if (myMediaPlayer == null) {
            myMediaPlayer = new MediaPlayer();
        }
        boolean isTrue = true;
        try {
            myMediaPlayer.reset();
            myMediaPlayer.setDataSource(context, playFile);
            myMediaPlayer.prepare();
            myMediaPlayer.setLooping(isLoop);
            myMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            isTrue = false;
        }
        return isTrue;
    }

	public void stopAudioPlay(){
        if (myMediaPlayer != null) {
            // After release the reference is cleared, so pause and resume do nothing until a start
            // method runs. stop throws in the idle and error states; the player is released anyway.
            try {
                myMediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            myMediaPlayer.release();
            myMediaPlayer = null;
        }
	}

    public void pauseAudioPlay(){
        if (myMediaPlayer != null && myMediaPlayer.isPlaying()){
            myMediaPlayer.pause();
        }
    }

    public void resumeAudioPlay(){
        if (myMediaPlayer != null && !myMediaPlayer.isPlaying()) {
            myMediaPlayer.start();
        }
    }

}
