/*
 * Shows video in this SurfaceView by playing a file through one MediaPlayer bound to the view's
 * holder. startVideo creates the player if needed, and setVideo resets it, attaches the display,
 * then prepares and starts it. If a step inside the try block throws, setVideo returns false.
 * stopVideo releases the player and clears the field, so the next start builds a new one. The
 * surface callbacks are empty, so playback does not follow the surface being created or destroyed.
 */
package com.test.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.test.poslog.Log;

public class Video_SurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "test_tag_andcomlib_Video";

	private SurfaceHolder surfaceHolder;
	private MediaPlayer mediaPlayer;

	Context context;
	
	public Video_SurfaceView(Context context) {
		super(context);
		this.context = context;
		surfaceHolder = this.getHolder();
		// This should be called if and only if the surface will be pushed to
		// by another entity, and if acceptable for the implementation to stop
		// rendering while the surface is not ready. This way resources
		// may be saved when the surface is not visible.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		surfaceHolder.addCallback(this);

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	public boolean startVideo(String fileDirectory, boolean isLoop) {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		return setVideo(fileDirectory, isLoop);
	}
	
	public void stopVideo(){
		if(mediaPlayer != null){
			// stop is called only while the player is playing. A paused or finished player is
			// released without it.
			if(mediaPlayer.isPlaying()){
				Log.i(TAG, "##########stop Video############");
				mediaPlayer.stop();
			}else{
				Log.i(TAG, "##########video is no playing############");
			}
			Log.i(TAG, "##########release video############");
			mediaPlayer.release();
			mediaPlayer = null;
		}else{
			Log.i(TAG, "#############no mediaPlayer#########################");
		}
	}
	
	public void pauseVideo(){
		if(mediaPlayer != null && mediaPlayer.isPlaying()){
			mediaPlayer.pause();
		}
	}
	
	public boolean isVideoPlaying(){
        boolean isTrue = false;
        if (mediaPlayer != null) {
            isTrue = mediaPlayer.isPlaying();
        }
		return isTrue;
	}

	private boolean setVideo(String fileDirectory, boolean isLoop) {
		// reset returns a reused player to idle, so setDataSource and prepare can run again.
		mediaPlayer.reset();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// This call and setAudioStreamType sit outside the try block, so an exception from them
		// reaches the caller instead of giving false.
		mediaPlayer.setDisplay(surfaceHolder);
		try {
			mediaPlayer.setDataSource(fileDirectory);
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.setLooping(isLoop);
			Log.i(TAG,"##########startVideo success#########");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG,"##########startVideo error#########");
			return false;
		}
	}
}
