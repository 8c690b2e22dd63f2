/*
 * Controls the device's screen and power state: screen-off timeout, keyguard, wake locks, sleeping
 * and timed wake-ups through AlarmManager. Public entry points check
 * AndComLib.isSystemPermission() and either run the matching *_system method in-process or forward
 * to ServiceConfig's remote service. The timed variants register one BroadcastReceiver, arm an
 * alarm that this receiver handles, put the device to sleep and block on a CountDownLatch that the
 * receiver counts down when the alarm wakes it. They then cancel the alarm, clear pm, alarmManager
 * and the latch, and unregister the receiver. Instances are shared per Context through
 * getInstance.
 */
package com.test.system;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;

import com.test.aidl_do.ServiceConfig;
import com.test.config.AndComLib;
import com.test.poslog.Log;
import com.test.sleeper.Sleeper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/**
 * @brief Wake system
 * @details
 *<li>1. 在灭屏状态下，可以通过该类实现设备唤醒
 */ 
public class Wake {
	private static final String TAG = "test_tag_andcomlib_wake";
	private static final String NAME = "andcomlib";
	private static final String ACTION_ALARM_SET = "com.test.andcomlib.ActionAlarmSet";
	private static final String EXTRA_ALARM_TOKEN = "com.test.andcomlib.AlarmToken";
	/**
	 * Random per class load. setAlarmTime puts it into its intent, and the receiver drops any
	 * ACTION_ALARM_SET broadcast whose extra does not equal it.
	 */
	private static final String ALARM_TOKEN = UUID.randomUUID().toString();
	public static final String ACTION_ALARM_WAKEUP = "test_tag_andcomlib_alarm_wakeup";
	public static final String ACTION_ALARM_CANCEL = "test_tag_andcomlib_alarm_cancel";
	
	/**
	 * Single cached instance, replaced whenever getInstance receives a different Context.
	 */
	static Wake wake;
	
	Context context;
	PowerManager pm;
	PowerManager.WakeLock wakLock;
	AlarmManager alarmManager;
	KeyguardManager.KeyguardLock keyguardLock;

	BroadcastReceiver alarmReceiver = null;
	/**
	 * Each latch is non-null only while a *_system wait is pending. screenOnSignal belongs to
	 * setWakeAlarm_system and alarmCalledSignal to setRTCAlarm_system, and the receiver
	 * null-checks both before counting down.
	 */
	CountDownLatch screenOnSignal = null;
	CountDownLatch alarmCalledSignal = null;
	
	/**
	 * Acquires minus releases made through acquireWakeLock and releaseWakeLock; it is only logged.
	 */
	int numWakeLock = 0;
	
	private Wake(Context context) {
		this.context = context;
	}
	
	
	/**
	 * @brief 获取Wake实例
	 * @return Wake实例。
	 */
	public static Wake getInstance(Context context) {
		// Contexts are compared by reference. A new Context yields a fresh instance that carries
		// none of the old receiver, keyguard lock or wake lock.
		if (wake == null || wake.context != context) {
			wake = new Wake(context);
		}
		return wake;
	}

	/**
	 * @brief 获取系统的“灭屏等待时间”的设置值
	 * @return 灭屏等待时间的时间值，单位毫秒
	 * @note 该函数为普通调用函数，不需要特殊执行权限。
	 */
	public int getSrcOffTimeout() {
		// Returns 0 when the setting does not exist.
		int timeout = 0;
		try {
			timeout = Settings.System.getInt(context.getContentResolver(), 
					Settings.System.SCREEN_OFF_TIMEOUT);
			
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		
		return timeout;
	}
	
	
	/**
	 * @brief 设置系统的“灭屏等待时间”的值，-1为永不灭屏
	 * @param time 要设置的灭屏等待时间的时间值，单位秒
	 * @return 无。
	 * @note 该函数根据APP是否具备系统权限，具备系统权限为直接内部调用，普通权限为后台调用
	 */
	public void setSrcOffTimeout(int time) {
		if (AndComLib.isSystemPermission()) {
			setSrcOffTimeout_system(time);
		} else {
			ServiceConfig.getServiceDo().setSrcOffTimeout_aidl(time);
		}
	}
	
	
	public void setSrcOffTimeout_system(int time) {
		
		// Converts seconds to milliseconds, e.g. 15 becomes 15000. Negative values pass through
		// unchanged, so -1 stays -1.
		int timeoutMs = time;
		if(time >= 0){
			timeoutMs = timeoutMs * 1000;
		}
		Log.i(TAG, "ProductInfo.getSDKVersion():" + ProductInfo.getSDKVersion());
	    // The SDK version is compared as a string with compareTo. When time is -1 and the result
	    // is at least 0, Integer.MAX_VALUE is stored instead of -1.
	    if((time == -1) && (ProductInfo.getSDKVersion().compareTo("22") >= 0)){        
	          timeoutMs = Integer.MAX_VALUE;
	    }
		Log.i(TAG, "setSrcOffTimeout:" + time + "; model:" + ProductInfo.getModel());
		Settings.System.putInt(context.getContentResolver(), 
				Settings.System.SCREEN_OFF_TIMEOUT, timeoutMs);
	}
	

	/**********************************************************
	 * @brief 禁止键盘锁
	 * @param 无
	 * @return 无
	 *********************************************************
	 */
	public void disableKeyguard() {
		Log.i(TAG, "disableKeyguard() keyguardLock=" 
				+ (keyguardLock == null ? "null" : "not null"));
		
		KeyguardManager keyguardManager 
			= (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// A non-null keyguardLock means this instance has already disabled the keyguard, so
		// repeated calls do nothing until enableKeyguard clears it.
		if (keyguardLock == null) {
			keyguardLock = keyguardManager.newKeyguardLock(NAME);
			keyguardLock.disableKeyguard();
		}
		
		Log.i(TAG, "disableKeyguard()...end");
	}

	/**********************************************************
	 * @brief 使能键盘锁
	 * @param 无
	 * @return 无
	 *********************************************************
	 */
	public void enableKeyguard() {
		Log.i(TAG, "enableKeyguard() keyguardLock=" 
				+ (keyguardLock == null ? "null" : "not null"));
		
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
			// Clearing the field lets the next disableKeyguard create and disable a fresh lock.
			keyguardLock = null;
		}
		
		Log.i(TAG, "enableKeyguard()...end");
	}

	/**********************************************************
	 * @brief 判断屏幕是否点亮
	 * @param 无
	 * @return 屏幕点亮为true,屏幕灭掉错误为false
	 *********************************************************
	 */
	public boolean isScreenOn() {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}

	public void setAlarmTime(int alarmTime) {
		Log.i(TAG, "setAlarmTime:" + alarmTime);
		
		// For example, 30 becomes 30000 ms past elapsedRealtime. Negative values are not
		// converted.
		int time = alarmTime;
		if (time >= 0) {
			time = time * 1000;
		}
		
		Log.i(TAG, "setAlarmTime() alarmManager=" + 
				(alarmManager == null ? "null" : "not null"));
		// A non-null alarmManager marks an alarm armed here, so an earlier alarm is cancelled
		// before a new one is set.
		if (alarmManager != null) {
			cancelAlarm();
		}
		
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ACTION_ALARM_SET);
        intent.putExtra(EXTRA_ALARM_TOKEN, ALARM_TOKEN);
        // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls reuse one PendingIntent
        // with its extra refreshed. ELAPSED_REALTIME_WAKEUP counts time spent asleep and wakes the
        // device.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
        		PendingIntent.FLAG_UPDATE_CURRENT);
        
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + time, pendingIntent);
	}

	public void cancelAlarm() {
		Log.i(TAG, "cancelAlarm()...");
		
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ACTION_ALARM_SET);
        // PendingIntent matching ignores extras, so this intent without the token still matches
        // the one setAlarmTime armed, because it uses the same action and request code.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        
        alarmManager.cancel(pendingIntent);
        // Null tells setAlarmTime that no alarm is pending.
        alarmManager = null;
        
        Log.i(TAG, "cancelAlarm()...end");
	}

	/**
	 * @brief 注册闹钟接收器
	 * @param 无
	 * @return 无
	 *****************************************************
	 */
	public void registerAlarm() {
		
		// Idempotent: later calls keep the first receiver until unRegisterAlarm clears it.
		if(alarmReceiver == null) {
			Log.i(TAG, "registerAlarm...");
			
			//创建alarm回调函数
			alarmReceiver = new BroadcastReceiver() {
				// registerReceiver is called without a Handler, so this runs on the main thread.
				// The *_system wait methods must therefore be called from another thread, or their
				// await never returns.
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					Log.i(TAG, "getAction:" + action);

					if (action.equals(ACTION_ALARM_SET)) {
						if (!ALARM_TOKEN.equals(intent.getStringExtra(EXTRA_ALARM_TOKEN))) {
							Log.i(TAG, "ignore alarm set event without matching token");
							return;
						}
						//获取并释放唤醒锁以点亮屏幕
						acquireWakeLock();
						releaseWakeLock();
						//关闭锁屏
						disableKeyguard();
					} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
						Log.i(TAG, "receive broadcast:" + Intent.ACTION_SCREEN_ON);
						// SCREEN_ON ends only the setWakeAlarm_system wait; at other times it is
						// just logged.
						if (screenOnSignal != null) {
							wakeUp();
							screenOnSignal.countDown();
						} else {
							Log.i(TAG, "screenOnSignal = null");
						}
					} else if (action.equals(ACTION_ALARM_WAKEUP)) {
						// Both latches are counted down, so whichever timed method is waiting
						// resumes.
						wakeUp();
						if (alarmCalledSignal != null) {
							alarmCalledSignal.countDown();
						} else {
							Log.i(TAG, "alarmCalledSignal = null");
						}
						// The device is awake now; no screen-on broadcast comes if the screen
						// never went off.
						if (screenOnSignal != null) {
							screenOnSignal.countDown();
						}
					} else if (action.equals(ACTION_ALARM_CANCEL)) {
						Log.i(TAG, "get alarm cancel event!");
						// cancelAlarm removes only the ACTION_ALARM_SET alarm; ACTION_ALARM_WAKEUP
						// alarms are untouched.
						cancelAlarm();
					}
				}
			};
			
			IntentFilter intentfilter = new IntentFilter();
			intentfilter.addAction(ACTION_ALARM_SET);
			intentfilter.addAction(Intent.ACTION_SCREEN_ON);
			intentfilter.addAction(ACTION_ALARM_WAKEUP);
			intentfilter.addAction(ACTION_ALARM_CANCEL);
			
			//注册接收器
			context.registerReceiver(alarmReceiver, intentfilter);
		}
	}


	/**
	 * @brief 注销闹钟接收器
	 * @param 无
	 * @return 无
	 * @note 配对registerAlarm方法，用来关闭定时唤醒和睡眠
	 *****************************************************
	 */
	public void unRegisterAlarm() {
		Log.i(TAG, "unRegisterAlarm() alarmReceiver=" 
				+ (alarmReceiver == null ? "null" : "not null"));
		
		if (alarmReceiver != null) {
			Log.i(TAG, "unregisteredReceiverAlarm...");
			// Guarded by the null check, because unregisterReceiver throws
			// IllegalArgumentException for a receiver that is not registered.
			context.unregisterReceiver(alarmReceiver);
			alarmReceiver = null;
		}
	}
	
	/**
	 * @brief 设置定时唤醒数据
	 * @param sleep 休眠前的等待时间，单位秒
	 * @param wake 唤醒时间，单位秒
	 * @return 无。
	 * @note 终端休眠后，再次唤醒依赖于该wake参数的值。
	 * @note 该函数根据APP是否具备系统权限，具备系统权限为直接内部调用，普通权限为后台调用
	 */
	public void setRTCAlarm(int sleep, int wake) {
		if (AndComLib.isSystemPermission()) {			
			setRTCAlarm_system(sleep, wake);
		} else {
			ServiceConfig.getServiceDo().setRTCAlarm_aidl(sleep, wake);
		}
	}

	/**
	 * @brief 设置设备唤醒
	 * @param wake 设备休眠间隔，单位秒
	 * @return 无。
	 * @note 终端休眠后，再次唤醒依赖于该wake参数的值。
	 * @note 该函数根据APP是否具备系统权限，具备系统权限为直接内部调用，普通权限为后台调用
	 */
	public void setWakeAlarm(int wake) {
		if (AndComLib.isSystemPermission()) {			
			setWakeAlarm_system(wake);
		} else {
			ServiceConfig.getServiceDo().setWakeAlarm_aidl(wake);
		}
	}


	/**
	 * @brief 设置设备休眠
	 * @return 无
	 * @note 该函数根据APP是否具备系统权限，具备系统权限为直接内部调用，普通权限为后台调用
	 */
	public void goToSleep() {
		if (AndComLib.isSystemPermission()) {			
			goToSleep_system();
		} else {
			ServiceConfig.getServiceDo().goToSleep_aidl();
		}
	}

	
	/**
	 * @brief 唤醒设备
	 * @return 无
	 * @note 该函数根据APP是否具备系统权限，具备系统权限为直接内部调用，普通权限为后台调用
	 */
	public void wakeUp() {
		if (AndComLib.isSystemPermission()) {			
			wakeUp_system();
		} else {
			ServiceConfig.getServiceDo().wakeUp_aidl();
		}
	}
	
	public void setRTCAlarm_system(int sleep, int wake) {
		Log.i(TAG, "setRTCAlarm_system(sleep:"+sleep+", wake:" + wake + ")...");
	
		if (AndComLib.isSystemPermission()) {
			registerAlarm();
			pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	        // The latch is created before the alarm is armed, so the receiver has something to
	        // count down when the alarm fires.
	        alarmCalledSignal = new CountDownLatch(1);
			
			// Blocks the caller for sleep seconds before arming. With sleep=5 and wake=60, the
			// alarm fires about 60 s after this pause ends, 65 s after the call.
			Sleeper.sleep(sleep * 1000);
	        long triggerAtTime = System.currentTimeMillis() + (wake * 1000);
	        Intent intent = new Intent(ACTION_ALARM_WAKEUP);
	        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, 
	        		intent, 0);
	        
	        // RTC_WAKEUP uses wall-clock time, so changing the system clock shifts when the alarm
	        // fires.
	        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
	        //设置灭屏时间
	        setSrcOffTimeout(15);
	        //设置休眠
	        //timer唤醒系统
	        goToSleep_system();
	        Log.i(TAG, "waiting for screen_on");
			try {
				// Only ACTION_ALARM_WAKEUP counts this latch down; SCREEN_ON does not.
				alarmCalledSignal.await();
			} catch (Exception e) {
				Log.e(TAG, "alarmCalledSignal.await() exception occur!");
				e.printStackTrace();
			}
			
			/*取消定时器*/
			Intent it = new Intent(ACTION_ALARM_WAKEUP);
			PendingIntent pendingIt = PendingIntent.getBroadcast(context, 0, 
					it, 0);
			// If await ended with an exception, the alarm may still be armed, and this cancel
			// removes it.
			alarmManager.cancel(pendingIt);
			
			// Clearing the latch makes the receiver skip later countdowns.
			alarmCalledSignal = null;
			pm = null;
			alarmManager = null;
			unRegisterAlarm();
		} else {
			Log.i(TAG, "app has no system permission!");
		}
		// Runs even without system permission, leaving the screen-off timeout at -1.
		setSrcOffTimeout(-1);
		
		Log.i(TAG, "setRTCAlarm_system(sleep:"+sleep+", wake:" + wake + ")...end");
	}
	
	
	public void setWakeAlarm_system(int wake) {
		Log.i(TAG, "setWakeAlarm_system(wake:" + wake + ")...");
	
		if (AndComLib.isSystemPermission()) {
			registerAlarm();
			pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	        // Counted down either by SCREEN_ON or by ACTION_ALARM_WAKEUP, so turning the screen on
	        // earlier also ends the wait.
	        screenOnSignal = new CountDownLatch(1);

	        // For example, wake=60 gives now + 60000 ms.
	        long triggerAtTime = System.currentTimeMillis() + (wake * 1000);
	        Intent intent = new Intent(ACTION_ALARM_WAKEUP);
	        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, 
	        		intent, 0);
	        
	        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
	        
	        //设置灭屏时间
	        setSrcOffTimeout(15);
	        //设置休眠
	        //timer唤醒系统
	        goToSleep_system();
	        Log.i(TAG, "waiting for screen_on");
			try {
				screenOnSignal.await();
			} catch (Exception e) {
				Log.e(TAG, "screenOnSignal.await() exception occur!");
				e.printStackTrace();
			}
			
			/*取消定时器*/
			Intent it = new Intent(ACTION_ALARM_WAKEUP);
			PendingIntent pendingIt = PendingIntent.getBroadcast(context, 0, 
					it, 0);
			alarmManager.cancel(pendingIt);
			screenOnSignal = null;
			pm = null;
			alarmManager = null;
			unRegisterAlarm();
		} else {
			Log.i(TAG, "app has no system permission!");
		}
		setSrcOffTimeout(-1);
		
		Log.i(TAG, "setWakeAlarm_system(wake:" + wake + ")...end");
	}
	
	/**
	 * @brief Settop box go to sleep.
	 */
	public void goToSleep_system() {
		Log.i(TAG, "goToSleep_system()...");
		
		if (AndComLib.isSystemPermission()) {
			if (pm == null) {
				pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			}
			try {
				Log.i(TAG, "begin goToSleep...");
				// Looks up PowerManager.goToSleep(long) by reflection and passes uptimeMillis as
				// the event time. Failures are only logged.
				Method method = pm.getClass().getMethod("goToSleep", long.class);
				method.invoke(pm, SystemClock.uptimeMillis());
				Log.i(TAG, "end goToSleep...");
			} catch (IllegalAccessException e) {
				Log.i(TAG, "goToSleep...IllegalAccessException");
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				Log.i(TAG, "goToSleep...InvocationTargetException");
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				Log.i(TAG, "goToSleep...NoSuchMethodException");
				e.printStackTrace();
			}
		} else {
			Log.i(TAG, "app has no system permission!");
		}
		
		Log.i(TAG, "goToSleep_system()...end");
	}

	/*****************************************************
	 * @brief Acquire the Wakelock to control the screen.
	 * @param: None
	 * @return: None;
	 *****************************************************
	 */
	public void acquireWakeLock() {
		Log.i(TAG, "acquireWakeLock");
		
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// Each call creates a new lock and overwrites wakLock, so releaseWakeLock acts only on the
		// most recent lock.
		wakLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | 
				 PowerManager.ACQUIRE_CAUSES_WAKEUP, NAME);
	
		Log.i(TAG, "start acquire wakelock");
		wakLock.acquire();
		numWakeLock++;
		Log.i(TAG, "wakLock.acquire()...end");
		Log.i(TAG, "acquireWakeLock() wakLock=" 
				+ (wakLock == null ? "null" : "not null") + "........." + numWakeLock);
	}


	/*****************************************************
	 * @brief Release Wakelock.
	 * @param: None;
	 * @return: None;
	 *****************************************************
	 */
	public void releaseWakeLock() {
		Log.i(TAG, "releaseWakeLock...");
		
		if (wakLock != null) {
			// The isHeld check avoids releasing a lock that is not held, since WakeLock.release
			// throws in that case.
			if (wakLock.isHeld()) {
				Log.i(TAG, "wakLock.isHeld(): true");
				Log.i(TAG, " release WakeLock,enable sleep");
				wakLock.release();
				numWakeLock--;
				Log.i(TAG, "releaseWakeLock() wakLock=" 
						+ (wakLock == null ? "null" : "not null") + "........." + numWakeLock);
			} else {
				Log.i(TAG, "wakLock.isHeld(): false");	
			}
		} else {
			Log.i(TAG, "wakLock is null");
		}
	}
	
	public void wakeUp_system() {
		Log.i(TAG, "wakeUp_system()...");
		
		if (pm == null) {
			pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		}
		
		boolean isScreenOn = pm.isScreenOn();
		// Does nothing when the screen is already on.
		if(!isScreenOn) {
			// The same acquire-and-release pulse as acquireWakeLock, but with a local lock that
			// leaves wakLock and numWakeLock unchanged.
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright"); 
			wl.acquire();
			if(wl != null && wl.isHeld()) {
				wl.release();
			}
		}
		
		Log.i(TAG, "wakeUp_system()...end");
	}

}
