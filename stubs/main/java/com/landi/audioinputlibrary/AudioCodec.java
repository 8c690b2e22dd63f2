/*
 * Stand-in for the terminal vendor's audio library (its AudioCodec class), which no package
 * registry serves. Only the members that com.test.media.TAudioCodec calls are here: it plays the
 * audio file at the given path through the platform's MediaPlayer, on both channels or, after
 * setChannel, only on the chosen ones (the other channel's volume is 0).
 */
package com.landi.audioinputlibrary;

import android.media.MediaPlayer;

import java.io.IOException;
import java.io.UncheckedIOException;

public class AudioCodec {

	private final String url;
	private float leftVolume = 1f;
	private float rightVolume = 1f;
	private MediaPlayer player;

	public AudioCodec(String url) {
		this.url = url;
	}

	public void setChannel(boolean left, boolean right) {
		leftVolume = left ? 1f : 0f;
		rightVolume = right ? 1f : 0f;
		if (player != null) {
			player.setVolume(leftVolume, rightVolume);
		}
	}

	/**
	 * Opens the file on the first call and (re)starts playback; throws if the file cannot be played.
	 */
	public void setStartAudoTrack() {
		if (player == null) {
			MediaPlayer mp = new MediaPlayer();
			try {
				mp.setDataSource(url);
				mp.prepare();
			} catch (IOException e) {
				mp.release();
				throw new UncheckedIOException(e);
			}
			player = mp;
		}
		player.setVolume(leftVolume, rightVolume);
		player.start();
	}

	public void setStopAudioTrack() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}
}
