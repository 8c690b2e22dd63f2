/*
 * Sends a debug command string to the system binder service registered as "epay.cmd" and reports
 * whether it succeeded. The binder is looked up lazily through reflection on the hidden
 * ServiceManager class and cached in mBinder. doCmd writes the command into a Parcel, makes a
 * synchronous transaction and reads an int status from the reply.
 */
package com.test.system;

import android.os.IBinder;
import android.os.Parcel;

import com.test.poslog.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * @brief tool for debug
 */
public class TDebug {
	private static final String TAG = "test_tag_TDebug";
	
	/**
	 * Cached service binder. It stays null until a lookup succeeds, so every doCmd call retries
	 * initBinder until one works.
	 */
	IBinder mBinder = null;
	
	
	private void initBinder(){
		
		try {
			Class spCls = Class.forName("android.os.ServiceManager");
			Class[] typeArgs = new Class[1];
			typeArgs[0] = String.class;  
			// ServiceManager is instantiated through its public no-arg constructor, and getService
			// is then invoked on that instance with the single String argument.
			Constructor spcs = spCls.getConstructor(null);
			Object[] valueArgs = new Object[1];    
			valueArgs[0] = "epay.cmd";  
			Object sp = spcs.newInstance(null);              
			Method method = spCls.getMethod("getService", typeArgs);  
			mBinder = (IBinder)method.invoke(sp, valueArgs);      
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
		// Any lookup failure only prints a stack trace, so a null mBinder here is the only sign
		// that the lookup failed.
		if (mBinder == null) {
			Log.i(TAG, "=======================1111111111111111");
		}
	}
	
	/**
	 * @brief 执行指定的调试命令
	 * @param cmd 调试命令字符串
	 * @return 执行命令完成功，成功为true，失败为false。
	 */
	public boolean doCmd(String cmd){
		boolean ret = false;
		Parcel data = null;
        Parcel reply = null;
        Log.i(TAG, "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
		try{
			if(mBinder == null) {
				initBinder();
			}
			// The binder is checked before cmd, so a null or empty command still triggers a lookup
			// before returning false.
			if (mBinder == null) {
				Log.i(TAG, "++++13333333333333333331+++++++++++++");
				return ret;
			}
			if(cmd == null || cmd.isEmpty()){
				Log.i(TAG, "++++11111111111111+++++++++++++");
				return ret;
			}
			
			data = Parcel.obtain();
			reply = Parcel.obtain();
			data.writeString(cmd);
	        // Transaction code 0 with flags 0 is a blocking call. The first int of the reply is
	        // the status: 0 gives true, and any other value, e.g. 1, leaves ret false.
	        mBinder.transact(0, data, reply, 0);
	        int result = reply.readInt();
	        Log.d(TAG,  "================result:" + result);
	        if (result == 0) {
	        	ret = true;
	        }
		}catch(Exception e){
			Log.d(TAG, e.toString());
			ret = false;
		}finally{
			// Both parcels are null-checked, because an exception can arrive before either was
			// obtained.
			if (data != null) data.recycle();
            if (reply != null) reply.recycle();
		}
        
		if (!ret) {
			Log.i(TAG, "++++111133rrrrrrrrrrrr333111+++++++++++++");
		}
		
		return ret;
	}
}
