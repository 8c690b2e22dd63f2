/*
 * Shows a media test screen built in code: a 300 by 300 video view above Start and Stop buttons
 * that play and stop a fixed video file. onCreate builds only that screen, through videoTest. init
 * looks up recorder and audio buttons from an XML layout, and setBtnClickListen wires those plus
 * the video buttons to the recorder, audio player and video view. test polls headset detection on
 * a background thread until onDestroy sets isExit.
 */
package com.test.andcomlib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.test.media.AudioMedia;
import com.test.media.HeadsetPlug;
import com.test.media.Recorder;
import com.test.media.Video_SurfaceView;

public class MediaActivity extends Activity{

    private static final String TAG = "test_tag_andcomlib_mediaActivity";
    Button btn_startRecorder,btn_stopRecorder,btn_startAudio,btn_stopAudio,btn_startVideo,btn_stopVideo;
    Recorder recorder;
    AudioMedia audioMedia;
    HeadsetPlug headsetPlug;
    /**
     * Stop flag for the polling thread in test; set in onDestroy.
     */
    boolean isExit = false;
    Video_SurfaceView video_surfaceView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoTest();
    }

    /**
     * Builds the whole view tree in code and installs it with setContentView, so no XML layout is
     * involved on this path.
     */
    private void videoTest() {
        video_surfaceView = new Video_SurfaceView(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
        );
        // 300 by 300 is in pixels, so the size on screen varies with display density.
        video_surfaceView.setLayoutParams(new ViewGroup.LayoutParams(
                300,
                300
        ));
        // Vertical order follows addView order: the video view, then Start, then Stop.
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(video_surfaceView);
        btn_startVideo = new Button(this);
        btn_startVideo.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        btn_stopVideo = new Button(this);
        btn_startVideo.setText("StartVideo");
        btn_stopVideo.setText("StopVideo");
        btn_stopVideo.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        layout.addView(btn_startVideo);
        layout.addView(btn_stopVideo);
        setContentView(layout);
        btn_startVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                video_surfaceView.startVideo("/mnt/sdcard/int_test_video.avi",false);
            }
        });

        btn_stopVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                video_surfaceView.stopVideo();
            }
        });
    }

    /**
     * Loops without pausing, logging each isDetect result, and stops only once isExit becomes
     * true; headsetPlug must be set before this runs.
     */
    public void test(){
        new Thread(){
            @Override
            public void run() {
                super.run();
                while (!isExit){
                    Log.i(TAG,"isDetect:"+headsetPlug.isDetect());
                }
            }
        }.start();
    }
    /**
     * Requires a content view containing these ids; findViewById returns null otherwise.
     */
    private  void init(){
        btn_startRecorder = (Button) findViewById(R.id.btn_startRecorder);
        btn_stopRecorder = (Button) findViewById(R.id.btn_stopRecorder);
        btn_startAudio = (Button)findViewById(R.id.btn_startAudio);
        btn_stopAudio = (Button)findViewById(R.id.btn_stopAudio);
    }

    /**
     * Needs init and videoTest to have run first, and recorder and audioMedia to be set before any
     * click.
     */
    private void setBtnClickListen(){
        btn_startRecorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each recording gets a new file under external storage named by the current time,
                // for example a time of 1000 ms gives readCharacteristicNotification1000.amr, so
                // taps in different milliseconds write different files.
                recorder.startRecorder(Environment.getExternalStorageDirectory().getPath()+"/readCharacteristicNotification"+System.currentTimeMillis()+".amr");
            }
        });

        btn_stopRecorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recorder.stopRecorder();
            }
        });

        btn_startAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioMedia.startAudioPlay("/storage/sdcard1/int_test_audio.aac",true);
            }
        });

        btn_stopAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioMedia.stopAudioPlay();
            }
        });

        btn_startVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                video_surfaceView.startVideo("/mnt/sdcard/int_test_video.avi",false);
            }
        });

        btn_stopVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                video_surfaceView.stopVideo();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // headsetPlug is only created by the unused init path
        if (headsetPlug != null) {
            headsetPlug.unRegisterHeadsetPlug();
        }
        // Setting the flag lets the polling loop in test end after this activity goes away.
        isExit = true;
    }
}
