/*
 * Formats the current moment as strings and checks whether two six-digit HHmmss times lie within a
 * tolerance in seconds. Each getter builds a new Date and SimpleDateFormat, stores them in the
 * shared static fields, and then formats.
 */
package com.test.time;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

	private static Date dateNow = null;
	private static SimpleDateFormat simpleDateFormat;

	public static String getDateTime() {

		dateNow = new Date();
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		return simpleDateFormat.format(dateNow.getTime());
	}

	public static String getDate() {
		dateNow = new Date();
		simpleDateFormat = new SimpleDateFormat("yyMMdd");

		return simpleDateFormat.format(dateNow.getTime());
	}

	public static String getTime() {
		dateNow = new Date();
		simpleDateFormat = new SimpleDateFormat("HHmmss");

		return simpleDateFormat.format(dateNow.getTime());
	}

	/**
	 * Reads each string as six digits HHmmss, turns both into seconds since midnight and checks
	 * that they are at most diffSeconds apart; for example "123045" gives 5+40+30*60+12*3600 =
	 * 45045, and against "123050" the gap of 5 passes with diffSeconds 5.
	 */
	public static boolean checkTimeInDiff(String ExpTime, String ActTime, int diffSeconds) {
		Log.i("TimeUtil", "ExpTimeString:" + ExpTime);
		Log.i("TimeUtil", "ActTimeString:" + ActTime);

		char[] expChar = ExpTime.toCharArray();
		char[] actChar = ActTime.toCharArray();

		int[] exp = new int[6];
		int[] act = new int[6];

		int index = 0;
		long expInt = 0;
		long actInt = 0;

		// 将字符转换为数字
		for (char c : expChar) {
			// Subtracting 0x30 maps an ASCII digit character to its numeric value.
			exp[index] = expChar[index] - 0x30;
			++index;
		}

		index = 0;
		for (char c : actChar) {
			act[index] = actChar[index] - 0x30;
			++index;
		}

		// 将时间转换为秒
		expInt = exp[5] + exp[4] * 10 + (exp[3] + exp[2] * 10) * 60 + (exp[1] + exp[0] * 10) * 3600;
		actInt = act[5] + act[4] * 10 + (act[3] + act[2] * 10) * 60 + (act[1] + act[0] * 10) * 3600;

		Log.i("TimeUtil", "expTimeInt:" + expInt);
		Log.i("TimeUtil", "actTimeInt:" + actInt);

		// 判断时间在多少秒的误差范围内
		if (Math.abs(actInt - expInt) <= diffSeconds) {
			return true;
		} else {
			return false;
		}

	}

}
