package com.test.poslog;

public class LoggerConfig {
	
	static String lev=Logcat.MAIN;//Log list
	/**
	 * Size limit in KB per Logcat file; -1 keeps one file per day. Each Logcat reads it when
	 * constructed.
	 */
	static long max_length = -1;//if -1 ,don't control cross border

	/**
	 * Open debugging
	 * */
	public synchronized static void logcatEnable() {
		com.test.poslog.Log.isLog = true;
	}
	
	/**
	 * Turn off debugging
	 * */
	public synchronized static void logcatDisable() {
		com.test.poslog.Log.isLog = false;
	}
	
	/**
	 * Log Path
	 * */
	public static  String getTestLogPath() {
		return TestLogger.LOG_FILE_PATH;
	}
	
	/**
	 * set log path
	 * */
	public static void setTestLogPath(String path) {
		TestLogger.LOG_FILE_PATH = path;
	}
	/**
	 * set max length except
	 * */
	public static void setLogcatMaxLength(long max) {
		max_length = max;
	}
	
	synchronized boolean getLogcatStatus() {
		return com.test.poslog.Log.isLog;
	}
}
