/*
 * Drives a GPS wrapper from four buttons: enable and disable switch the GPS on and off, begin
 * starts it and launches a polling thread, and stop halts it. The polling thread reads longitude
 * and latitude once a second and passes each reading in a Bundle to a Handler. The Handler writes
 * the reading into the result view on the thread that built the activity. The volatile Update flag
 * is set by begin and cleared by disable, stop and onDestroy, and it is the only thing that ends
 * the polling loop.
 */
package com.test.andcomlib;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.test.gps.GPS;
import com.test.poslog.Log;
import com.test.testframe.AndComLibBaseActivity;
import com.test.xml.IntentObjectDebug;

public class GpsTestActivity extends AndComLibBaseActivity {

	private static final String TAG = "test_tag_gpsTestActivity";

	TextView resultView;
	Button enableGps;
	Button disableGps;
	Button beginGps;
	Button stopGps;
	GPS gps;

	/**
	 * Written by click handlers and onDestroy and read by the polling thread; volatile makes a
	 * cleared value visible at the loop's next check.
	 */
	private volatile boolean Update = false;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so
	 * handleMessage may touch resultView; the Bundle key it reads must match the TAG key that
	 * updateThread writes.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String messageStr = bundle.getString(TAG);
			messageStr += "\r\n";
			resultView.setText(messageStr);
			resultView.invalidate();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.gps_layout);

		gps = new GPS(GpsTestActivity.this);

		// Views must be bound after setContentView and before setClickListen, since every listener
		// dereferences these fields.
		initBtn();
		setClickListen();
		
	}
	
	
	private void test(){
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		IntentObjectDebug object = (IntentObjectDebug) b.getSerializable("Object");
		Log.i(TAG, "name:"+object.getName());
		Log.i(TAG, "age:"+object.getAge());		
	}
	

	private void initBtn() {

		resultView = (TextView) this.findViewById(R.id.gprResultView);
		enableGps = (Button) this.findViewById(R.id.sendSMS);
		disableGps = (Button) this.findViewById(R.id.readSMS);
		beginGps = (Button) this.findViewById(R.id.sendMMS);
		stopGps = (Button) this.findViewById(R.id.stopGps);

	}

	private void setClickListen() {

		enableGps.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gps.setGpsOpen(true);
				resultView.setText("打开GPS");
			}
		});

		disableGps.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Update = false;
				gps.setGpsOpen(false);
				resultView.setText("关闭GPS");
			}
		});

		beginGps.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Polling starts only when the GPS reports open, and each press starts another
				// polling thread.
				if (gps.isGpsOpen()) {
					gps.startGps();
					Update = true;
					new updateThread().start();
				} else {
					resultView.setText("GPS未打开");
				}
			}
		});

		stopGps.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (gps.isGpsOpen()) {

					Update = false;
					gps.stopGps();
				} else {
					resultView.setText("GPS未打开");
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Update = false;
	}

	class updateThread extends Thread {

		public void run() {

			// Update is checked only before each one-second sleep, so one more reading can be
			// posted after the flag is cleared.
			while (Update) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				Bundle b = new Bundle();
				String gpsMsg = "";
				gpsMsg = "经度：" + gps.getLongitude() + "; 纬度："
						+ gps.getLatitude();

				b.putString(TAG, gpsMsg);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}
	}
}
