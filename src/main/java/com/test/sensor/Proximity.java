/*
 * Wraps the default proximity sensor as a listener whose latest distance reading is read through
 * getProximityValue, which returns 0 until the first event. Registration, unregistration and
 * accuracy changes are logged.
 */
package com.test.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.test.poslog.Log;

public class Proximity implements SensorEventListener {
	
	private static final String TAG = "test_tag_andcomlib_Proximity";
	
	private SensorManager mSensorMgr = null;
	Sensor mSensor = null;
	Context context;
	
	float proximityValue, proximityMaxValue;
	
	
	public Proximity(Context ctx){
		this.context = ctx;
	}
	
	public void registerProximity(){
		// Only the first call looks up the sensor and registers; mSensorMgr stays set afterwards.
		if(mSensorMgr==null){
			Log.i(TAG, "registerProximity...");
			mSensorMgr = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
			mSensor = mSensorMgr.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			mSensorMgr.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}
	
	public void unregisterProximity(){
		if(mSensorMgr!=null){
			Log.i(TAG, "unregisterProximity...");
			mSensorMgr.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if(event.sensor.getType()==Sensor.TYPE_PROXIMITY){
			// Only values[0], the distance in centimetres, is used.
			proximityValue = event.values[0];
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		Log.i(TAG, "onAccuracyChanged... acc:"+accuracy);
	}
	
	public float getProximityValue(){
		return proximityValue;
	}

}
