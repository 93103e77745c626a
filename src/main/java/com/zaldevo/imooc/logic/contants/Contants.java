package com.zaldevo.imooc.logic.contants;

import android.os.Environment;

/**
 * Keys of the app's stores, broadcast actions, folders and sizes.
 */
public class Contants {

	/* MCSaveData user keys */
	public static final String UID = "uid";
	/** The UID read when nobody is logged in. */
	public static final String DEFAULT_UID = "-1";
	public static final String USERID = "userId";
	/** Also the action broadcast when the nickname changes. */
	public static final String NICKNAME = "nickName";
	public static final String PIC = "pic";
	public static final String LOGINTYPE = "loginType";

	/* MCUserDefaults files */
	public static final String USERINFO_FILE = "userinfo";
	/**
	 * FIRST_ENTER, NETWORK and NOTIFICATION are file names for MCUserDefaults, not keys.
	 */
	public static final String FIRST_ENTER = "first_enter";
	public static final String NETWORK = "network";
	public static final String NOTIFICATION = "notification";

	/* keys of USERINFO_FILE */
	public static final String COOKIES = "cookies";
	/**
	 * ADDRESS and LEARNSPACEADDRESS survive MCUserDefaults.clearData at logout. Every other key of
	 * USERINFO_FILE is removed.
	 */
	public static final String ADDRESS = "address";
	public static final String LEARNSPACEADDRESS = "learnspaceAddress";
	/**
	 * SITE_CODE and MY_SITECODE are separate keys, and both are cleared at logout.
	 */
	public static final String SITE_CODE = "siteCode";
	public static final String MY_SITECODE = "mySiteCode";

	/** NETWORK: play and download off Wi-Fi too. */
	public static final String NETWORK_SETTING = "network_setting";
	/** NOTIFICATION: push allowed. */
	public static final String ALLOW_NOTIFICITATION = "allow_notification";

	/* folders */
	private static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xlzx";
	/**
	 * These paths are fixed when the class loads and are not computed again if external storage
	 * changes later.
	 */
	public static final String APK_PATH = ROOT_PATH + "/apk";
	public static final String IMAGE_PATH = ROOT_PATH + "/image";
	public static final String VIDEO_PATH = ROOT_PATH + "/video";

	/* broadcast actions */
	public static final String USER_LOGIN_ACTION = "cn.com.jalnorio.xlzx.USER_LOGIN";
	public static final String USER_LOGOUT_ACTION = "cn.com.jalnorio.xlzx.USER_LOGOUT";
	public static final String USER_UPDATE_HANDIMG_ACTION = "cn.com.jalnorio.xlzx.USER_UPDATE_HANDIMG";
	public static final String UPDATE_UNREAD_NUM_ACTION = "cn.com.jalnorio.xlzx.UPDATE_UNREAD_NUM";
	public static final String QUERY_MESSAGE_FINISH_ACTION = "cn.com.jalnorio.xlzx.QUERY_MESSAGE_FINISH";
	public static final String NETWORK_CHANGED_ACTION = "cn.com.jalnorio.xlzx.NETWORK_CHANGED";
	public static final String SDCARD_STATUS_CHANGED = "cn.com.jalnorio.xlzx.SDCARD_STATUS_CHANGED";
	public static final String RELOAD_CHANGED_ACTION = "cn.com.jalnorio.xlzx.RELOAD_CHANGED";

	/* sizes, in the design width's pixels */
	public static final int USER_PIC_WIDTH_SLIDING = 160;
	public static final int COURSE_IMAGE_WIDTH = 200;

	/* MCFullUserModel update flags */
	public static final int DEFAULT_UPDATE = 1;
	public static final int NO_UPDATE = 0;
}
