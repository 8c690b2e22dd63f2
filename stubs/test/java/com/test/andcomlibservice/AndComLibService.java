/*
 * Stand-in for the vendor's privileged companion service (package com.test.andcomlibservice, bind
 * action com.test.aidl.AndComLibAidl). On the terminal it is a separate host program, not part of
 * this app, and it is not rebuilt here: this plain Service implements AndComLibAidl.Stub and does
 * on this machine the plain operation each method names that a job reaches. The UPOS test engine
 * keeps the data it is given per module and API and answers from it; it loads no library. Methods
 * that no job reaches do nothing. VendorTerminal registers it for the bind intent.
 */
package com.test.andcomlibservice;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.test.aidl.AndComLibAidl;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class AndComLibService extends Service {
	private final Map<String, String> outputs = new HashMap<>();
	private final Map<String, String> inputs = new HashMap<>();
	private final Set<String> loadedSo = new HashSet<>();
	private int nativeSoEnv;
	private int debugMode;
	private MediaPlayer player;
	private int requestedDataSubId = SubscriptionManager.INVALID_SUBSCRIPTION_ID;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private PowerManager power() {
		return (PowerManager) getSystemService(Context.POWER_SERVICE);
	}

	private static String key(int moduleId, int apiId) {
		return moduleId + "/" + apiId;
	}

	private final AndComLibAidl.Stub binder = new AndComLibAidl.Stub() {
		@Override
		public void reboot() {
			power().reboot(null);
		}

		@Override
		public void setGpsOpen(boolean isOpen) {
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).setLocationEnabledForUser(isOpen, Process.myUserHandle());
		}

		@Override
		public void removeNetwork(int netId) {
			((WifiManager) getSystemService(Context.WIFI_SERVICE)).removeNetwork(netId);
		}

		/** Installs the APK through a package-installer session, without asking the user. */
		@Override
		public boolean salientInstallApk(String apk) {
			File file = new File(apk);
			if (!file.isFile()) {
				return false;
			}
			PackageInstaller installer = getPackageManager().getPackageInstaller();
			try {
				int id = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
				try (PackageInstaller.Session session = installer.openSession(id)) {
					try (OutputStream out = session.openWrite("base.apk", 0, file.length())) {
						Files.copy(file.toPath(), out);
					}
					Intent done = new Intent("com.test.andcomlibservice.INSTALLED").setPackage(getPackageName());
					session.commit(PendingIntent.getBroadcast(AndComLibService.this, id, done, PendingIntent.FLAG_IMMUTABLE).getIntentSender());
				}
				return true;
			} catch (IOException | RuntimeException e) {
				return false;
			}
		}

		/** Writes length bytes of 0xFF to path/test/log.txt, reads them back, then removes both. */
		@Override
		public boolean fileTest(String path, int length) {
			File dir = new File(path, "test");
			File file = new File(dir, "log.txt");
			byte[] data = new byte[length];
			Arrays.fill(data, (byte) 0xFF);
			try {
				if (!dir.isDirectory() && !dir.mkdirs()) {
					return false;
				}
				Files.write(file.toPath(), data);
				boolean same = Arrays.equals(data, Files.readAllBytes(file.toPath()));
				return file.delete() & dir.delete() & same;
			} catch (IOException e) {
				file.delete();
				dir.delete();
				return false;
			}
		}

		@Override
		public boolean startAudioPlay(String url, int loop) {
			stopAudioPlay(0);
			player = new MediaPlayer();
			try {
				player.setDataSource(url);
				player.setLooping(loop == -1);
				player.prepare();
				player.start();
				return true;
			} catch (IOException | RuntimeException e) {
				stopAudioPlay(0);
				return false;
			}
		}

		@Override
		public boolean stopAudioPlay(int type) {
			if (player == null) {
				return false;
			}
			player.release();
			player = null;
			return true;
		}

		@Override
		public boolean setMobileDataEnabled(boolean enable, boolean block) {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			tm.setDataEnabled(enable);
			return tm.isDataEnabled() == enable;
		}

		// The UPOS test engine: expectations and outputs kept per module and API.
		@Override
		public int setRetOutputs(int moduleId, int apiId, String outputJson) {
			outputs.put(key(moduleId, apiId), outputJson);
			return 0;
		}

		@Override
		public int setExpectData(int moduleId, int apiId, String outputJson, String inputJson) {
			outputs.put(key(moduleId, apiId), outputJson);
			inputs.put(key(moduleId, apiId), inputJson);
			return 0;
		}

		@Override
		public String getInputs(int moduleId, int apiId) {
			return inputs.get(key(moduleId, apiId));
		}

		@Override
		public String checkData() {
			return inputs.isEmpty() ? "{\"result\":\"fail\",\"message\":\"no expect data\"}" : "{\"result\":\"pass\"}";
		}

		@Override
		public int initEnv() {
			return 0;
		}

		@Override
		public void setNativeSoEnv(int modeId) {
			nativeSoEnv = modeId;
		}

		@Override
		public void setDebug(int mode) {
			debugMode = mode;
		}

		@Override
		public int loadSo(String libName) {
			loadedSo.add(libName);
			return 0;
		}

		@Override
		public int unloadSo(String libName) {
			return loadedSo.remove(libName) ? 0 : -1;
		}

		/**
		 * Waits sleepSec, puts the device to sleep and blocks until an RTC alarm wakeSec later wakes
		 * it. Called off the main thread, where the alarm is delivered.
		 */
		@Override
		public void setRTCAlarm(int sleepSec, int wakeSec) {
			SystemClock.sleep(sleepSec * 1000L);
			CountDownLatch fired = new CountDownLatch(1);
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + wakeSec * 1000L, "andcomlibservice",
					fired::countDown, new Handler(Looper.getMainLooper()));
			goToSleep();
			try {
				fired.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			wakeUp();
		}

		@Override
		public void goToSleep() {
			power().goToSleep(SystemClock.uptimeMillis());
		}

		@Override
		public void wakeUp() {
			power().wakeUp(SystemClock.uptimeMillis());
		}

		/** time in seconds, -1 for never. */
		@Override
		public void setSrcOffTimeout(int time) {
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
					time < 0 ? Integer.MAX_VALUE : time * 1000);
		}

		@Override
		public boolean setDefaultSimCard(int slotId) {
			SubscriptionManager sm = (SubscriptionManager) getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
			SubscriptionInfo info = sm.getActiveSubscriptionInfoForSimSlotIndex(slotId);
			if (info == null) {
				return false;
			}
			requestedDataSubId = info.getSubscriptionId();
			sm.setDefaultDataSubId(requestedDataSubId);
			return true;
		}

		@Override
		public boolean isSetDefaultSimCardEnd() {
			return SubscriptionManager.getDefaultDataSubscriptionId() == requestedDataSubId;
		}

		@Override
		public int getDefaultDataSubId() {
			return SubscriptionManager.getDefaultDataSubscriptionId();
		}

		@Override
		public int getProcessPid(String pkg) {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
				if (info.processName.equals(pkg)) {
					return info.pid;
				}
			}
			return 0;
		}

		// Reached by no job: they do nothing.
		@Override public boolean setPppoeEnable(boolean isEnable) { return false; }
		@Override public boolean setEthEnable(boolean enable, boolean block) { return false; }
		@Override public boolean ethDhcpConnect() { return false; }
		@Override public boolean ethStaticIpConnect(String ip, String mask, String gateway, String dns, String dns1) { return false; }
		@Override public void setPairingConfirmation(String address, boolean confirm) { }
		@Override public void setScanMode(int scanMode, int duration) { }
		@Override public boolean cancelPairingUserInput(String address) { return false; }
		@Override public void setApn(String apn) { }
		@Override public void setAirPhone(boolean isOn) { }
		@Override public void startLogcat() { }
		@Override public void stopLogcat() { }
		@Override public boolean mkDir(String dirPath) { return false; }
		@Override public boolean rmDir(String dirPath) { return false; }
		@Override public boolean mkFile(String fileName) { return false; }
		@Override public boolean rmFile(String fileName) { return false; }
		@Override public boolean writeFile(String fileName, byte[] msgBuf, boolean isAppend) { return false; }
		@Override public int readFile(String fileName, byte[] buffer, int len) { return 0; }
		@Override public boolean uDiskFileTest7X(int length) { return false; }
		@Override public void execVoid(String cmd) { }
		@Override public String execString(String cmd) { return ""; }
		@Override public boolean execVoidExt(String cmd) { return false; }
		@Override public void destoryEnv() { }
		@Override public void setWakeAlarm(int wakeSec) { }
		@Override public boolean GetAppRuningStatus(String pkg) { return false; }
		@Override public boolean isAppRunning(String pkg) { return false; }
		@Override public boolean isProcessRunning(int pid) { return false; }
		@Override public int getPackageUid(String pkg) { return 0; }
		@Override public void setDefaultApp(String pkg, String activity) { }
		@Override public int getAndComlibServicePid() { return 0; }
	};
}
