/*
 * Declares a service that offers no binding interface, since onBind returns null.
 */
package com.test.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LogcatService extends Service{

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
