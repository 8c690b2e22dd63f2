/*
 * Receives the Android service-binding callbacks for ServiceDo. On connect, it logs a version
 * string read from a file, wraps the binder as an AndComLibAidl proxy in the public comLibAidl
 * field, and marks ServiceConfig as connected. On disconnect, it clears both.
 */
package com.test.aidl_do;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.test.aidl.AndComLibAidl;
import com.test.file.FileCfg;
import com.test.poslog.Log;

public class ServiceConnect implements ServiceConnection{
	private static final String TAG = "test_tag_andcomlib_serviceConnect";
	public AndComLibAidl comLibAidl = null;
	Context context;
	
	public ServiceConnect(Context context) {
		this.context = context;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		Log.i(TAG, "onServiceConnected");
		
		FileCfg fileCfg = new FileCfg();
		// 65 bytes; readFile is given this length as its limit.
		byte[] buffer = new byte[64+1];;
		String dstFile = "/sdcard/comlib_aidl_version.txt";
		int readLen = 0;
		
		readLen = fileCfg.readFile(dstFile, buffer, buffer.length);
		// Only the first readLen bytes are turned into text, so unused trailing buffer bytes are
		// left out. For example, a 14-byte read gives a 14-character log string.
		if(readLen != 0){
			byte[] readBuf = new byte[readLen];
			System.arraycopy(buffer, 0, readBuf, 0, readBuf.length);
			Log.i(TAG, "AndComLibService AIDL Version:" + new String(readBuf));
			Log.i(TAG, "AndComLib AIDL Version:" + ServiceDo.AIDL_VERSION);
		}
		
		// The proxy is stored before the flag is raised, so code that checks the flag and then
		// uses comLibAidl finds the field set.
		comLibAidl = AndComLibAidl.Stub.asInterface(service);
		ServiceConfig.setServerConnectState(true);
	}

	public void onServiceDisconnected(ComponentName name) {
		Log.i(TAG, "onServiceDisconnected");
		comLibAidl = null;
		ServiceConfig.setServerConnectState(false);
		
	}

}
