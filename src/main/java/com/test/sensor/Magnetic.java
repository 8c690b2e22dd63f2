/*
 * Wraps the default magnetic field sensor as a listener that keeps the latest x, y and z readings
 * so they can be polled. registerMagnetic must run before the getters change from 0, and
 * unregisterMagnetic stops updates.
 */
package com.test.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.test.poslog.Log;

public class Magnetic implements SensorEventListener {
	
	private static final String TAG = "test_tag_andcomlib_Magnetic";
	
	private SensorManager mSensorMgr = null;
	Sensor mSensor = null;
	Context context;
	
	float magneticValueX;
	float magneticValueY;
	float magneticValueZ;
	
	
	public Magnetic(Context ctx){
		this.context = ctx;
	}
	
	public void registerMagnetic(){
		// mSensorMgr is non-null after the first call, so later calls skip the lookup and the
		// registration.
		if(mSensorMgr==null){
			mSensorMgr = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
			mSensor = mSensorMgr.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			mSensorMgr.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}
	
	public void unregisterMagnetic(){
		if(mSensorMgr!=null) mSensorMgr.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if(event.sensor.getType()==Sensor.TYPE_MAGNETIC_FIELD){
			// The three values are field strength in microtesla along the device axes.
			magneticValueX = event.values[0];
			magneticValueY = event.values[1];
			magneticValueZ = event.values[2];
			Log.i(TAG, "X:"+magneticValueX + " ; Y:"+magneticValueY+" ; Z:"+magneticValueZ);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	public float getMagneticValueX(){
		return magneticValueX;
	}
	
	public float getMagneticValueY(){
		return magneticValueY;
	}
	
	public float getMagneticValueZ(){
		return magneticValueZ;
	}

}
