/*
 * Runs FTP upload timing tests. Each Start click reads the connection fields in getConfig, then a
 * worker thread builds a FileLoad, and ftpTest uploads the configured path, timing it and updating
 * running counters for attempts, failures and total times. Results go through writeLog, which
 * appends to a log file on the SD card when one is mounted and asks MyHandler to show the text on
 * the main thread. A second button enables Wi-Fi and joins a fixed network in its own thread. The
 * counters and connection fields are plain fields shared by the main and worker threads.
 */
package com.test.andcomlib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.test.communication.Wifi;
import com.test.file.FileCfg;
import com.test.file.TestPreference;
import com.test.fileload.FileLoad;
import com.test.fileload.FtpParam;
import com.test.fileload.FtpUtils;
import com.test.sdcard.SDCard;
import com.test.system.ProductInfo;
import com.test.system.SystemLib;

public class FtpTestActivity extends Activity {

	public static final String RESULT_SPLIT =  " ^!^ ";
	
	private static final int MENU_CONFIG = 0;
	
	private static final String TAG = "test_tag_andcomlib_ftpTestActivity";
	EditText et_show;
	
	Button btn_start;
	Button btn_wifi_connect;
	
	FtpUtils ftpUtils;
	
	Thread thread;
	
	TestPreference testPreference;
	FileCfg fileCfg;
	SDCard sdCard;
	
	/**
	 * Read once in onCreate; writeLog skips file writes whenever it is false, so mounting a card
	 * later has no effect until the screen is recreated.
	 */
	boolean isSDCardMount;
	
	EditText et_ip;
	EditText et_port;
	EditText et_user;
	EditText et_password;
	EditText et_file;
	String ip;
	int port;
	String user;
	String password;
	String file;
	/**
	 * Counts upload attempts that returned nonzero; excTime minus this value is the success count
	 * that the averages divide by.
	 */
	int errorTime = 0;
	/**
	 * Sum of the upload times reported by FileLoad, over successful runs only.
	 */
	long sumUploadTime = 0;
	long averTime1;
	/**
	 * Sum of the wall-clock milliseconds around uploadPath, also over successful runs only.
	 */
	long sumTime = 0;
	/**
	 * Incremented before each upload starts, so it counts failed attempts as well as successful
	 * ones.
	 */
	int excTime = 0;
	
	FileLoad fileLoad;
	
	Handler myHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.ftp_layout);
        
        //强制设置为竖屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
		ftpUtils = new FtpUtils(true);
		testPreference = new TestPreference(this);
		
		// Bound to the looper of the thread running onCreate, the main thread, so handleMessage
		// may touch views.
		myHandler = new MyHandler(Looper.myLooper());
		
		fileCfg = new FileCfg();
		sdCard = new SDCard();
		isSDCardMount = sdCard.isSDCardMount();
		
        // Both files are created before initView; the log file is the one writeLog later appends
        // to.
        if(isSDCardMount){
        	boolean isTrue = fileCfg.mkFile(sdCard.getSDCardPath() + "case_" + ProductInfo.getModel() + "_ftp_test_log.txt");
    		writeLog("创建日志文件:" + isTrue, true);
    		isTrue = fileCfg.mkFile(sdCard.getSDCardPath() + "case_" + ProductInfo.getModel() + "_ftp_test_result_log.txt");
        	writeLog("创建结果文件:" + isTrue, true);
        }else{
        	writeLog("SD卡求挂载，请放入SD卡", true);
        }
        
		initView();
		setListener();
	}
	
	private void initView(){
		et_show = (EditText)findViewById(R.id.et_ftp_show);
		btn_start = (Button)findViewById(R.id.btn_ftp_start);
		btn_wifi_connect = (Button)findViewById(R.id.btn_ftp_wifi_connect);
		et_ip = (EditText)findViewById(R.id.edt_ftp_ip);
		et_port = (EditText)findViewById(R.id.edt_ftp_port);
		et_user = (EditText)findViewById(R.id.edt_ftp_user);
		et_password = (EditText)findViewById(R.id.edt_ftp_password);
		et_file = (EditText)findViewById(R.id.edt_ftp_file);
		
		ip = testPreference.getString("FTP_IP", "");
		file = testPreference.getString("FTP_FILE", sdCard.getSDCardPath() + "FTP_TEST");
		
		// An empty saved value leaves the field as it is, so getConfig later falls back to its
		// default.
		if(!(ip.equals(""))) et_ip.setText(ip);
		if(!(file.equals(""))) et_file.setText(file);
	}
	
	//屏幕方向改变时调用
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				|| this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
		}
		
		if(newConfig.hardKeyboardHidden==Configuration.HARDKEYBOARDHIDDEN_YES
				||newConfig.hardKeyboardHidden==Configuration.HARDKEYBOARDHIDDEN_NO){
		}
	}
	
	/****************************菜单*****************************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		menu.add(Menu.NONE, MENU_CONFIG, Menu.NONE, "通讯配制")
		.setIcon(android.R.drawable.ic_menu_edit);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
		case MENU_CONFIG:
			startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	

	private void initCount(){
		averTime1 = 0;
		errorTime = 0;
		sumUploadTime = 0;
		sumTime = 0;
		excTime = 0;
	}
	
	/**
	 * Empty fields, and a port that is not a number, fall back to defaults. Only ip and file are
	 * saved for the next start; port, user and password are not.
	 */
	private void getConfig(){
		ip = TextUtils.isEmpty(et_ip.getText()) ? "203.0.113.10" : et_ip.getText().toString();
		// Example: "2121" parses to 2121, while "abc" or a ten-digit string fails the check and
		// gives 21.
		port = !et_port.getText().toString().matches("\\d{1,9}") ? 21 : Integer.parseInt(et_port.getText().toString());
		user = TextUtils.isEmpty(et_user.getText()) ? "readCharacteristicNotification" : et_user.getText().toString();
		password = TextUtils.isEmpty(et_password.getText()) ? "readCharacteristicNotification" : et_password.getText().toString();
		file = TextUtils.isEmpty(et_file.getText()) ? sdCard.getSDCardPath() + ProductInfo.getModel() : et_file.getText().toString();
		
		testPreference.putString("FTP_IP", ip);
		testPreference.putString("FTP_FILE", file);
	}
	
	private void setListener(){
		btn_start.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				getConfig();	
				// Upload runs off the main thread because Android rejects network I/O on it.
				// fileLoad is assigned here and is also read by ftpTest, which uploads file.
				new Thread(){

					@Override
					public void run() {
						super.run();
						// A new FileLoad replaces the field on each click, so ftpTest uses the
						// connection values captured at that moment.
						fileLoad = new FileLoad(new FtpParam(ip, port, user, password));
						excTime++;
						ftpTest();
					}
					
				}.start();
			}
			
		});
		
		btn_wifi_connect.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				new Thread(){
					@Override
					public void run() {
						super.run();
						
						boolean isTrue = true;
		        		Wifi wifi = new Wifi(FtpTestActivity.this);
		        		// If Wi-Fi was already on, isTrue stays true and the connect step runs
		        		// without logging an enable result.
		        		if(!wifi.isWifiEnable()){
		    	    		isTrue = wifi.setWifiEnable(true);
		    	    		writeLog("打开WIFI：" + isTrue, false);
		    	    	}
		        		
		        		if(isTrue){
		        			writeLog("玩命连接WIFI中...", false);
		    	    		// Reconnects only when there is no connection or the connected SSID
		    	    		// differs; when already on the wanted network, nothing more is logged.
		    	    		if(!wifi.isWifiConnected(FtpTestActivity.this) || !wifi.getConnectSSID().equals("TCS11")){
		    	    			isTrue = wifi.wifiConnect("TCS11", "", 0);
		    	    			if(isTrue){
		    	    				isTrue = wifi.judgeWifiState(NetworkInfo.State.CONNECTED);
		    	    				writeLog("连接WIFI：" + isTrue, false);
		    	    			}
		    	    		}
		        		}
	        			
					}
					
				}.start();
			}
			
		});
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Killing the process also ends any upload or Wi-Fi thread still running.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	private void ftpTest(){

		writeLog("开始时间：" + SystemLib.getCurrentTime(), true);
		// This wall-clock span covers only the uploadPath call and is kept apart from the upload
		// time FileLoad reports.
		long beginTime = System.currentTimeMillis();
			
		// Any nonzero return is counted as a failure below and kept out of both time sums.
		int iRet = fileLoad.uploadPath(file, "/readCharacteristicNotification/"+ProductInfo.getModel(), 10000);
		
		long currentTime = System.currentTimeMillis();
		writeLog("结束时间：" + SystemLib.getCurrentTime(), true);
		
		if(iRet != 0){
			errorTime++;
		}else{
			sumUploadTime += fileLoad.getUploadTime_Path();	
			sumTime += (currentTime - beginTime);
		}
		
		writeLog("上传结果：" + iRet + " ; 上传时间：" + fileLoad.getUploadTime_Path() + " ;操作时间：" + (currentTime - beginTime), true);
		
		// The averages divide by successful runs. For example, excTime 3, errorTime 1 and
		// sumUploadTime 6000 give averTime1 3000. With no success yet, both averages are 0 rather
		// than a division by zero.
		averTime1 = (excTime - errorTime == 0) ? 0 : (sumUploadTime / (excTime - errorTime));
		long averTime2 = (excTime - errorTime == 0) ? 0 : (sumTime / (excTime - errorTime));
		// rate is the constant divided by averTime1 in seconds; averTime1 3000 gives 192057 / 3.0
		// = 64019.0, and a zero average yields 0.
		float rate = ((averTime1 == 0) ? 0 : (192057 / (averTime1 / 1000f)));
		writeLog("上传错误总次数：" + errorTime + " ; 平均上传时间：" + averTime1 + " ;平均操作时间：" + averTime2 + ";速率：" + rate + " kb/s", true);
	}
	
	/**
	 * The message counter lives in the activity, so it persists across messages.
	 */
	int writeLogTime = 0;
	class MyHandler extends Handler{
		public MyHandler(Looper looper){
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
				writeLogTime++;
				// On every hundredth message the field is cleared before appending: messages 1 to
				// 99 accumulate, then message 100 clears the field and appears alone.
				if((writeLogTime % 100) == 0) {writeLogTime = 0;et_show.setText("");}
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
		        String messageStr = bundle.getString(TAG);
		        messageStr += "\r\n";
		        android.util.Log.i(TAG, messageStr);
		        et_show.append(messageStr);
		        et_show.invalidate();
				break;
			}
		}
	}
	
	/**
	 * The file append happens on the calling thread before the message is queued, so worker
	 * threads bear the disk cost while the main thread only updates the view.
	 */
	public void writeLog(String strMsg, boolean isWriteFile){
		
		Message msg = new Message();
		msg.what = 1;
        Bundle b = new Bundle();
        b.putString(TAG, strMsg);
        b.putBoolean("isWriteFile", isWriteFile);
        if(isWriteFile && isSDCardMount) 
        	fileCfg.writeFile(sdCard.getSDCardPath() + "case_" + ProductInfo.getModel() + "_ftp_test_log.txt", strMsg + "\r\n", true);
        msg.setData(b);
		myHandler.sendMessage(msg);
	}
	
}
