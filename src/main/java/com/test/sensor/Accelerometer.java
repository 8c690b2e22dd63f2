/*
 * Wraps the default accelerometer as a listener that caches its latest x, y and z readings so they
 * can be read through the getters. Call registerAccelerometer before reading and
 * unregisterAccelerometer when done. Until the first event arrives, the getters return 0.
 */
package com.test.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.test.poslog.Log;

public class Accelerometer implements SensorEventListener {
	
	private static final String TAG = "test_tag_andcomlib_Accelerometer";
	
	/**
	 * Non-null once registerAccelerometer has run; it guards both registration and unregistration.
	 */
	private SensorManager mSensorMgr = null;
	Sensor mSensor = null;
	Context context;
	
	float accelerometerValueX;
	float accelerometerValueY;
	float accelerometerValueZ;
	
	
	public Accelerometer(Context ctx){
		this.context = ctx;
	}
	
	public void registerAccelerometer(){
		if(mSensorMgr==null){
			mSensorMgr = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
			mSensor = mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			// SENSOR_DELAY_GAME requests a faster update rate than the default UI rate.
			mSensorMgr.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}
	
	public void unregisterAccelerometer(){
		if(mSensorMgr!=null) mSensorMgr.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// values[0..2] hold acceleration along the device x, y and z axes in m/s^2, and each event
		// logs all three.
		if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER){
			accelerometerValueX = event.values[0];
			accelerometerValueY = event.values[1];
			accelerometerValueZ = event.values[2];
			Log.i(TAG, "X:"+accelerometerValueX + " ; Y:"+accelerometerValueY+" ; Z:"+accelerometerValueZ);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	public float getAccelerometerValueX(){
		return accelerometerValueX;
	}
	
	public float getAccelerometerValueY(){
		return accelerometerValueY;
	}
	
	public float getAccelerometerValueZ(){
		return accelerometerValueZ;
	}

}
