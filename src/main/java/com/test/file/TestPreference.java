/*
 * Wraps one private SharedPreferences file. putString writes with commit, so the value is on disk
 * when the call returns and a later getString from any screen sees it.
 */
package com.test.file;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store: one SharedPreferences file shared by every screen.
 */
public class TestPreference {
	private static final String NAME = "TestPreference";
	private final SharedPreferences preferences;

	public TestPreference(Context context) {
		preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}
}
