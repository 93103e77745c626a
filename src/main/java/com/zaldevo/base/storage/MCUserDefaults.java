package com.zaldevo.base.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldevo.imooc.logic.contants.Contants;

/**
 * Named key-value stores of the app (one SharedPreferences file each); an absent string reads
 * as "" and an absent flag as false.
 */
public class MCUserDefaults {

	private SharedPreferences preferences;

	private MCUserDefaults(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public static MCUserDefaults getUserDefaults(Context context, String file) {
		// Each call wraps the preferences object Android keeps for that file name; MODE_PRIVATE
		// limits the file to this app.
		return new MCUserDefaults(context.getSharedPreferences(file, Context.MODE_PRIVATE));
	}

	/**
	 * Clears the login kept in USERINFO_FILE (cookies, tokens, site codes) at logout. The site
	 * address stays, so that the next login goes to the same site.
	 */
	public static void clearData(Context context) {
		MCUserDefaults userInfo = getUserDefaults(context, Contants.USERINFO_FILE);
		// Read the addresses before clearing, since clear removes every key in the file.
		String address = userInfo.getString(Contants.ADDRESS);
		String learnspaceAddress = userInfo.getString(Contants.LEARNSPACEADDRESS);
		// Two more commits follow, one write per key put back.
		userInfo.preferences.edit().clear().commit();
		userInfo.putString(Contants.ADDRESS, address);
		userInfo.putString(Contants.LEARNSPACEADDRESS, learnspaceAddress);
	}

	public String getString(String key) {
		return preferences.getString(key, "");
	}

	public void putString(String key, String value) {
		// commit writes to disk on the calling thread before it returns.
		preferences.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}
}
