/*
 * Runs the USB disk write-then-read check either in-process or through a bound service. With
 * system permission it uses OtgUdiskUtils, which polls for device permission and then tests each
 * device; otherwise the check is forwarded to the aidl service from ServiceConfig.
 */
package com.test.udisk;

import android.content.Context;

import com.test.aidl_do.ServiceConfig;
import com.test.config.AndComLib;
import com.test.poslog.Log;

public class UdiskFileTest {

	private static final String TAG = "test_tag_andcomlib_UdiskFileTest";
	private final Context context;

	public UdiskFileTest(Context mContext){
		context = mContext;
	}

	/**
	 * 1.在使用uDiskFileTest7X前，需要先判断权限是否存在，不存在，那么就去申请。由libaums那那个库完成，UsbFile 和 UsbFile输入输出
	 * 2.写一个小文件到U盘中，再读出来，校验，
	 */
	private boolean uDiskFileTest7X_system(int length){
		return new OtgUdiskUtils(context).uDiskFileTest7X(length);
	}

	
	/**
	 * 有系统权限时直接测试，否则通过aidl服务测试
	 */
	public boolean uDiskFileTest7X(int length){
		Log.i(TAG,"uDiskFileTest7X("+length+")...");
		boolean ret;
		if(AndComLib.isSystemPermission()){
			ret = uDiskFileTest7X_system(length);
		}else{
			ret = ServiceConfig.getServiceDo().uDiskFileTest7X_aidl(length);
		}
		return ret;
	}
}
