/*
 * Static wrapper around a private SharedPreferences file named after the package. init must run
 * before any read or write, because those methods use mSharedPref directly and would hit a null
 * reference otherwise. The last two methods use the default preferences store instead, which is a
 * separate file.
 */
package vn.briveren.networkmonitor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class SharePref {
	private  static SharedPreferences mSharedPref;

	private SharePref() {

	}

	public static void init(Context context) {
		// Only the first init takes effect, and contexts passed to later calls are ignored.
		if (mSharedPref == null){
			mSharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		}
	}

	public static String read(String key, String defValue) {
		return mSharedPref.getString(key, defValue);
	}

	public static void write(String key, String value) {
		SharedPreferences.Editor prefsEditor = mSharedPref.edit();
		prefsEditor.putString(key, value);
		// commit writes synchronously and blocks the calling thread until the write is on disk.
		prefsEditor.commit();
	}

	public static boolean read(String key, boolean defValue) {
		return mSharedPref.getBoolean(key, defValue);
	}

	public static void write(String key, boolean value) {
		SharedPreferences.Editor prefsEditor = mSharedPref.edit();
		prefsEditor.putBoolean(key, value);
		prefsEditor.commit();
	}

	public static Integer read(String key, int defValue) {
		return mSharedPref.getInt(key, defValue);
	}

	/**
	 * A null value throws when it is unboxed for putInt.
	 */
	public static void write(String key, Integer value) {
		mSharedPref.edit().putInt(key, value).commit();
	}
    public static String getStringPreference(Context ctxt, String key, String defString)
    {
    	String strValue = null;

    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctxt);
    	if(sp!=null)
    	{
    		strValue = sp.getString(key, defString);
    	}

    	// Returns null only when no default preferences were obtained; otherwise it returns the
    	// stored value or defString.
    	return strValue;
    }

    public static boolean setStringPreference(Context ctxt, String key, String value)
    {
    	boolean result = false;

    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctxt);

    	// A null or empty key is skipped and false is returned without writing.
    	if(sp!=null && !TextUtils.isEmpty(key))
    	{
    		SharedPreferences.Editor editor = sp.edit();
    		editor.putString(key, value);

    		result = editor.commit();
    	}

    	return result;
    }
}
