/*
 * Lists the device's storage volumes and their paths by delegating to ExternalStorageUtil. When
 * ExternalStorageUtil returns a null array, null is passed on instead of an empty list.
 */
package com.test.udisk;

import android.content.Context;
import android.os.storage.StorageVolume;

import java.util.Arrays;
import java.util.List;

/**
 * The storage volumes of the device and their paths, read through ExternalStorageUtil.
 */
public class StorageDevice {
	/**
	 * @return every storage volume, or null when the list can't be read
	 */
	public static List<StorageVolume> getStorageDeviceList(Context context) {
		StorageVolume[] volumes = new ExternalStorageUtil(context).getVolumeListAPos();
		// Arrays.asList gives a fixed-size view over the array: elements can be replaced but not
		// added or removed.
		return volumes == null ? null : Arrays.asList(volumes);
	}

	public static String getVolumeDevicePath(StorageVolume volume) {
		return ExternalStorageUtil.getSDPathForAPOS(volume);
	}
}
