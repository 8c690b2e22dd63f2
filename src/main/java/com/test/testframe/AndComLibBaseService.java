/*
 * Base service that only logs a bind request and returns no binder, so clients cannot bind to an
 * interface.
 */
package com.test.testframe;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.test.poslog.Log;

public class AndComLibBaseService extends Service {

	private static final String TAG = "test_tag_andcomlib_BaseService";

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind");
		return null;
	}


}
