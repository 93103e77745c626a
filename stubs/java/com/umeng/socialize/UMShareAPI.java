/*
 * Stand-in for the Umeng share SDK's com.umeng.socialize.UMShareAPI: no platform client is ever
 * started here, so there is no result of one to take.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

public class UMShareAPI {

	private static final UMShareAPI INSTANCE = new UMShareAPI();

	public static UMShareAPI get(Activity activity) {
		return INSTANCE;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
