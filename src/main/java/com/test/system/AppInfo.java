/*
 * Reads the calling app's own package name, label and version name from PackageManager. The
 * constructor caches the context's package name and PackageManager. Each public getter then makes
 * a fresh query through one of the two private lookups and returns null when that lookup failed.
 */
package com.test.system;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 基本信息
 */

public class AppInfo {
	private static final String TAG = "test_tag_andcomlib_AppInfo";
	Context context;
	PackageManager pm;
	String packageName;

	public AppInfo(Context context) {
		this.context = context;
		packageName = context.getPackageName();
		pm = context.getPackageManager();
	}

	/**
	 * Returns null after printing the trace if the package is not found; GET_ACTIVITIES also fills
	 * in the activity list of the result.
	 */
	private PackageInfo getPackageInfo() {
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo;
	}

	/**
	 * Flags 0 asks for the basic application record only, which is all the label lookup needs.
	 */
	private ApplicationInfo getApplicationInfo() {
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = pm.getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return applicationInfo;
	}

	public String getAppPackage() {
		PackageInfo packageInfo = getPackageInfo();
		String appPackage = null;
		if (packageInfo != null) {
			appPackage = packageInfo.packageName;
		}
		return appPackage;
	}

	public String getAppName() {
		ApplicationInfo applicationInfo = getApplicationInfo();

		String appName = null;
		if (applicationInfo != null) {
			// getApplicationLabel returns a CharSequence, which is cast here to String.
			appName = (String) pm.getApplicationLabel(applicationInfo);
		}
		return appName;
	}

	public String getAppVersion() {
		PackageInfo packageInfo = getPackageInfo();
		String appVersion = null;
		if (packageInfo != null) {
			appVersion = packageInfo.versionName;
		}
		return appVersion;
	}
}
