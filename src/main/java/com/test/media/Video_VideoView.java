/*
 * Plays a video from a URI string in a VideoView shown inside an AlertDialog on the given context.
 * Each start stops and drops the previous view, builds a new one, and shows it in a new dialog.
 * stopVideo halts playback and dismisses the dialog.
 */
package com.test.media;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;

public class Video_VideoView {

	Context context;

	VideoView mVideoView = null;

	Dialog dialog = null;
	AlertDialog.Builder builder = null;

	public Video_VideoView(Context context) {
		this.context = context;
	}

	public boolean isPlaying() {
		boolean isTrue = false;
		if (mVideoView != null) {
			isTrue = mVideoView.isPlaying();
		}
		return isTrue;
	}

	public void startVideo(String fileDirectory) {
		playSet(fileDirectory);
		dlgShow();
	}

	public void pauseVideo() {
		if (mVideoView != null) {
			mVideoView.pause();
		}
	}

	public void stopVideo() {
		if (mVideoView != null) {
			mVideoView.stopPlayback();
			dlgDismiss();
		}
	}

	private void playSet(String fileDirectory) {
		// The previous view is stopped and dropped rather than reused, so the if below always
		// creates a new one.
		if (mVideoView != null) {
			mVideoView.stopPlayback();
			mVideoView = null;
		}
		if (mVideoView == null) {
			mVideoView = new VideoView(context);
		}

		Uri mUri = Uri.parse(fileDirectory);
		mVideoView.setMediaController(new MediaController(context));
		mVideoView.setVideoURI(mUri);
		mVideoView.start();
	}

	private void dlgShow() {
		// A leftover builder means an earlier dialog may still be showing. That dialog is
		// dismissed before a new builder is made.
		if (builder != null) {
			builder = null;
			dlgDismiss();
		}
		if (builder == null) {
			builder = new AlertDialog.Builder(context);
		}
		builder.setView(mVideoView);
		builder.create();
		// The shown dialog is kept so that dlgDismiss can close it on the next start or on stop.
		dialog = builder.show();
	}

	private void dlgDismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
