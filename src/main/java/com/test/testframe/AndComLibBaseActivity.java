/*
 * Base activity that logs each lifecycle callback with the short class name of the running
 * activity. On creation it fixes the screen orientation from the screen's height and width, and
 * keeps the screen on while the window is shown.
 */
package com.test.testframe;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import com.test.poslog.Log;
import com.test.system.ProductInfo;

public class AndComLibBaseActivity extends Activity {

	private static final String TAG = "test_tag_andcomlib_BaseActivity";

	/**
	 * Requires an Activity context because it casts it. Height greater than width locks portrait.
	 * Equal or wider locks landscape, so a 1080 by 1080 screen gets landscape.
	 */
	static public void autoSetViewDisplay(Context context) {
		int srcHeight = ProductInfo.getSrcHeight(context);
		int srcWidth = ProductInfo.getSrcWidth(context);

		if (srcHeight > srcWidth) {
			((Activity) context)
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			((Activity) context)
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate activity:" + getRunningActivityName());
		autoSetViewDisplay(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume activity:" + getRunningActivityName());
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop activity:" + getRunningActivityName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy activity:" + getRunningActivityName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause activity:" + getRunningActivityName());
	}

	/**
	 * Cuts the default toString form "package.ClassName@hash" between the last dot and the '@'.
	 * For example, "com.a.MainActivity@1f2e" gives "MainActivity".
	 */
	private String getRunningActivityName() {
		String str = this.toString();
		return str.substring(str.lastIndexOf(".") + 1, str.indexOf("@"));
	}
}
