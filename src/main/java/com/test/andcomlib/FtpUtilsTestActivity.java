/*
 * Lets a tester fire single FtpUtils calls. Tapping a row starts a new thread that picks the call
 * by the row's position, and results go to the log. Only positions 0 to 4 have a case, so any
 * later row starts a thread that returns at once. MyHandler and writeStatus show messages in the
 * result field on the main thread, and the field is cleared every hundredth message.
 */
package com.test.andcomlib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.test.fileload.FtpUtils;
import com.test.poslog.Log;
import com.test.poslog.TestLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FtpUtilsTestActivity extends Activity{
	private static final String TAG = "test_tag_andcomlib_BluetoothLeActivity";
	ListView listView;
	FtpUtils ftpUtils = new FtpUtils(true);
	
	EditText et_testResult;
	int writeResultTime = 0;
	
	Handler myHandler;
	
	String mac = "8C:DE:52:3C:6D:8B";
	
	private static final int REQUEST_TIME = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetoothle_layout);
		
		initView();
		setListener();
		
		// Bound to the main thread's looper, so handleMessage can change et_testResult.
		myHandler = new MyHandler(Looper.myLooper());
		
	}
	
	private void initView(){
		listView = (ListView)findViewById(R.id.lv_test_list_show_castList);
        listView.setAdapter(new ArrayAdapter<String>(FtpUtilsTestActivity.this,android.R.layout.simple_expandable_list_item_1,getData()));
        et_testResult = (EditText)findViewById(R.id.et_test_list_show_showResult);
	}
	
	private void setListener(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				new Thread(){
					@Override
					public void run(){
						super.run();
						switch(position){
						case 0:
							int iRet = ftpUtils.__ftpConnect("192.168.1.100", 8989, 3000);
							Log.i(TAG, "__ftpConnect:" + iRet);
							break;
						case 1:
							boolean isTrue = ftpUtils.__ftpLogin("test", "test");
							Log.i(TAG, "__ftpConnect:" + isTrue);
							break;
						case 2:
							ftpUtils.getFtpFiles("/app");
							break;
						case 3:
							ftpUtils.mkDirAndChangeWorkDir("/test/adb/debug/dddd/asd/vb/");
							break;
						case 4:
							// An IOException from logout is only printed, and the thread then ends
							// normally.
							try {
								ftpUtils.logout();
							} catch (IOException e) {
								e.printStackTrace();
							}
							break;
						}
						
					}
				}.start();
			}
			
		});
	}
	
	/**
	 * The switch uses positions, not text, so only the first five entries here are tied to calls,
	 * and reordering them changes which call each row runs.
	 */
	private List<String> getData(){
        List<String> data = new ArrayList<String>();
        data.add("connect");
        data.add("login");
        data.add("fileList");
        data.add("mkDir");
        data.add("logout");
        data.add("connectGatt");
        data.add("connect");
        data.add("disconnect");
        data.add("closeGatt");
        data.add("disCoverService");
        data.add("getServices");
        data.add("write");
        data.add("connect");
        data.add("disconnect");
        
        return data;
    }

	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	class MyHandler extends Handler{
		public MyHandler(Looper looper){
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg){
			writeResultTime++;
			// Same clearing rule: every hundredth message empties the field before appending, so
			// message 100 appears alone.
			if((writeResultTime % 100) == 0) {writeResultTime = 0;et_testResult.setText("");}
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
	        String messageStr = bundle.getString(TAG);
	        messageStr += "\r\n";
			et_testResult.append(messageStr);
			et_testResult.invalidate();
		}
	}
	
	/**
	 * With isWriteFile true, the text also goes to TestLogger; it is always logged and then queued
	 * for display on the main thread.
	 */
	public void writeStatus(String strMsg, boolean isWriteFile){
		if(isWriteFile) TestLogger.testLog(TAG, strMsg);
		Log.i(TAG, strMsg);
		Message msg = new Message();
		msg.what = 1;
        Bundle b = new Bundle();
        b.putString(TAG, strMsg);
        b.putBoolean("isWriteFile", isWriteFile);
        msg.setData(b);
		myHandler.sendMessage(msg);
	}
}
