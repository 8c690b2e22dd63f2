/*
 * Wraps FingerprintCore so a caller can start or cancel a fingerprint check and then poll a single
 * int status. startFingerPrint checks hardware support and enrolment before starting. The core
 * reports results through mResultListener. The start and cancel methods and that listener all
 * write fingerPrintStatus, which getFingerPrintStatus returns.
 */
package com.test.fingerprint;

import android.content.Context;

import com.test.fingerprint.core.FingerprintCore;
import com.test.poslog.Log;

public class FingerPrint{
	private final static String TAG="test_tag_FingerPrint";
	
	Context context;
	FingerprintCore mFingerprintCore;
	
	/**
	 * Starts as IDLE and becomes BUSY when startAuthenticate is called. The listener then sets
	 * SUCCESS or ERROR, which stays until a later start or a cancel.
	 */
	private int fingerPrintStatus = FINGER_PRINT_STATUS_IDLE;
	public static int FINGER_PRINT_STATUS_SUCCESS = 1;
	public static int FINGER_PRINT_STATUS_ERROR = 2;
	public static int FINGER_PRINT_STATUS_BUSY = 3;
	public static int FINGER_PRINT_STATUS_IDLE = 0;
	

	public FingerPrint(Context context) {
		this.context=context;
		mFingerprintCore = new FingerprintCore(context);
		mFingerprintCore.setResultListener(mResultListener);
	}
	
	/**
	 * 启动指纹识别
	 * @return 启动成功返回true 启动失败返回false
	 */
	public boolean startFingerPrint() {
		if (mFingerprintCore.isSupport()) {
			if (!mFingerprintCore.isHasEnrolledFingerprints()) {
				Log.i(TAG,"指纹未录入");
				return false;
			} else {
				// check fingerprint.
				if (mFingerprintCore.isAuthenticating()) {
					// A check already in progress counts as started, and the status is left as it
					// was.
					Log.i(TAG,"已经开始指纹识别，请进行指纹识别");
					return true;
				} else {
					mFingerprintCore.startAuthenticate();
					fingerPrintStatus = FINGER_PRINT_STATUS_BUSY;
					return true;
				}
			}
		} else {
			Log.i(TAG,"设备不支持指纹识别功能");
			return false;
		}
	}
	
	/**
	 * 取消指纹识别
	 */
	public void cancelFingerPrint(){
		// Does nothing when no check is running, so a SUCCESS or ERROR result is not reset by a
		// cancel.
		if (mFingerprintCore.isAuthenticating()) {
			mFingerprintCore.cancelAuthenticate();
			fingerPrintStatus = FINGER_PRINT_STATUS_IDLE;
			Log.i(TAG,"取消指纹识别");
		}
	}
	
	public int getFingerPrintStatus(){
		return fingerPrintStatus;
		
	}
	
	private FingerprintCore.IFingerprintResultListener mResultListener = new FingerprintCore.IFingerprintResultListener() {
		@Override
		public void onAuthenticateSuccess(String time) {
			Log.i(TAG,"指纹识别成功。 耗时:" + time + "ms");

			fingerPrintStatus = FINGER_PRINT_STATUS_SUCCESS;
		}

		@Override
		public void onAuthenticateFailed(int helpId) {
			fingerPrintStatus = FINGER_PRINT_STATUS_ERROR;
			Log.i(TAG,"指纹识别失败");
			Log.i(TAG,"onAuthenticateFailed(" + helpId + ")");
		}

		@Override
		public void onAuthenticateError(int errMsgId) {
			fingerPrintStatus = FINGER_PRINT_STATUS_ERROR;
			Log.i(TAG,"指纹识别失败");

			Log.i(TAG,"onAuthenticateError(" + errMsgId + ")");
		}

		// The start result is ignored because the status was already set to BUSY when
		// startAuthenticate was called.
		@Override
		public void onStartAuthenticateResult(boolean isSuccess) {
		}

	};
}
