/*
 * Tracks battery state by listening for ACTION_BATTERY_CHANGED broadcasts. register installs one
 * inner receiver, which copies level, voltage, temperature, scale, status and health from each
 * broadcast into the outer object's fields, maps the status and health codes to text and logs
 * them. The getters return whatever the last broadcast left, or zero before any arrives.
 * unregister removes the receiver so that register can add a fresh one.
 */
package com.test.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.test.poslog.Log;

public class LTBattery {
	private static final String TAG = "test_tag_andcomlib_LTBattery";
	Context context;

	BatteryReceiver batteryReceiver = null;

	int batteryN;
	int batteryV;
	int batteryT;
	int batteryS;
	int batterStatus;
	int batteryHealth;
	String BatteryStatus;
	String BatteryHealth;
	
	public LTBattery(Context context) {
		this.context = context;
	}
	
	/**
	 * The null check means repeated calls register only one receiver. Because this broadcast is
	 * sticky, the last battery state is delivered as soon as the receiver is registered.
	 */
	public void register() {
		if (batteryReceiver==null) {
			batteryReceiver = new BatteryReceiver();
			IntentFilter iF = new IntentFilter();
			iF.setPriority(1000);
			iF.addAction(Intent.ACTION_BATTERY_CHANGED);
			context.registerReceiver(batteryReceiver, iF);
		}
	}
	
	public void unregister() {
		if (batteryReceiver!=null) {
			context.unregisterReceiver(batteryReceiver);
			// Clearing the field lets a later register call create and register a new receiver.
			batteryReceiver = null;
		}
	}
	
	public class BatteryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				batteryN = intent.getIntExtra("level", 0);
				batteryV = intent.getIntExtra("voltage", 0);
				batteryT = intent.getIntExtra("temperature", 0);
				// Scale defaults to 100, so a missing extra still reads level as a percentage of
				// 100.
				batteryS = intent.getIntExtra("scale", 100);

				// 获得电池状态
				batterStatus = intent.getIntExtra("status",
						BatteryManager.BATTERY_STATUS_UNKNOWN);
				// A code outside these cases leaves BatteryStatus with its previous text, or null
				// if no case has matched yet.
				switch (batterStatus) {
				case BatteryManager.BATTERY_STATUS_UNKNOWN:
					BatteryStatus = "未知道状态";
					break;
				case BatteryManager.BATTERY_STATUS_CHARGING:
					BatteryStatus = "充电状态";
					break;
				case BatteryManager.BATTERY_STATUS_DISCHARGING:
					BatteryStatus = "放电状态";
					break;
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
					BatteryStatus = "未充电";
					break;
				case BatteryManager.BATTERY_STATUS_FULL:
					BatteryStatus = "充满电";
					break;
				}

				// 获得电池的健康状况
				batteryHealth = intent.getIntExtra("health",
						BatteryManager.BATTERY_HEALTH_UNKNOWN);
				// As with status, an unmatched health code keeps the previous text.
				switch (batteryHealth) {
				case BatteryManager.BATTERY_HEALTH_UNKNOWN:
					BatteryHealth = "未知错误";
					break;
				case BatteryManager.BATTERY_HEALTH_DEAD:
					BatteryHealth = "电池没有电";
					break;
				case BatteryManager.BATTERY_HEALTH_GOOD:
					BatteryHealth = "状态良好";
					break;
				case BatteryManager.BATTERY_HEALTH_OVERHEAT:
					BatteryHealth = "电池过热";
					break;
				case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
					BatteryHealth = "电池电压过高";
					break;
				}
				Log.i(TAG, "batteryN:" + batteryN);
				Log.i(TAG, "batteryV:" + batteryV);
				Log.i(TAG, "batteryT:" + batteryT);
				Log.i(TAG, "batteryS:" + batteryS);
				Log.i(TAG, "电池电量百分比:" + (batteryN * 100 / batteryS) + "%");
				Log.i(TAG, "电池状态：" + BatteryStatus);
				Log.i(TAG, "电池健康状态：" + BatteryHealth);
			}
		}
	}
	
	public int getBatteryN() {
		return batteryN;
	}

	public int getBatteryV() {
		return batteryV;
	}

	public int getBatteryT() {
		return batteryT;
	}

	public int getBatteryS() {
		return batteryS;
	}

	public int getBatterStatus() {
		return batterStatus;
	}
	
	/**
	 * Integer percentage of level over scale, truncated toward zero. For example, level 57 with
	 * scale 100 gives 57, and level 2 with scale 3 gives 66. A zero scale, as before any
	 * broadcast, returns 0 instead of dividing.
	 */
	public int getBatteryPercent() {
		if (batteryS==0) {
			return 0;
		}
		return batteryN*100/batteryS;
	}
}
