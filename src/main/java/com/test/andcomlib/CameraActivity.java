/*
 * Builds a camera test screen in code: a 900 by 500 Camera view stacked above a preview button and
 * a picture button in a vertical layout. Preview opens camera 0 and starts the preview on the main
 * thread. The picture button calls takePicture on a new thread, and pictures are saved under the
 * SD card path followed by Test/. The preview is stopped and the camera closed in onDestroy.
 */
package com.test.andcomlib;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.test.camera.Camera;
import com.test.poslog.Log;
import com.test.sdcard.SDCard;
import com.test.testframe.AndComLibBaseActivity;

public class CameraActivity extends AndComLibBaseActivity {
    Camera camera;
    Button btn_pic;
    Button btn_preview;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The 900 by 500 size passed here matches the layout params set on the view and its parent
        // below.
        camera = new Camera(this, false, 900, 500);
        Log.i("test_tag", "SDPATH：" + new SDCard().getSDCardPath());
        camera.setPicSavePath(new SDCard().getSDCardPath() + "Test/");
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(900, 500));
        camera.setLayoutParams(new ViewGroup.LayoutParams(900, 500));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(camera);
        btn_preview = new Button(this);
        btn_preview.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        btn_pic = new Button(this);
        btn_preview.setText("PREVIEW");
        btn_pic.setText("PIC");
        btn_pic.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Must come after both buttons are created, because setListener attaches click listeners
        // to them.
        setListener();
        layout.addView(btn_preview);
        layout.addView(btn_pic);

        setContentView(layout);

    }

    private void initView() {
        btn_pic = (Button) findViewById(R.id.btn_camera_pic);
        btn_preview = (Button) findViewById(R.id.btn_camera_preview);
    }

    private void setListener() {
        btn_preview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("test_tag", "openCamera:" + camera.openCamera(0));
                // The camera is opened before the preview starts; the open result is only logged.
                camera.cameraOn(true);
                camera.startPreview(false);
            }
        });
        btn_pic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new Thread() {
                    public void run() {
                        super.run();
                        camera.cameraOn(false);
                        camera.takePicture();
                    }

                }.start();

            }
        });

    }

    protected void onDestroy() {
        super.onDestroy();
        // Stops the preview before the camera is released.
        camera.stopPreview();
        camera.closeCamera();
    }
}
