/*
 * Tracks whether an OTG USB disk at a release-dependent mount path is mounted and reports that
 * path. The first status query probes the path by creating and deleting a test directory. After
 * that, state comes from "UdiskUtilsAction" broadcasts whose extras name an action and a path, and
 * only broadcasts for this disk's path are kept. The receiver must be registered for later changes
 * to be seen, and unregistered with the matching method.
 */
package com.test.udisk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.test.poslog.Log;
import com.test.system.ProductInfo;

import java.io.File;

/**
 **判断OTG U盘是否挂载并获取其路径
 **/
public class OTG {
	private static final String TAG = "test_tag_AndComLib_UDISKOTG";

	Context context;
	String UDISK_OTG_PATH;
	UdiskUtils udiskUtils;
	UsbBroadcastReceiver usbReceiver = null;

	private String udiskOtgPath = null;// otg的路径，如果空表示没有otg
	private String udiskOtgAction = null;
	private String lastUdiskAction = null;

	/**
	 * @param context
	 *            上下文
	 */
	public OTG(Context context) {
		this.context = context;
		udiskUtils = new UdiskUtils(context);
		// Release 4.2.2 uses /mnt/usbdisk, 5.1.1 uses /storage/usbotg through the override below,
		// and every other release uses /mnt/udiskotg.
		String version = ProductInfo.getRelease();
		if ("4.2.2".equals(version)) {
			UDISK_OTG_PATH = "/mnt/usbdisk";
		} else {
			UDISK_OTG_PATH = "/mnt/udiskotg";
		}
		if ("5.1.1".equals(version))
			UDISK_OTG_PATH = "/storage/usbotg";
	}

	public void registerUDiskOtgBroadcastReceiver() {
		Log.i(TAG, "registerUDiskOtgBroadcastReceiver...");
		udiskUtils.registerUDiskBroadcastReceiver();

		// The null check keeps repeated registration from adding a second receiver.
		if (usbReceiver == null) {
			// 注册udisk广播监听
			usbReceiver = new UsbBroadcastReceiver();

			IntentFilter filter = new IntentFilter();
			filter.addAction("UdiskUtilsAction");
			context.registerReceiver(usbReceiver, filter);
		}
	}

	public void unRegisterUDiskOtgBroadcastReceiver() {
		Log.i(TAG, "unRegisterUDiskOtgBroadcastReceiver...");
		if (usbReceiver != null) {
			context.unregisterReceiver(usbReceiver);
			usbReceiver = null;
		}
		udiskUtils.unRegisterUDiskBroadcastReceiver();
	}

	/**
	 * The first call fixes lastUdiskAction from the file probe. Later calls replace it with the
	 * latest broadcast action, which the receiver stores only together with a matching path;
	 * otherwise they keep the previous value.
	 */
	private String getUDiskOtgStatus() {
		if (lastUdiskAction == null) {
			if (judgeUdiskOtgMountedByFile()) {
				lastUdiskAction = Intent.ACTION_MEDIA_MOUNTED;
			} else {
				lastUdiskAction = Intent.ACTION_MEDIA_UNMOUNTED;
			}
		} else {
			if (udiskOtgAction == null) {
				Log.i(TAG, "udiskOtgAction = null");
			} else {
				if (udiskOtgPath.equals(UDISK_OTG_PATH))
					lastUdiskAction = udiskOtgAction;
			}
		}
		return lastUdiskAction;
	}

	public boolean isUDiskOtgMount() {
		boolean isMount = false;
		if (getUDiskOtgStatus().equals(Intent.ACTION_MEDIA_MOUNTED)) {
			isMount = true;
		} else {
			isMount = false;
		}
		return isMount;
	}

	/**
	 * Returns the mount path with a trailing separator, such as "/storage/usbotg/" on release
	 * 5.1.1, or null when not mounted.
	 */
	public String getUDiskOtgPath() {
		String path = null;
		if (isUDiskOtgMount()) {
			path = udiskOtgPath + File.separator;
		}
		return path;
	}

	private boolean judgeUdiskOtgMountedByFile() {
		boolean isMount = false;

		File f = new File(UDISK_OTG_PATH + File.separator);
		if (!f.exists()) {
			isMount = false;
		} else {
			File uDiskFile = new File(UDISK_OTG_PATH + File.separator + "test_uDiskMount_test");
			// A leftover test directory is deleted first so that mkdir below fails only when the
			// disk cannot be written, not because the name already exists.
			if (uDiskFile.exists()) {
				boolean isDelete = uDiskFile.delete();
				Log.i(TAG, "delete otg file : " + isDelete);
			}

			boolean isTrue = uDiskFile.mkdir();
			if (isTrue == false) {
				isMount = false;
			} else {
				isMount = true;
				udiskOtgPath = UDISK_OTG_PATH;
				boolean isDelete = uDiskFile.delete();
				Log.i(TAG, "delete otg file : " + isDelete);
			}

		}

		return isMount;
	}

	/*
	 * 用于获取广播
	 */
	class UsbBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getAction();

			Bundle b = intent.getExtras();
			String extraAction = b.getString("UdiskExtraAction");
			String path = b.getString("UdiskExtraPath");

			Log.i(TAG, "otg get action:" + extraAction);
			Log.i(TAG, "otg get path:" + path);

			// Only a broadcast about this OTG disk changes its state and path.
			if (UDISK_OTG_PATH.equals(path)) {
				udiskOtgAction = extraAction;
				udiskOtgPath = path;
			}
		}
	}
}
