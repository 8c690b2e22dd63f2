/*
 * Reports the state of internal and external SD card storage both on screen and in the log.
 * onCreate asks SDCard for the mount state, path and free space, and runs FileCfg.fileTest with
 * 1024 on each path. The answers are joined into one newline-separated text for the EditText, and
 * then the same calls are made again for Log.i, so every probe, file tests included, runs twice.
 * readDeviceList looks up attached USB devices and asks for permission on one of them.
 */
package com.test.andcomlib;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.test.file.FileCfg;
import com.test.sdcard.SDCard;

import java.util.HashMap;
import java.util.Iterator;

public class SDCardActivity extends Activity{
	private static final String TAG = "test_tag_andcomlib_sdcard";
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	SDCard sdCard;
	FileCfg fileCfg;
	EditText sdcardStatus;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdcard_layout);
		
		sdCard = new SDCard();
		fileCfg = new FileCfg();
		sdcardStatus = (EditText)findViewById(R.id.sdcardStatus);

		StringBuilder sb = new StringBuilder();
		sb.append("isSDCardMount:" + sdCard.isSDCardMount() + "\n");
		sb.append("getSDCardPath = " + sdCard.getSDCardPath() + "\n");
		sb.append("SDCardPath FileTest = " + fileCfg.fileTest(sdCard.getSDCardPath(), 1024) + "\n");
		// getAvailableSize is already in MB.
		sb.append("sdCard.getAvailableSize = " + sdCard.getAvailableSize() + "\n");
		sb.append("isOutSDCardMount = " + sdCard.isOutSDCardMount(this) + "\n");
		sb.append("getOutSDCardPath = " + sdCard.getOutSDCardPath(this) + "\n");
		// The external card path is fetched again for each call rather than stored, so the path
		// that is tested is whatever getOutSDCardPath returns at that moment.
		sb.append("OutSDCardPath FileTest = " + fileCfg.fileTest(sdCard.getOutSDCardPath(this), 1024) + "\n");
		// The status text is set only once, in onCreate, so it does not change if a card is
		// mounted or removed later.
		sdcardStatus.setText(new String(sb));
		
		// These lines call every SDCard and FileCfg method a second time instead of reusing the
		// values shown above, so the logged results come from a separate run and may differ from
		// the screen.
		Log.i(TAG, "isSDCardMount:" + sdCard.isSDCardMount());
		Log.i(TAG, "getSDCardPath = " + sdCard.getSDCardPath());
		Log.i(TAG, "SDCardPath FileTest = " + fileCfg.fileTest(sdCard.getSDCardPath(), 1024));
		Log.i(TAG, "sdCard.getAvailableSize = " + sdCard.getAvailableSize());
		Log.i(TAG, "isOutSDCardMount = " + sdCard.isOutSDCardMount(this));
		Log.i(TAG, "getOutSDCardPath = " + sdCard.getOutSDCardPath(this));
		Log.i(TAG, "OutSDCardPath FileTest = " + fileCfg.fileTest(sdCard.getOutSDCardPath(this), 1024));
	}
	
	//read usb device list
	private void readDeviceList(){
		UsbManager manager = (UsbManager)getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
		Log.i(TAG,">>>>>>>>" + deviceList.toString());
		Log.e(TAG,"get device list  = " + deviceList.size());
		Toast.makeText(this, "get device list  = " + deviceList.size(), Toast.LENGTH_LONG).show();
		
		// Values come from a HashMap, which has no defined order, so it is not fixed which device
		// the loop reaches first.
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		while(deviceIterator.hasNext()){
			UsbDevice device = deviceIterator.next();
			Log.e(TAG,"device name = " + device.getDeviceName());
			//授权
			PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
			if (manager.hasPermission(device)) {  
                //if has already got permission, just goto connect it 
                //that means: user has choose yes for your previously popup window asking for grant perssion for this usb device  
                Log.i(TAG,"检测到有权限，直接读取");
            } else {  
                //here will pop up a window for user to grant permission  
            	Log.i(TAG,"检测到设备，但是没有权限，进行申请");
                manager.requestPermission(device, pi);  
            }  
			// The break limits each call to checking or requesting permission for at most one
			// device; with no devices the loop is skipped and only the count of 0 is shown.
			break;
		}
	}
}
