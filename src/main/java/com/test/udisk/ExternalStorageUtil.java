/*
 * Finds mount paths of removable storage, either an SD card or a USB disk, through the platform
 * StorageManager. Hidden StorageManager methods are reached by reflection on the instance obtained
 * in the constructor, and each reflective helper prints the stack trace and returns null when the
 * call fails. getExternalStoragePath tries a fixed path first and only then walks the volume list,
 * while getExternalUdiskPathForApos walks the StorageVolume array instead. A StorageEventListener
 * can be registered and later unregistered, and its volume-state callback routes public volumes to
 * onPublicVolumeStateChangedInternal.
 */
package com.test.udisk;

import android.content.Context;
import android.os.Environment;
import android.os.storage.DiskInfo;
import android.os.storage.StorageEventListener;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.os.storage.VolumeInfo;
import android.os.storage.VolumeRecord;

import com.test.poslog.Log;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 **获取外部udisk路径的一个工具类
 **/
public class ExternalStorageUtil {
	private static final String TAG = "ExternalStorageUtil";

	private Context mContext;
	private StorageManager mStorageManager;

	/**
	 * Dispatches only volumes of public type; other types are ignored.
	 */
	private void onVolumeStateChangedInternal(VolumeInfo vol) {
		switch (vol.getType()) {
		case VolumeInfo.TYPE_PUBLIC:
			onPublicVolumeStateChangedInternal(vol);
			break;
		}
	}

	protected void onPublicVolumeStateChangedInternal(VolumeInfo vol) {
		final int state = vol.getState();

		if (VolumeInfo.STATE_MOUNTED == state) {
			vol.getPath().getAbsoluteFile().getAbsolutePath();
		}
	}

	/**
	 * Kept as one final instance so that unregisterUdiskListen removes the same object that
	 * registerUdiskListen added.
	 */
	private final StorageEventListener listen = new StorageEventListener() {

		@Override
		public void onDiskDestroyed(DiskInfo disk) {
			super.onDiskDestroyed(disk);
		}

		@Override
		public void onDiskScanned(DiskInfo disk, int volumeCount) {
			super.onDiskScanned(disk, volumeCount);
		}

		@Override
		public void onStorageStateChanged(String path, String oldState, String newState) {
			super.onStorageStateChanged(path, oldState, newState);
			if (Environment.MEDIA_MOUNTED.equals(newState)) {
			}
		}

		@Override
		public void onUsbMassStorageConnectionChanged(boolean connected) {
			super.onUsbMassStorageConnectionChanged(connected);
		}

		@Override
		public void onVolumeForgotten(String fsUuid) {
			super.onVolumeForgotten(fsUuid);
		}

		@Override
		public void onVolumeRecordChanged(VolumeRecord rec) {
			super.onVolumeRecordChanged(rec);
		}

		@Override
		public void onVolumeStateChanged(VolumeInfo vol, int oldState, int newState) {
			super.onVolumeStateChanged(vol, oldState, newState);
			onVolumeStateChangedInternal(vol);
		}
	};

	/** 
	 * 获取外部磁盘路径 
	 */
	public List<String> getExternalStoragePath(boolean udisk) throws Exception {
		List<String> path = new ArrayList<String>();

		// The volume list is read before the fixed-path check but is used only when that check
		// finds nothing.
		List<VolumeInfo> volInfos = getVolumeList();
		
		if (udisk == false) {
			Log.i(TAG, "path: " + "/storage/sdcard1/");
			File file = new File("/storage/sdcard1/");
			// File.getFreeSpace returns 0 when the path names no partition, so a positive value is
			// taken as the sign that storage is mounted there.
			if (file.getFreeSpace() > 0) {
				path.add("/storage/sdcard1/");				
			}			
		} else {
			Log.i(TAG, "path: " + "/storage/usbotg/");			
			File file = new File("/storage/usbotg/");
			if (file.getFreeSpace() > 0) {
				path.add("/storage/usbotg/");				
			}			
		}
		
		// A hit on the fixed path returns a one-element list at once, so the volume scan below
		// runs only when it is absent.
		if (path.size()>0){
			Log.i(TAG, "已经找到一个USB路径");
			return path;
		}
		

		if (volInfos == null) {
			Log.i(TAG, "not found any volume...check terminal");
			return path;
		}

		Log.i(TAG, "udisk = " + udisk);
		for (VolumeInfo info : volInfos) {

			DiskInfo diskInfo = info.getDisk();

			// Volumes without DiskInfo cannot be classed as SD or USB, so they are skipped.
			if (diskInfo == null) {
				Log.i(TAG, "diskInfo == null");
				continue;
			}
			// An unmounted volume has no path.
			if (info.getPath() == null) {
				continue;
			}
			Log.i(TAG, "info_path: " + info.getPath().getAbsolutePath());

			// Every matching volume is added, so more than one USB or SD path can come back.
			if (udisk == true) {

				if (diskInfo.isUsb()) {
					Log.i(TAG, "info_isUSB");

					path.add(info.getPath().getAbsolutePath());
					
				}
			} else {				
				if (diskInfo.isSd()) {
					Log.i(TAG, "info_isSD");
					path.add(info.getPath().getAbsolutePath());	
				}
			}
		}

		return path;
	}

	
	/** 
     * 获取路径中含usbotg的存储卷路径,获取不到返回null
     */  
	public String getExternalUdiskPathForApos() {
		Log.i(TAG, "getExternalUdiskPathForApos");
		StorageVolume[] volumes = getVolumeListAPos();
		if (volumes == null)
			return null;

		Log.i(TAG, "volumes is NOT null");
		for (StorageVolume volume : volumes) {
			String path = getSDPathForAPOS(volume);
			Log.i(TAG, "volume-path: " + path);
			if (path.contains("usbotg"))
				return path;
		}

		return null;
	}

	/** 
     * 用反射获取存储卷的路径 
     */  
	static String getSDPathForAPOS(StorageVolume volume) {
		try {
			@SuppressWarnings("rawtypes")
			Class cls = Class.forName("android.os.storage.StorageVolume");
			Method mtd = cls.getMethod("getPath");
			mtd.setAccessible(true);
			return (String) mtd.invoke(volume);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Caches the StorageManager that every reflective helper invokes on.
	 */
	public ExternalStorageUtil(Context context) {
		mContext = context;

		mStorageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
	}

	/**
	 * 反射获取StorageVolume列表
	 */
	StorageVolume[] getVolumeListAPos() {
		try {
			@SuppressWarnings("rawtypes")
			Class cls = Class.forName("android.os.storage.StorageManager");
			Method mtd = cls.getMethod("getVolumeList");
			mtd.setAccessible(true);
			return (StorageVolume[]) mtd.invoke(mStorageManager);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 反射获取VolumeInfo列表
	 */
	private List<VolumeInfo> getVolumeList() {
		try {
			@SuppressWarnings("rawtypes")
			Class cls = Class.forName("android.os.storage.StorageManager");
			Method mtd = cls.getMethod("getVolumes");
			mtd.setAccessible(true);
			return (List<VolumeInfo>) mtd.invoke(mStorageManager);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Registers listen by reflection; failures are only printed, so the caller cannot tell whether
	 * registration took effect.
	 */
	public void registerUdiskListen() {
		try {
			@SuppressWarnings("rawtypes")
			Class cls = Class.forName("android.os.storage.StorageManager");
			Method mtd = cls.getMethod("registerListener", StorageEventListener.class);
			mtd.setAccessible(true);
			mtd.invoke(mStorageManager, listen);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the same listen instance added in registerUdiskListen, with failures likewise only
	 * printed.
	 */
	public void unregisterUdiskListen() {
		try {
			@SuppressWarnings("rawtypes")
			Class cls = Class.forName("android.os.storage.StorageManager");
			Method mtd = cls.getMethod("unregisterListener", StorageEventListener.class);
			mtd.setAccessible(true);
			mtd.invoke(mStorageManager, listen);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
}
