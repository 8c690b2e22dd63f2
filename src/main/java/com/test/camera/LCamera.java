package com.test.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera.CameraInfo;
import android.os.Build;

import com.test.poslog.Log;

public class LCamera {
	
	private static final String TAG = "test_tag_andcomlib_Camera";
	
	android.hardware.Camera camera = null;
	
	/** Check if this device has a camera */
	private boolean checkCameraHardware(Context context)
	{
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
		{
			Log.i(TAG, "camera is exists");
			// this device has a camera
			return true;
		} 
		else
		{
			Log.i(TAG, "camera is not exists");
			// no camera on this device
			return false;
		}
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD) 
	public int getNumberOfCameras()
	{
		return android.hardware.Camera.getNumberOfCameras();
	}
	
	/**
	 * open(int) and getCameraInfo need API level 9. The annotation marks these methods for that
	 * level.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD) 
	public void openCamera(int cameraID) {
		camera = android.hardware.Camera.open(cameraID);
	}
	
	public void openCamera() {
		// Without an id, the first back-facing camera is opened. The returned camera is kept in
		// the camera field.
		camera = android.hardware.Camera.open();
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD) 
	public void getCameraInfo(int cameraId, CameraInfo cameraInfo) {
		// Fills the caller's cameraInfo in place for the given id.
		android.hardware.Camera.getCameraInfo(cameraId, cameraInfo);
	}
}
