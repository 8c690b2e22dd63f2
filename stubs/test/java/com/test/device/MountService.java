/*
 * Stand-in for the device's storage service ("mount", IStorageManager), which Robolectric lacks:
 * StorageManager.getVolumes() there fails, so the outer SD card and the U disk that SDCard and UDisk
 * look up by reflection could never be found. This one keeps the public volumes put in it and, like
 * the system, reports a volume's mount and removal to the registered storage listeners and with the
 * ACTION_MEDIA_MOUNTED / ACTION_MEDIA_REMOVED broadcast (file: data). Install it before a screen
 * first asks for StorageManager.
 */
package com.test.device;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.os.storage.DiskInfo;
import android.os.storage.IStorageEventListener;
import android.os.storage.IStorageManager;
import android.os.storage.VolumeInfo;

import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class MountService {
	private final Context context;
	private final List<VolumeInfo> volumes = new ArrayList<>();
	private final List<IStorageEventListener> listeners = new ArrayList<>();

	private MountService(Context context) {
		this.context = context;
	}

	public static MountService install(Context context) {
		MountService service = new MountService(context);
		IStorageManager binder = (IStorageManager) Proxy.newProxyInstance(IStorageManager.class.getClassLoader(),
				new Class<?>[] {IStorageManager.class}, (proxy, method, args) -> {
					switch (method.getName()) {
						case "getVolumes":
							synchronized (service.volumes) {
								return service.volumes.toArray(new VolumeInfo[0]);
							}
						case "registerListener":
							service.listeners.add((IStorageEventListener) args[0]);
							return null;
						case "unregisterListener":
							service.listeners.remove(args[0]);
							return null;
						// Every other call, such as getVolumeList, mount or unmount, gets null
						// here, unlike the system service, which carries it out.
						default:
							return null;
					}
				});
		ShadowServiceManager.addBinderService("mount", IStorageManager.class, binder);
		return service;
	}

	/** Mounts dir as a public volume of a USB disk (usb) or an SD card. */
	public VolumeInfo mount(boolean usb, File dir) throws RemoteException {
		int n = volumes.size() + 1;
		DiskInfo disk = new DiskInfo("disk:8," + n, usb ? DiskInfo.FLAG_USB : DiskInfo.FLAG_SD);
		VolumeInfo volume = new VolumeInfo("public:8," + n, VolumeInfo.TYPE_PUBLIC, disk, null);
		volume.fsUuid = String.format("%04X-%04X", n, n);
		volume.path = dir.getAbsolutePath();
		volume.state = VolumeInfo.STATE_MOUNTED;
		synchronized (volumes) {
			volumes.add(volume);
		}
		// Reports unmounted straight to mounted, while the system passes through checking first.
		report(volume, VolumeInfo.STATE_UNMOUNTED, Intent.ACTION_MEDIA_MOUNTED);
		return volume;
	}

	public void remove(VolumeInfo volume) throws RemoteException {
		synchronized (volumes) {
			volumes.remove(volume);
		}
		volume.state = VolumeInfo.STATE_REMOVED;
		// Goes straight from mounted to removed, while the system passes through ejecting and
		// unmounted first.
		report(volume, VolumeInfo.STATE_MOUNTED, Intent.ACTION_MEDIA_REMOVED);
	}

	private void report(VolumeInfo volume, int oldState, String action) throws RemoteException {
		for (IStorageEventListener listener : new ArrayList<>(listeners)) {
			listener.onVolumeStateChanged(volume, oldState, volume.state);
		}
		context.sendBroadcast(new Intent(action, Uri.fromFile(new File(volume.path))));
	}
}
