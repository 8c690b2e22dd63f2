/*
 * Starts and stops AudioCodec playback on a normal, left or right channel chosen by mode. With
 * system permission the work is done here, with one codec per mode. Without it, both calls go to
 * the service object from ServiceConfig, and its result is returned. A mode's codec is built from
 * the url on first play and dropped on stop, so a new url only takes effect after a stop for that
 * mode.
 */
package com.test.media;

import com.landi.audioinputlibrary.AudioCodec;
import com.test.aidl_do.ServiceConfig;
import com.test.config.AndComLib;
import com.test.poslog.Log;

public class TAudioCodec {

	private static final String TAG = "test_tag_andcomlib_TAudioCodec";
	
	private AudioCodec mAudioCodec = null;
	private AudioCodec mLeftAudioCodec = null;
	private AudioCodec mRightAudioCodec = null;

    /**
     * These are the mode values. Any other value reaches the default branch, does nothing, and
     * still returns true.
     */
    public static final int AUDIO_CODEC_NORMAL=0;
    public static final int AUDIO_CODEC_LEFT=1;
    public static final int AUDIO_CODEC_RIGHT=2;
	
	public boolean startAudioPlay(String url, int mode){
		Log.i(TAG, "startAudioPlay("+url+","+mode+")...");
        boolean isTrue = false;
        if (AndComLib.isSystemPermission()) {
            isTrue = startAudioPlay_system(url, mode);
        }else{
            isTrue = ServiceConfig.getServiceDo().startAudioPlay_aidl(url, mode);
        }
        return isTrue;
	}

    private boolean startAudioPlay_system(String url, int mode) {
        try {
            switch (mode) {
                case AUDIO_CODEC_NORMAL:
                    normalAudioPlay(url);
                    break;
                case AUDIO_CODEC_LEFT:
                    leftAudioPlay(url);
                    break;
                case AUDIO_CODEC_RIGHT:
                    rightAudioPlay(url);
                    break;
                default:
                    break;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

	public boolean stopAudioPlay(int mode){
        Log.i(TAG, "stopAudioPlay("+mode+")...");
        boolean isTrue = false;
        if (AndComLib.isSystemPermission()) {
            isTrue = stopAudioPlay_system(mode);
        }else{
            isTrue = ServiceConfig.getServiceDo().stopAudioPlay_aidl(mode);
        }
		return isTrue;
	}

    private boolean stopAudioPlay_system(int mode){
        boolean isTrue = true;
        try {
            switch (mode) {
                case AUDIO_CODEC_NORMAL:
                    normalAudioStop();
                    break;
                case AUDIO_CODEC_LEFT:
                    leftAudioStop();
                    break;
                case AUDIO_CODEC_RIGHT:
                    rightAudioStop();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isTrue = false;
        }
        return isTrue;
    }
	
	private void normalAudioPlay(String url){
		if(mAudioCodec == null){
			// An existing codec is reused as it is, so url is only read when this mode has no
			// codec yet.
			mAudioCodec = new AudioCodec(url);
		}
		mAudioCodec.setStartAudoTrack();
	}
	
	private void leftAudioPlay(String url){
		if(mLeftAudioCodec == null){
			mLeftAudioCodec = new AudioCodec(url);
		}
		mLeftAudioCodec.setChannel(true, false);
		mLeftAudioCodec.setStartAudoTrack();
	}
	
	private void rightAudioPlay(String url){
		if(mRightAudioCodec == null){
			mRightAudioCodec = new AudioCodec(url);
		}
		mRightAudioCodec.setChannel(false, true);
		mRightAudioCodec.setStartAudoTrack();
	}
	
	private void normalAudioStop(){
		if(mAudioCodec != null){
			mAudioCodec.setStopAudioTrack();
			// Clearing the field makes the next play for this mode construct a new codec from the
			// url it is given.
			mAudioCodec = null;
		}
	}
	
	private void leftAudioStop(){
		if(mLeftAudioCodec != null){
			mLeftAudioCodec.setStopAudioTrack();
			mLeftAudioCodec = null;
		}
	}
	
	private void rightAudioStop(){
		if(mRightAudioCodec != null){
			mRightAudioCodec.setStopAudioTrack();
			mRightAudioCodec = null;
		}
	}
}
