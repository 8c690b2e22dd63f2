/*
 * Keeps static state for binding to a remote service: the ServiceDo singleton and a flag telling
 * whether the connection is up. bindService creates or fetches the singleton, then asks it to bind
 * only on a matching device and only while the flag is false. ServiceConnect's callbacks set the
 * flag once the connection is established or lost, and unBindService clears it.
 */
package com.test.aidl_do;

import android.content.Context;

import com.test.poslog.Log;
import com.test.system.SystemLib;

/**
* Service bind service class,is not interface  
*/
public class ServiceConfig {
	private static final String TAG = "test_tag_andcomlib_ServiceConfig";
	private static ServiceDo serviceDo = null;
	private static boolean isServerConnect = false;
	
	/**
	 * Returns false only when the device check fails. It returns true while binding is still in
	 * progress, since the flag only turns true later in the connection callback.
	 */
	public static boolean bindService(Context context) {		
		serviceDo = ServiceDo.getInstance(context);
		
		// init service and aidl
		if (SystemLib.checkLandiDevice()) {
			if (!isServerConnect) {
				Log.i(TAG, "service is not connected, do bind service.");
				serviceDo.bindService();
			} else {
				Log.i(TAG, "service is connected, do nothing");
			}
		} else {
			Log.i(TAG, "is not test device,doesn't do bind service");
			return false;
		}
		
		return true;
		
	}
	
	public static void unBindService(){
		// UnBind service and aidl
		if (SystemLib.checkLandiDevice()) {
			// Requires an earlier bindService call; otherwise serviceDo is still null here.
			serviceDo.unBindService();
			setServerConnectState(false);
		}
	}
		
	/**
	 * get ServiceDo variable object,do call aidl service method.
	 * 
	 * @param none
	 * @return :
	 *         
	 *         - ServiceDo object
	 *         - null
	 **/

	public static ServiceDo getServiceDo() {
		return serviceDo;
	}

	public static boolean isServerConnect() {
		Log.i(TAG, "isServerConnect:"+isServerConnect);
		return isServerConnect;
	}

	public static void setServerConnectState(boolean isServerConnect) {
		Log.i(TAG, "setServerConnectState(" + isServerConnect + ")");
		ServiceConfig.isServerConnect = isServerConnect;
	}
	
	

}
