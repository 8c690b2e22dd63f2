/*
 * Sends a command string to a system binder service named "epay.cmd" and reports whether it
 * answered with status 0. The binder is found by reflection on the hidden ServiceManager class and
 * cached in mBinder. excuseCmd looks it up again on each call while it is still null.
 */
package com.test.system;

import android.os.IBinder;
import android.os.Parcel;

import com.test.poslog.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RootCommand {
	private static final String TAG = "test_tag_andcomlib_RootCommand";
	
    private IBinder mBinder = null;
  
    /**
     * Reflection is used because ServiceManager is not in the public SDK. Any failure leaves
     * mBinder null and is only logged.
     */
    private void initBinder(){
		try {
			Class spCls = Class.forName("android.os.ServiceManager");
			Class[] typeArgs=new Class[1];
			typeArgs[0]=String.class;
			Constructor spcs = spCls.getConstructor();
			Object[] valueArgs=new Object[1];
			valueArgs[0]="epay.cmd";
			Object sp=spcs.newInstance();	//创建ServiceManager对象
			Method method = spCls.getMethod("getService",typeArgs);
			mBinder = (IBinder)method.invoke(sp, valueArgs);//获取服务信息
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}    
		
		if (mBinder==null) {
			Log.i(TAG, "initBinder error");
		}
    }
	 
	private boolean excuseCmd(String cmd){
		boolean isTrue = false;
	    Parcel data = null;
	    Parcel reply = null;
		try {
			if (mBinder==null) {
				initBinder();
			}
			if (mBinder==null) {
				Log.i(TAG, "initBinder error,please check the APOS_root.pkg had install");
				return false;
			}
			
			// The binder is resolved before the command is checked, so an empty command still
			// triggers the lookup.
			if (cmd==null || cmd.isEmpty()) {
				Log.i(TAG, "command is null or empty");
				return false;
			}
			
	        Log.i(TAG, "command:" + cmd);
	    	data = Parcel.obtain();
			reply = Parcel.obtain();
	    	data.writeString(cmd);
			// Transaction code 0 carries the command as the only string in the parcel. The reply
			// is read as a single int, where 0 counts as success.
			mBinder.transact(0, data, reply, 0); // 传命令
			int result = reply.readInt();
			Log.d(TAG, "result:" + result);
			isTrue = result == 0;
		} catch (Exception e) {
			// Any failure, including a RemoteException from transact, leaves the result false.
			Log.d(TAG, e.toString());
		} finally {
			// Recycled in finally so that both pooled parcels return to the pool on every path.
			if (data!=null) {
				data.recycle();
			}
			if (reply!=null) {
				reply.recycle();
			}
		}
		return isTrue;
	}

	

}
