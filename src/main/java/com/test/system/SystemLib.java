/*
 * Device and system helpers for the library's apps. Three operations need system rights: process
 * lookup, reboot and silent install. These branch on AndComLib.isSystemPermission. With the rights
 * they call the platform or a shell command directly. Without them they go through the service
 * object from ServiceConfig.getServiceDo. Instance methods use the Context given at construction,
 * while the static ones need none or take their own.
 */
package com.test.system;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.PowerManager;

import com.test.aidl_do.ServiceConfig;
import com.test.config.AndComLib;
import com.test.poslog.Log;
import com.test.testframe.AndComLibBaseActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * System helpers: device check, date and time text, packages, processes, install and reboot.
 */
public class SystemLib {
	private static final String TAG = "test_tag_andcomlib_SystemLib";
	/**
	 * Used for the package, activity and power services. installAPK takes its own context instead.
	 */
	Context context;

	public SystemLib(Context context) {
		this.context = context;
	}

	/**
	 * @return true on the vendor's terminals, judged by the manufacturer that Build reports
	 */
	public static boolean checkLandiDevice() {
		// Upper-casing first makes the match ignore case.
		return ProductInfo.getManufacturer().toUpperCase().contains("LANDI");
	}

	/**
	 * @return today as "yyyy-MM-dd"
	 */
	public static String getCurrentDate() {
		// Builds a new SimpleDateFormat on each call, in the default time zone and locale.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * @return now as "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static void autoSetViewDisplay(Context context) {
		AndComLibBaseActivity.autoSetViewDisplay(context);
	}

	/**
	 * @return the installed package's ApplicationInfo, or null when it isn't installed
	 */
	public ApplicationInfo getApplicationInfo(String pkg) {
		try {
			return context.getPackageManager().getApplicationInfo(pkg, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.i(TAG, "getApplicationInfo: " + pkg + " not installed");
			return null;
		}
	}

	/**
	 * @return the pid of the process named pkg, 0 when it isn't running
	 */
	public int getPid(String pkg) {
		// Without system rights the lookup goes to the service, and its answer is returned
		// unchanged.
		if (!AndComLib.isSystemPermission()) {
			return ServiceConfig.getServiceDo().getProcessPid_aidl(pkg);
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
			// The process name must match exactly. A second process of the same package, named
			// with a colon suffix, is not found.
			if (info.processName.equals(pkg)) {
				return info.pid;
			}
		}
		return 0;
	}

	/**
	 * Hands the APK file to the system installer.
	 */
	public void installAPK(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		// Needed to start an activity from a context that is not itself in an activity task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void reboot() {
		// A null reason is passed to PowerManager.reboot.
		if (AndComLib.isSystemPermission()) {
			((PowerManager) context.getSystemService(Context.POWER_SERVICE)).reboot(null);
		} else {
			ServiceConfig.getServiceDo().reboot_aidl();
		}
	}

	/**
	 * Installs the APK without asking the user.
	 */
	public boolean salientInstallApk(String path) {
		if (AndComLib.isSystemPermission()) {
			// The -r flag lets pm replace a package that is already installed.
			return SysCmd.execVoidExt("pm install -r " + path);
		}
		return ServiceConfig.getServiceDo().salientInstallApk_aidl(path);
	}
}
