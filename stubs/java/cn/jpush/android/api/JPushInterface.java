/*
 * Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface: push is a vendor service that
 * is not rebuilt here. It logs each call (under the tag JPushInterface) and receives nothing.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

	private static final String TAG = "JPushInterface";

	public static void setDebugMode(boolean debug) {
		Log.i(TAG, "debug mode " + debug);
	}

	/**
	 * Logs only; JPush's init starts its service.
	 */
	public static void init(Context context) {
		Log.i(TAG, "init");
	}

	public static void stopPush(Context context) {
		Log.i(TAG, "push stopped");
	}

	public static void resumePush(Context context) {
		Log.i(TAG, "push resumed");
	}
}
