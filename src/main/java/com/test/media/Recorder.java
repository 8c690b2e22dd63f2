package com.test.media;

import android.media.MediaRecorder;

import com.test.poslog.Log;

import java.io.IOException;

public class Recorder {
	private final String TAG = "test_tag_andcomlib_recorder";
	MediaRecorder recorder = null;

	public void startRecorder(String saveFile){
		Log.i(TAG,"startRecorder...");
		// init sets source, then output format, then encoder, then output file. MediaRecorder
		// needs this order before prepare.
		init(saveFile);
		if(recorder != null){
			recorder.start();
		}
	}
	
	private void init(String saveFile){
		if(recorder == null){
			recorder = new MediaRecorder();
		}
		//Sets the audio source
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		//specifies the audio format of the output
		recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		//specifies the audio encoder to use
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		//Set the path for output file
		recorder.setOutputFile(saveFile);
		//prepares the recorder; recording starts when start() is called
		try {
			// A failed prepare is printed and the recorder released and dropped, so startRecorder
			// does not start it.
			recorder.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
		}
	}
	
	public void stopRecorder(){
		if(recorder != null){
			Log.i(TAG,"stopRecorder...");
			// After stop and release the field is nulled, so the next startRecorder builds a new
			// recorder.
			recorder.stop();
			recorder.release();
			recorder = null;
		}
	}
}
