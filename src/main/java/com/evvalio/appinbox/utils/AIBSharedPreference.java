/*
 * Wraps one private SharedPreferences file behind a shared instance, writing each value
 * synchronously.
 */
package com.evvalio.appinbox.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one preferences file, StringConstants.SHRD_PREF_ID. A missing string reads as "" and a
 * missing int as 0 unless the caller gives a default.
 */
public class AIBSharedPreference {

	private static AIBSharedPreference instance;
	private SharedPreferences preferences;

	/**
	 * Each call rebinds the shared instance to the given context's preferences; because the file
	 * name is fixed, every context reaches the same stored values.
	 */
	public static AIBSharedPreference getInstance(Context context) {
		if (instance == null) {
			instance = new AIBSharedPreference();
		}
		instance.preferences = context.getSharedPreferences(StringConstants.SHRD_PREF_ID, Context.MODE_PRIVATE);
		return instance;
	}

	public String getStringValue(String key) {
		return getStringValue(key, "");
	}

	public String getStringValue(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public void setStringValue(String key, String value) {
		// commit writes before returning, so a later read from any screen sees the new value.
		preferences.edit().putString(key, value).commit();
	}

	public boolean getBooleanValue(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	public void setBooleanValue(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public int getIntValue(String key) {
		return preferences.getInt(key, 0);
	}

	public void setIntValue(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}
}
