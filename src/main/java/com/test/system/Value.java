package com.test.system;

/**
 * @brief 系统工具
 */
public class Value {
	/**
	 * @brief APP Package Name.
	 */
	public static final String APP_PACKAGE = "appPackage";
	
	/**
	 * @brief APP Activity Name.
	 */
	public static final String APP_ACTIVITY = "appActivity";
}
