/*
 * Wraps the default orientation sensor as a listener that stores the latest three angles so they
 * can be read through the getters. registerOrientation must be called before readings appear, and
 * unregisterOrientation stops delivery. Before any event, the getters return 0.
 */
package com.test.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.test.poslog.Log;

public class Orientation implements SensorEventListener {
	
	private static final String TAG = "test_tag_andcomlib_Orientation";
	
	private SensorManager mSensorMgr = null;
	Sensor mSensor = null;
	Context context;
	
	float orientationValueX;
	float orientationValueY;
	float orientationValueZ;
	
	
	public Orientation(Context ctx){
		this.context = ctx;
	}
	
	public void registerOrientation(){
		// Guarded by mSensorMgr, so calls after the first do not register again.
		if(mSensorMgr==null){
			mSensorMgr = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
			mSensor = mSensorMgr.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			mSensorMgr.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}
	
	public void unregisterOrientation(){
		if(mSensorMgr!=null) mSensorMgr.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if(event.sensor.getType()==Sensor.TYPE_ORIENTATION){
			// For this sensor type, values[0] is azimuth, values[1] is pitch and values[2] is
			// roll, all in degrees.
			orientationValueX = event.values[0];
			orientationValueY = event.values[1];
			orientationValueZ = event.values[2];
			Log.i(TAG, "X:"+orientationValueX + " ; Y:"+orientationValueY+" ; Z:"+orientationValueZ);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	public float getOrientationValueX(){
		return orientationValueX;
	}
	
	public float getOrientationValueY(){
		return orientationValueY;
	}
	
	public float getOrientationValueZ(){
		return orientationValueZ;
	}

}
