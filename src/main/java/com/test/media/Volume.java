/*
 * Reads and sets per-stream volume through the AudioManager fetched once in the constructor.
 * streamType takes AudioManager stream constants. setVolume passes FLAG_PLAY_SOUND, so a sound
 * plays at the new level.
 */
package com.test.media;

import android.content.Context;
import android.media.AudioManager;

public class Volume {
	
	private static final String TAG = "test_tag_andcomlib_Volume";
	
	Context context;
	AudioManager mAudioManager;

	public Volume(Context context){
		this.context = context;
		mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	}
	
	public int getMaxVolume(int streamType){
		return mAudioManager.getStreamMaxVolume(streamType);
	}
	
	public int getCurrentVolume(int streamType){
		return mAudioManager.getStreamVolume(streamType);
	}
	
	public void setVolume(int streamType, int value){
		mAudioManager.setStreamVolume(streamType, value , AudioManager.FLAG_PLAY_SOUND);
	}
}
