/*
 * Fills the screen with a SensorTest view sized to the display width and height. A Handler and a
 * polling thread class form a second path. While isUpdate is true, the thread builds one text line
 * from accelerometer, magnetic, proximity and orientation readings once a second and posts it, and
 * the handler writes that text into sensorStatus.
 */
package com.test.andcomlib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.test.sensor.Accelerometer;
import com.test.sensor.Magnetic;
import com.test.sensor.Orientation;
import com.test.sensor.Proximity;
import com.test.sensor.SensorTest;
import com.test.system.ProductInfo;

public class SensorActivity extends Activity{
	private final static String TAG = "test_tag_andcomlib_SensorActivity";
	SensorTest sensorTest;
	TextView sensorStatus;
	
	Accelerometer accelerometer;
	Magnetic magnetic;
	Proximity proximity;
	Orientation orientation;
	boolean isUpdate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sensorTest = new SensorTest(this, ProductInfo.getSrcWidth(SensorActivity.this), ProductInfo.getSrcHeight(SensorActivity.this));
		setContentView(sensorTest);
	}
	
	/**
	 * Created during field initialisation without a Looper argument, so it binds to the thread
	 * that constructs the activity, and setText happens there rather than on the polling thread.
	 */
	Handler handler = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            Bundle b = msg.getData();  
            // The text travels under the TAG key, so the sender and this reader have to use the
            // same key.
            String messageStr = b.getString(TAG);
            messageStr = messageStr + "\r\n";
            sensorStatus.setText(messageStr);
            sensorStatus.invalidate();
        }  
          
    };  
	
	class updateThread extends Thread{

		public void run() {
			// isUpdate is checked only between passes, so clearing it ends the loop after the
			// current sleep, up to about one second later.
			while(isUpdate){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// A fresh Message and Bundle are built each second because a Message that has been
				// sent cannot be reused.
				Message msg = new Message();
				Bundle b = new Bundle();  
				String sensorMsg = 
						"Accelerometer" + accelerometer.getAccelerometerValueX() + ";\r\n"
						+" magnetic：" + magnetic.getMagneticValueX() + ";\r\n"
						+" proximity " + proximity.getProximityValue() + ";\r\n"
						+" orientation " + orientation.getOrientationValueX();
				b.putString(TAG, sensorMsg);  
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}
		
	}
}
