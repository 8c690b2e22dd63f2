/*
 * Reads and changes screen brightness through the system settings and the window, and separately
 * caches the latest ambient light reading. Settings reads fall back to defaults when the key is
 * missing. setBrightness affects only the hosting activity's window, while saveBrightness and
 * setAutoBrightness write the system-wide settings. The light listener must be registered with
 * registerLightSensor before getLightSensorValue reports anything but 0.
 */
package com.test.sensor;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.WindowManager;

import com.test.poslog.Log;

public class Brightness implements SensorEventListener {
	
	private final String TAG = "test_tag_andcomlib_Brightness";
	SensorManager sensorManager;
	Sensor lightSensor;
	Context context;
	private float lightSensorValue=0;
	
	public Brightness(Context ctx){
		this.context = ctx;
	}
	
	public boolean isAutoBrightness(){
		boolean automicBrightness = false;
		try{
			// Any mode other than automatic, or a missing setting, yields false.
			automicBrightness = (Settings.System.getInt(context.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE)==Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		}catch(Settings.SettingNotFoundException e){
			e.printStackTrace();
		}
		Log.i(TAG, "isAutoBrightness:"+automicBrightness);
		return automicBrightness;
	}
	
	public int getScreenBrightness(){
		// -1 is returned when the brightness setting cannot be read.
		int nowBrightnessValue = -1;
		
		try{
			nowBrightnessValue = android.provider.Settings.System.getInt(context.getContentResolver(),android.provider.Settings.System.SCREEN_BRIGHTNESS);
		}catch(Settings.SettingNotFoundException ex){
			ex.printStackTrace();
		}
		Log.i(TAG, "getScreenBrightness:"+nowBrightnessValue);
		return nowBrightnessValue;
	}
	
	public void setBrightness(int nowBrightnessValue){
		// The context must be an Activity; any other Context throws ClassCastException here.
		WindowManager.LayoutParams lp = ((Activity)context).getWindow().getAttributes();
		// Maps the 0-255 settings scale onto the 0-1 window scale: 255 gives 1.0 and 128 gives
		// about 0.502.
		lp.screenBrightness = nowBrightnessValue*(1f/255f);
		((Activity)context).getWindow().setAttributes(lp);
	}
	
	public void setAutoBrightness(boolean autoBrightness){
		boolean curStatus = isAutoBrightness();
		// Writes only when the requested mode differs from the current one.
		if(curStatus!=autoBrightness){
			if(autoBrightness){
				android.provider.Settings.System.putInt(context.getContentResolver(),android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
			}else{
				android.provider.Settings.System.putInt(context.getContentResolver(),android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			}
		}
	}
	
	public void saveBrightness(int nowBrightnessValue){
		Uri uri = android.provider.Settings.System.getUriFor(android.provider.Settings.System.SCREEN_BRIGHTNESS);

		android.provider.Settings.System.putInt(context.getContentResolver(),android.provider.Settings.System.SCREEN_BRIGHTNESS, nowBrightnessValue);
		// Notifies observers of the brightness URI so that anything watching that setting sees the
		// new value.
		context.getContentResolver().notifyChange(uri, null);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if(event.sensor.getType()==Sensor.TYPE_LIGHT){
			// values[0] is the ambient light level in lux.
			lightSensorValue = event.values[0];
			
			Log.i(TAG, "lightSensorValue:"+lightSensorValue);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	public float getLightSensorValue(){
		return lightSensorValue;
	}
	
	public void registerLightSensor(){
		if(sensorManager==null){
			sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);   
			lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);   
			sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
		
	}
	
	public void unregisterLightSensor(){
		if(sensorManager!=null) sensorManager.unregisterListener(this);
	}

}
