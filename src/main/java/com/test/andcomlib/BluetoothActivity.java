/*
 * Provides a manual Bluetooth test screen in which each button calls one operation of the
 * Bluetooth helper, either on the UI thread or on a new worker thread, and reports into the result
 * EditText. Worker threads never touch views; they call writeLog, which posts a Bundle to the
 * handler so the text is appended on the thread that created the activity. onCreate registers the
 * helper's broadcast receiver, and onDestroy unregisters it and stops any running test server. The
 * device MAC is shared through the mac field, which is refreshed from the edit box by several
 * handlers and filled into the box by the scan screen's result.
 */
package com.test.andcomlib;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.test.bluetooth.Bluetooth;
import com.test.bluetooth.test.BluetoothTestServer;
import com.test.file.FileCfg;
import com.test.file.TestPreference;
import com.test.poslog.Log;

import java.util.List;

public class BluetoothActivity extends Activity {
	private static final String TAG = "test_tag_AndComLib_bluetoothActivity";
	EditText et_resultView;
	EditText et_mac;
	Button btn_enableBluetooth;
	Button btn_disableBluetooth;
	Button btn_stateBluetooth;
	Button btn_discoveryBluetooth;
	Button btn_bondDevice;
	Button btn_disBondDevice;
	Button btn_communicationTest;
	Button btn_scanBluetooth;
	Button btn_cancelDiscovery;
	Button btn_serverBluetooth;
	/**
	 * Created by the server button only while null, and reset to null by the disable button, so
	 * the next server click builds a fresh instance; onDestroy stops it only when it is non-null.
	 */
	BluetoothTestServer bluetoothTestServer = null;
	TestPreference testPreference;
	Bluetooth bluetooth;
	/**
	 * Holds the last connection opened by commTest or connectTest; commTest closes it after each
	 * attempt but leaves the field set.
	 */
	BluetoothSocket socket = null;

	private String mac;
	/**
	 * Created in a field initializer, so this Handler binds to the looper of the thread that
	 * builds the activity, normally the main thread, which is what lets writeLog be called from
	 * worker threads. Text travels under the TAG key, so writeLog and handleMessage must use the
	 * same key.
	 */
	Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String messageStr = bundle.getString(TAG);
            messageStr = messageStr + "\r\n";
            et_resultView.setSelection(et_resultView.length());// 移动光标到最后
            Log.i(TAG, messageStr);
            et_resultView.append(messageStr);
            et_resultView.invalidate();
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetooth_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);   //强制为竖屏
		
		bluetooth = new Bluetooth(this);
		testPreference = new TestPreference(this);
		bluetooth.registerBluetoothReceiver();//注册蓝牙广播接收者
		bluetooth.enableAutoSetPin(true);
		initActivity();
		setBtnListen();
	}
	
	private void initActivity(){
		et_resultView = (EditText) findViewById(R.id.bluetoothResultView);
		et_mac = (EditText) findViewById(R.id.et_deviceMac);
		
		btn_enableBluetooth = (Button) findViewById(R.id.enableBluetooth);
		btn_disableBluetooth = (Button) findViewById(R.id.disableBluetooth);
		btn_stateBluetooth = (Button) findViewById(R.id.stateBluetooth);
		btn_discoveryBluetooth = (Button) findViewById(R.id.discoveryBluetooth);
		btn_bondDevice = (Button) findViewById(R.id.bondDevice);
		btn_communicationTest = (Button) findViewById(R.id.communicationTest);
		btn_scanBluetooth = (Button) findViewById(R.id.scanBluetooth);
		btn_serverBluetooth = (Button) findViewById(R.id.serverBluetooth);
		btn_cancelDiscovery = (Button) findViewById(R.id.cancelDiscovery);
		btn_disBondDevice = (Button) findViewById(R.id.disBondDevice);
		
		// Default MAC shown in the edit box; the field is overwritten from the box whenever a
		// handler re-reads it.
		mac = "00:11:22:AA:BB:CC";
		et_mac.setText(mac);
	}
	
	private void setBtnListen(){
		// The box is read once during setup; the state, bond, unbond and communication handlers
		// read it again on each click, while the other buttons never touch mac.
		mac = et_mac.getText().toString();
		btn_enableBluetooth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The call runs off the UI thread and reports through writeLog before and after,
				// so the start message appears while bluetoothEnable has not yet returned.
				new Thread(){
					@Override
					public void run() {
						super.run();
						writeLog("蓝牙打开中...");
						boolean isTrue = bluetooth.bluetoothEnable(true, true);
						writeLog("蓝牙打开:"+isTrue);
					}
				}.start();
			}
		});
		
		btn_disableBluetooth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(){
					@Override
					public void run() {
						super.run();
						writeLog("蓝牙关闭中...");
						boolean isTrue = bluetooth.bluetoothEnable(false, true);
						writeLog("蓝牙关闭:"+isTrue);
						// Dropping the reference here means a later server click starts a new
						// server instead of skipping creation.
						bluetoothTestServer = null;
					}
				}.start();
			}
		});
		
		btn_stateBluetooth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs entirely on the UI thread: the setText and append lines appear at once,
				// while the two writeLog lines are posted to the handler and land after them.
				mac = et_mac.getText().toString();
				Log.i(TAG,"蓝牙是否打开:"+bluetooth.isBluetoothEnable());
				Log.i(TAG,"蓝牙可被检测到超时时间:"+bluetooth.getDiscoverableTimeout());
				Log.i(TAG,"蓝牙正在搜索:"+bluetooth.isDiscovering());
				Log.i(TAG,"蓝牙和设备已经配对:"+bluetooth.isBond(mac));
				et_resultView.setText("蓝牙是否打开:"+bluetooth.isBluetoothEnable()+"\r\n");
				et_resultView.append("蓝牙可被检测到超时时间:"+bluetooth.getDiscoverableTimeout()+"\r\n");
				et_resultView.append("蓝牙正在搜索:"+bluetooth.isDiscovering()+"\r\n");
				et_resultView.append("蓝牙和设备已经配对:"+bluetooth.isBond(mac)+"\r\n");
				writeLog("Local Name:"+bluetooth.getLocalName());
				writeLog("Local Mac:"+bluetooth.getLocalMac());
			}
		});
		
		btn_discoveryBluetooth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				et_resultView.setText("设置蓝牙可被搜索到。。。");
			}
		});
		
		btn_scanBluetooth.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				et_resultView.setText("扫描蓝牙设备。。。\r\n");
				// Request code 0 ties the scan screen's result to the case 0 branch of
				// onActivityResult, which copies the chosen address into the MAC box; discovery is
				// started by the helper at the same time.
				Intent serverIntent = new Intent(getBaseContext(), BluetoothScanConfig.class);
				startActivityForResult(serverIntent, 0);
				bluetooth.scanBluetoothDevices();
				
				
			}
		});
		
		btn_cancelDiscovery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			et_resultView.setText("关闭蓝牙扫描。。。\r\n");
			bluetooth.cancelDiscovery();
			// Devices gathered by the helper are logged one per line after discovery is cancelled.
			List<BluetoothDevice> list = bluetooth.getScanBluetoothDevices();
			for (BluetoothDevice bltDevice : list) {
				writeLog("Name:"+bltDevice.getName()+" ; mac: "+bltDevice.getAddress());
			}
			
			}
		});
		
		btn_bondDevice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mac is read on the UI thread before the worker starts, since Android views must
				// be accessed from the UI thread.
				mac = et_mac.getText().toString();
				new Thread(){
					@Override
					public void run() {
						super.run();
						writeLog("配对中...");
						boolean isTrue = bluetooth.bondDevice(mac, true);
						writeLog("配对："+isTrue);
					}
				}.start();
			}
		});
		btn_disBondDevice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mac = et_mac.getText().toString();
				new Thread(){
					@Override
					public void run() {
						super.run();
						writeLog("解配对中...");
						boolean isTrue = bluetooth.disBondDevice(mac, true);
						writeLog("取消蓝牙配对："+isTrue);
					}
				}.start();
				
			}
		});
		
		btn_communicationTest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mac = et_mac.getText().toString();
				et_resultView.setText("蓝牙通讯测试...\r\n");
				new Thread(){
					@Override
					public void run() {
						super.run();
						int success = 0;
						commTest();
					}
				}.start();
			}
		});
		btn_serverBluetooth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(){
					public void run() {
						super.run();
						bluetooth.setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE,5*1000*1000);
						writeLog("开启蓝牙服务端");
						// The null check keeps repeated clicks from starting a second server while
						// one exists; setExitTestFlag(false) has to precede serverBluetooth.
						if (bluetoothTestServer == null) {
							bluetoothTestServer = new MyBluetoothTestServer(BluetoothActivity.this);
							bluetoothTestServer.setExitTestFlag(false);//去掉断开连接标志
							bluetoothTestServer.serverBluetooth();
						};
					};
				}.start();
			}
		});
		
	}
	
	
	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestory");
		super.onDestroy();
		if (bluetoothTestServer != null) {//关闭服务器
			bluetoothTestServer.setExitTestFlag(true);//断开服务连接
			bluetoothTestServer.cancelServerListen();
		}
		// Pairs with the receiver registration in onCreate.
		bluetooth.unregisteredBluetoothReceiver();
	}
	
	/**
	 * Only builds a Message and hands it to the handler, so worker threads can call it; the view
	 * update itself happens in handleMessage.
	 */
	public void writeLog(String log){
		Message msg = new Message();
        Bundle b = new Bundle();
        b.putString(TAG, log);
        msg.setData(b);
        handler.sendMessage(msg);
	}
	
	/**
	 * Routes the test server's log output into this activity's result view through the same
	 * handler-based writeLog.
	 */
	class MyBluetoothTestServer extends BluetoothTestServer{
		
		public MyBluetoothTestServer(Context context){
			super(context);
		}
		
		@Override
		public void writeLog(String msg) {
			BluetoothActivity.this.writeLog(msg);
		}
	}
	
	/**
	 * Makes one attempt per call (the loop bound is 1) on the caller's worker thread: connect to
	 * mac, send, then read until 1024 bytes are counted. A failed connect, a failed send or a
	 * short read each count as an error, and the tally is logged as success/attempts, for example
	 * 1/1 or 0/1.
	 */
	private void commTest(){
		int excuseTime = 0;
		int success = 0;
		int error = 0;
		
		int expectLength = 1024;
		byte[] receive = new byte[expectLength];
		
		
		for (int i = 0; i < 1; i++) {
			excuseTime++;
			socket = bluetooth.connectBluetooth(mac);
			if (socket!=null) {
				{
					//发送数据
					writeLog("重新连接蓝牙成功");
					writeLog("发送数据。。。");
					// getBytes sends the hex text's characters, not the bytes they spell: 256
					// two-character pairs written twice give 1024 characters, matching
					// expectLength.
					byte[] sendBuf = "000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f202122232425262728292a2b2c2d2e2f303132333435363738393a3b3c3d3e3f404142434445464748494a4b4c4d4e4f505152535455565758595a5b5c5d5e5f606162636465666768696a6b6c6d6e6f707172737475767778797a7b7c7d7e7f808182838485868788898a8b8c8d8e8f909192939495969798999a9b9c9d9e9fa0a1a2a3a4a5a6a7a8a9aaabacadaeafb0b1b2b3b4b5b6b7b8b9babbbcbdbebfc0c1c2c3c4c5c6c7c8c9cacbcccdcecfd0d1d2d3d4d5d6d7d8d9dadbdcdddedfe0e1e2e3e4e5e6e7e8e9eaebecedeeeff0f1f2f3f4f5f6f7f8f9fafbfcfdfeff000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f202122232425262728292a2b2c2d2e2f303132333435363738393a3b3c3d3e3f404142434445464748494a4b4c4d4e4f505152535455565758595a5b5c5d5e5f606162636465666768696a6b6c6d6e6f707172737475767778797a7b7c7d7e7f808182838485868788898a8b8c8d8e8f909192939495969798999a9b9c9d9e9fa0a1a2a3a4a5a6a7a8a9aaabacadaeafb0b1b2b3b4b5b6b7b8b9babbbcbdbebfc0c1c2c3c4c5c6c7c8c9cacbcccdcecfd0d1d2d3d4d5d6d7d8d9dadbdcdddedfe0e1e2e3e4e5e6e7e8e9eaebecedeeeff0f1f2f3f4f5f6f7f8f9fafbfcfdfeff".getBytes();
					boolean isTrue = bluetooth.send(socket, sendBuf);
					if(isTrue){
						writeLog("数据发送成功，接收数据。。。");
						int totalLength = 0;
						int length;
						// The loop exits once the summed read lengths reach 1024, or when a read
						// times out (0) or fails (-1). The same receive buffer is passed on every
						// read, so only the count is kept.
						do{
							length = bluetooth.read(socket, receive, 10000);
							// Reads of 600 then 424 sum to 1024 and give a success; 600 followed
							// by a 0 timeout leaves 600 and an error; a -1 is added as well,
							// lowering a total that is already below 1024, so it also ends as an
							// error.
							totalLength+=length;
							writeLog("读取数据长度："+length);
						}while(length > 0 && totalLength < expectLength);
						if(totalLength >= expectLength){
							success++;
						}else{
							error++;
						}
					}else{
						error++;
					}
					// The socket is closed, with true as the second argument, whether the send
					// succeeded or not.
					bluetooth.closeBluetoothSocket(socket,true);
				}
			}else{
				error++;
				writeLog("连接蓝牙失败");
			}
			
			writeLog("success = "+success+"/"+(error+success));
		}
		
	}
	
	/**
	 * Closes any socket left from an earlier test first, clearing the field only when the close
	 * reports success, then reconnects to mac and sends the buffer from FileCfg.createBuf(512, 1).
	 */
	private void connectTest(){
		byte[] receive = new byte[512];
		if (socket!=null) {
			boolean isTrue = bluetooth.closeBluetoothSocket(socket);
			if (isTrue) {
				socket = null;
				writeLog("断开蓝牙成功");
			}else{
				writeLog("断开蓝牙失败");
			}
		}
		writeLog("重新连接蓝牙");
		
		
		socket = bluetooth.connectBluetooth(mac);
		if (socket!=null) {
			{
				//发送数据
				writeLog("重新连接蓝牙成功");
				writeLog("发送数据。。。");
				boolean isTrue = bluetooth.send(socket, FileCfg.createBuf(512, 1));
				if(isTrue){
					writeLog("数据发送成功，接收数据。。。");
					// Unlike commTest, this makes a single read, passing 512 as a length and 10000
					// as a timeout, and only logs the returned length.
					int length = bluetooth.read(socket, receive, 512, 10000);
					writeLog("读取数据长度："+length);
				}
				bluetooth.closeBluetoothSocket(socket);
			}
		}else{
			writeLog("连接蓝牙失败");
		}
		
	}
	
	 /**
     * 该函数从启动的其他Activity中返回结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0, set by the scan button, is handled; any other code falls to
        // default.
        switch (requestCode) {
	        case 0:
            // 当BluetoothScanConfig返回所选设备的时候
            if (resultCode == Activity.RESULT_OK) {
               // 得到要连接设备的MAC地址
               Bundle bundle = data.getExtras();
               // Returns without touching the box if the result carries no extras.
               if (bundle == null) {
                   return;
               }
               // This local mac shadows the field: only the edit box is updated here, and the
               // field picks up the new address when a handler next reads the box.
               String mac = bundle.getString(BluetoothScanConfig.EXTRA_DEVICE_ADDRESS);
               String btName = bundle.getString(BluetoothScanConfig.EXTRA_DEVICE_NAME);
               String pin = bundle.getString(BluetoothScanConfig.EXTRA_DEVICE_PIN);
               Log.i(TAG,"onActivityResult.name:"+btName+" # address:"+mac+" # pin:"+pin);
               et_mac.setText(mac);
            }
            break;
        default:
            break;
        }
    }
    
}
