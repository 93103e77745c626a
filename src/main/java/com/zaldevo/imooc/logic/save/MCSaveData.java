package com.zaldevo.imooc.logic.save;

import android.content.Context;
import android.text.TextUtils;

import com.zaldevo.base.storage.MCUserDefaults;
import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.model.MCFullUserModel;
import com.zaldevo.imooc.logic.utils.FileUtils;

/**
 * The logged-in user, kept in MCUserDefaults' USERINFO_FILE beside the site login that
 * XLLoginActivity stores there ("learloginType", ADDRESS, ...), and the app's own flags, which
 * outlive a logout.
 */
public class MCSaveData {

	private static final String SAVE_FILE = "save_data";
	public static final String LOGIN_TOKEN = "loginToken";
	private static final String LOGIN_ID = "lastLoginId";
	private static final String IS_UPDATED = "isUpdated";
	private static final String DOWNLOAD_SDCARD_PATH = "downloadSdcardPath";
	/**
	 * clearUser blanks exactly these keys. "learloginType" belongs to the site login, so a logout
	 * clears it too. A new user key must be added here to be cleared.
	 */
	private static final String[] USER_KEYS = {Contants.UID, Contants.USERID, Contants.NICKNAME,
			Contants.PIC, Contants.LOGINTYPE, LOGIN_TOKEN, "learloginType"};

	public static void saveUserInfo(MCFullUserModel userModel, Context context) {
		MCUserDefaults userInfo = MCUserDefaults.getUserDefaults(context, Contants.USERINFO_FILE);
		userInfo.putString(Contants.UID, userModel.getId());
		// UID and USERID both hold the model's id.
		userInfo.putString(Contants.USERID, userModel.getId());
		userInfo.putString(Contants.NICKNAME, userModel.getNickname());
		userInfo.putString(Contants.PIC, userModel.getImageUrl());
		userInfo.putString(Contants.LOGINTYPE, userModel.getLoginType());
		userInfo.putString(LOGIN_TOKEN, userModel.getLoginToken());
	}

	/**
	 * Never null: a key not stored reads as "", and UID as DEFAULT_UID while nobody is logged in.
	 */
	public static Object getUserInfo(String key, Context context) {
		String value = MCUserDefaults.getUserDefaults(context, Contants.USERINFO_FILE).getString(key);
		// Only UID gets a fallback. An empty nickname or token is returned as "".
		if (TextUtils.isEmpty(value) && Contants.UID.equals(key)) {
			return Contants.DEFAULT_UID;
		}
		return value;
	}

	public static void clearUser(Context context) {
		MCUserDefaults userInfo = MCUserDefaults.getUserDefaults(context, Contants.USERINFO_FILE);
		for (String key : USER_KEYS) {
			// Blanked rather than removed, so getUserInfo reads UID as DEFAULT_UID afterwards.
			userInfo.putString(key, "");
		}
	}

	/**
	 * Keeps the id of the user who logs out.
	 */
	public static void saveUserLoginId(String loginId, Context context) {
		// Kept in SAVE_FILE, not USERINFO_FILE, so clearUser leaves it in place.
		MCUserDefaults.getUserDefaults(context, SAVE_FILE).putString(LOGIN_ID, loginId);
	}

	public static void saveIsUpdated(boolean isUpdated, Context context) {
		MCUserDefaults.getUserDefaults(context, SAVE_FILE).putBoolean(IS_UPDATED, isUpdated);
	}

	public static boolean getIsUpdated(Context context) {
		return MCUserDefaults.getUserDefaults(context, SAVE_FILE).getBoolean(IS_UPDATED);
	}

	public static void saveDownloadSDcardPath(String path, Context context) {
		MCUserDefaults.getUserDefaults(context, SAVE_FILE).putString(DOWNLOAD_SDCARD_PATH, path);
	}

	/**
	 * The card that downloads go to; the primary storage until another is chosen.
	 */
	public static String getDownloadSDcardPath(Context context) {
		String path = MCUserDefaults.getUserDefaults(context, SAVE_FILE).getString(DOWNLOAD_SDCARD_PATH);
		// An empty saved path falls back to the primary storage, just as a missing one does.
		return TextUtils.isEmpty(path) ? FileUtils.getSDPath() : path;
	}
}
