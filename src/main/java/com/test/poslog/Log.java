/*
 * Wraps each android.util.Log level behind one switch, so all library logging can be turned off at
 * once. The flag is checked on every call, and String.valueOf prints a null message as "null".
 */
package com.test.poslog;

/**
 * The library's log: android.util.Log, printed only while isLog is on (LoggerConfig switches it).
 */
public class Log {
	/**
	 * Static, so one switch covers every caller in the process. It is on by default.
	 */
	public static boolean isLog = true;

	public static void v(String tag, String msg) {
		if (isLog) android.util.Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (isLog) android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (isLog) android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (isLog) android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (isLog) android.util.Log.e(tag, String.valueOf(msg));
	}
}
