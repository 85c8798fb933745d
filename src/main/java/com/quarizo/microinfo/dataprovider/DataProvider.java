/*
 * Static helpers that read and write single String or boolean values in the app's default
 * SharedPreferences through any Context. Every call looks the preferences up again, and every
 * write is its own edit, so two values set in a row mean two separate writes.
 */
package com.quarizo.microinfo.dataprovider;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the default SharedPreferences, the same file the preference screens write.
 */
public class DataProvider {

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getSharedPreferences(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static boolean getSharedPreferences(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static void setEditor(Context context, String key, String value) {
		// commit writes before returning, on the calling thread, and its success flag is not
		// passed back to the caller.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static void setEditor(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}
}
