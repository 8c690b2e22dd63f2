/*
 * Demonstration service that logs and shows a toast for each lifecycle callback. Each start
 * launches a background thread that logs a counter every second until onDestroy sets the shared
 * volatile isExit flag. Each start also broadcasts a "debug" intent and asks to be restarted if
 * killed.
 */
package com.test.server.test;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.test.poslog.Log;

public class MyTestServer extends Service{
	private static final String TAG = "test_tag_andcomlib_MyTestServer";
	
	/**
	 * Binding gives clients no interface, because null is returned.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.v(TAG, "onBind");
		return null;
	}
	
	public void onCreate() {
		Log.v(TAG, "onCreate");
		Toast.makeText(this, "onCreate", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v(TAG, "onStartCommand");
		Toast.makeText(this, "onStartCommand", Toast.LENGTH_SHORT).show();
		// Every start command spawns another counter thread. All of them stop together once
		// onDestroy sets isExit, which is cleared here, before the thread starts.
		isExit = false;
		new Thread(){
			public void run() {
				super.run();
				int count=0;
				while(!isExit) {
					try {
						
						// An interrupt is only printed, and the loop keeps going and checks isExit
						// again.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					count++;
					Log.i(TAG, "########"+count+"#########");
				}
			};
		}.start();
	    sendBroadcast(new Intent("debug"));
		// START_STICKY has the system recreate the service after it is killed, calling
		// onStartCommand again, possibly with a null intent.
		return START_STICKY;
	}
	
	/**
	 * Volatile so that every counter thread sees the write made by onDestroy on the main thread.
	 */
	volatile boolean isExit = false;
	
	@Override
	public void onDestroy() {
		Log.v(TAG, "onDestroy");
		isExit = true;
		Toast.makeText(this, "onDestroy", Toast.LENGTH_SHORT).show();
	}
	
	/**此方法已废弃使用**/
	@Override
	public void onStart(Intent intent, int startId) {
		Log.v(TAG, "onStart");
		Toast.makeText(this, "onStart", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Log.v(TAG, "onUnbind");
		return super.onUnbind(intent);
	}
	
}
