/*
 * Runs a repeated storage test. A click reads a run count and starts a worker thread. That thread
 * calls FileCfg.fileTest on the internal and the external SD card path that many times. Each
 * result string goes through writeLog and a main-thread Handler into the status field. The count
 * is kept in the shared time field, which the worker rereads on every loop pass.
 */
package com.test.andcomlib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.test.file.FileCfg;
import com.test.poslog.Log;
import com.test.sdcard.SDCard;

public class FileActivity extends Activity{
	
	private static final String TAG = "test_tag_andcomlib_FileActivity";
	Button btn_fileTest;
	EditText et_fileTestState;
	EditText et_fileTestTime;
	
	int time;
	
	FileCfg fileCfg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.file_layout);
		
		fileCfg = new FileCfg();
		initView();
		setListen();
		
	}
	
	private void initView(){
		btn_fileTest = (Button)findViewById(R.id.btn_fileTest);
		et_fileTestState = (EditText)findViewById(R.id.et_fileTestState);
		et_fileTestTime = (EditText)findViewById(R.id.et_fileTestTime);
	}
	
	private void setListen(){
		btn_fileTest.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Anything but a count of up to nine digits shows a toast and starts no thread.
				if(et_fileTestTime.getText().toString().matches("\\d{1,9}")){
					// The digit check above means parseInt always succeeds, because nine digits
					// (at most 999999999) stay below Integer.MAX_VALUE.
					time = Integer.parseInt(et_fileTestTime.getText().toString());
					new FileTest().start();
				}else{
					Toast.makeText(getApplicationContext(), "请输入正确的执行次数", Toast.LENGTH_LONG).show();
				}
			}
			
		});
	}
	
	class FileTest extends Thread{
		@Override
		public void run(){
			super.run();
			// time is read again on each pass, so a later click that changes it also changes how
			// long an already running thread loops.
			for(int i = 0; i < time; i++ ){
				writeLog("SD卡测试:" + fileCfg.fileTest(new SDCard().getSDCardPath(), 1024));
				writeLog("外置SD卡测试:" + fileCfg.fileTest(new SDCard().getOutSDCardPath(FileActivity.this), 1024));
			}
		}
	}
	
	/**
	 * The Handler is built while the activity is constructed on the main thread, so it handles
	 * messages there; this is what lets worker output reach the EditText.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
	        String messageStr = bundle.getString(TAG);
	        messageStr += "\r\n";
	        // The caret moves to the end before appending, so the newest line stays in view.
	        et_fileTestState.setSelection(et_fileTestState.length());
	        Log.i(TAG, messageStr);
	        et_fileTestState.append(messageStr);
	        et_fileTestState.invalidate();
		}
	};

		
	/**
	 * May be called from any thread; the text travels in a Bundle under TAG, the same key
	 * handleMessage reads.
	 */
	public void writeLog(String log){
		Message msg = new Message();
        Bundle b = new Bundle();
        b.putString(TAG, log);
        msg.setData(b);
		handler.sendMessage(msg);
	}
	
}
