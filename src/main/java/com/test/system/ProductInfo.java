/*
 * Static helpers that report device facts: build fields, display size and density, CPU ABI,
 * frequencies and core count, total and free RAM, Wi-Fi and Bluetooth MAC addresses, and the
 * kernel version string. The display helpers need an Activity context. The file-based helpers read
 * the first line of a kernel file and return a fallback value when that fails. getInfo gathers
 * several of these into log lines.
 */
package com.test.system;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;

import com.test.poslog.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class ProductInfo{
	private static final String TAG = "test_tag_andcomlib_System";


	// 系统版本
	public static String getSDKVersion() {
		// Build.VERSION.SDK holds the API level as a string, such as "19", not the release name
		// returned by getRelease.
		return android.os.Build.VERSION.SDK; // 手机的Android系统版本
	}
	
	public static String getProduct() {
		return android.os.Build.PRODUCT;
	}

	public static String getDevice() {
		return android.os.Build.DEVICE;
	}

	public static String getManufacturer() {// 产商
		return android.os.Build.MANUFACTURER;
	}
	
	public static String getModel() {
		return android.os.Build.MODEL;
	}
	
	public static String getRelease() {
		return android.os.Build.VERSION.RELEASE; // 手机的Android系统的版本标识
	}
	
	public static String getBrand() {
		return android.os.Build.BRAND; // 手机品牌
	}
	
	public static int getSrcWidth(Context context) {
		Display display = getDefaultDisplay(context);
		return display.getWidth();
	}
	
	public static int getSrcHeight(Context context) {
		Display display = getDefaultDisplay(context);
		return display.getHeight();
	}
	
	/**
	 * Fills a fresh DisplayMetrics on each call; getSrcHeightPixels and getDensity repeat the same
	 * lookup for their own field.
	 */
	public static int getSrcWidthPixels(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		Display display = getDefaultDisplay(context);
		display.getMetrics(dm);
		return dm.widthPixels;
	}
	
	public static int getSrcHeightPixels(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		Display display = getDefaultDisplay(context);
		display.getMetrics(dm);
		return dm.heightPixels;
	}
	
	public static float getDensity(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		Display display = getDefaultDisplay(context);
		display.getMetrics(dm);
		return dm.density;
	}
	
	/**
	 * The context must be an Activity, because any other Context fails this cast with
	 * ClassCastException. Every display helper goes through here.
	 */
	private static Display getDefaultDisplay(Context context) {
		return ((Activity)context).getWindowManager().getDefaultDisplay(); // 获取窗口管理
	}
	
	/*
	 * CUP信息
	 */
	/**
	 * @return String cpu type
	 * */
	public static String getCPUABI() {
		return android.os.Build.CPU_ABI;
	}
	
	
	private static final String kCpuInfoMaxFreqFilePath =
	    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";

	/* 读取/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq，获取CPU最大频率，失败返回-1 */
	public static int getMaxCpuFreq() {
		// -1 marks failure. The broad catch also covers a missing line or non-numeric text, so
		// those return -1 too.
		int result = -1;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(kCpuInfoMaxFreqFilePath));
			// get the raw data from this file (only the first line)
			String text = br.readLine();

			// trim any extra whitespace and convert value to int
			result = Integer.parseInt(text.trim());

		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (br!=null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	private static final String kCpuInfoMinFreqFilePath =
			"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq";

	/**
	 * Get min cpu freq.
	 * 
	 * Path: /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq
	 * 
	 * @return min cpu freq, or -1 if it could not be read
	 */
	public static int getMinCpuFreq() {
		// Only file-open and read errors are caught here, and they leave -1. The value is in kHz,
		// as the cpufreq file reports it.
		int result = -1;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(kCpuInfoMinFreqFilePath));
			// get the raw data from this file (only the first line)
			String text = br.readLine();

			// trim any extra whitespace and convert value to int
			result = Integer.parseInt(text.trim());
		} catch (FileNotFoundException fne) {// 处理找不到文件的异常
			fne.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		return result;
	}

	/* 读取/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq，获取CPU当前频率，失败返回0 */
	public static int getCurCpuFreq() {
		String kCpuInfoCurFreqFilePath = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq";
		// Unlike the other two frequency readers, failure here yields 0 rather than -1.
		int result = 0;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(kCpuInfoCurFreqFilePath));
			// get the raw data from this file (only the first line)
			String text = br.readLine();

			// trim any extra whitespace and convert value to int
			result = Integer.parseInt(text.trim());
		} catch (FileNotFoundException fne) {// 处理找不到文件的异常
			fne.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Get core number of processor.
	 * 
	 * @return number of available processors
	 */
	public static int getProcessorsNum() {
		return Runtime.getRuntime().availableProcessors();
	}
	
	/*
	 * RAM内存
	 */
	public static String getTotalMemory(Context context) {
		String file_path = "/proc/meminfo";// 系统内存信息文件
		String ram_info;

		// Stays 0 if the file cannot be read, so the formatted result then shows a zero size.
		long initial_memory = 0;

		try {
			FileReader fr = new FileReader(file_path);
			BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
			// 读取meminfo第一行，系统内存大小
			ram_info = localBufferedReader.readLine();

			String[] arrayOfRam = ram_info.split("\\s+");

			// The first line has the form name, number, unit. Splitting on whitespace puts the
			// kilobyte count at index 1, which is multiplied by 1024L so that the product is a
			// long. For example, "MemTotal: 2048000 kB" gives 2048000 * 1024 = 2097152000 bytes.
			initial_memory = (Integer.valueOf(arrayOfRam[1]).intValue()) * 1024L;

			localBufferedReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Byte转换为KB或者MB，内存大小规格化
		return Formatter.formatFileSize(context, initial_memory);
	}
	
	public static String getAvailMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// availMem is a snapshot taken at call time and changes between calls.
		am.getMemoryInfo(mi);
		// mi.availMem 为当前系统的可用内存，规格化后返回
		return Formatter.formatFileSize(context, mi.availMem);
	}
	
	/*
	 * MAC地址
	 */
	public static String getWifiMacAddress(Context context) {
		// 获取wifi管理器
		WifiManager wifiMng = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		// 获取wifi信息
		WifiInfo wifiInfo = wifiMng.getConnectionInfo();
		return wifiInfo.getMacAddress();
	}
	
	public static String getKernelVersion() {
		String file_path = "/proc/version";// 系统版本文件
		// Stays null if /proc/version cannot be read; only its first line is returned.
		String version = null;
		try {
			FileReader fr = new FileReader(file_path);
			BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
			// 读取version内容，获取版本号
			version = localBufferedReader.readLine();
			Log.i(TAG, "version = " + version);
			localBufferedReader.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return version;
	}

	public static String getBluetoothMac() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Devices without Bluetooth have no default adapter, so null is returned.
		if (bluetoothAdapter==null) {
			Log.i(TAG, "bluetooth is not support");
			return null;
		}
		return bluetoothAdapter.getAddress();
	}
	
	
	public static void getInfo(Context context){
		// Needs an Activity context, because the display helpers cast it.
		int pix_w = getSrcWidthPixels(context);
		int pix_h = getSrcHeightPixels(context);
		float density = getDensity(context);//取得像素密度
		Log.i(TAG, "sdkVersion:"+getSDKVersion());
		Log.i(TAG, "device:"+getDevice());
		Log.i(TAG, "model:"+getModel());
		Log.i(TAG, "Density:"+getDensity(context));
		// The abc value is the screen diagonal in inches: the pixel diagonal divided by 160 times
		// density. For example, 1080 by 1920 at density 3 gives about 2202.9 / 480, or about 4.59.
		Log.i(TAG, "pix:"+pix_w+"*"+pix_h+";abc:"+(Math.sqrt(pix_h*pix_h+pix_w*pix_w)/(DisplayMetrics.DENSITY_DEFAULT*density)));
		Log.i(TAG, "maxCup:"+getMaxCpuFreq()+"; min:"+getMinCpuFreq()+";current:"+getCurCpuFreq());
		Log.i(TAG, "CPU NUM :" + getProcessorsNum());// CPU核心数
		Log.i(TAG, "memoryInfo:" + getTotalMemory(context) + "curMemory:" + getAvailMemory(context));
	}


}
