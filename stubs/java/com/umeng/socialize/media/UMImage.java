/*
 * Stand-in for the Umeng share SDK's com.umeng.socialize.media.UMImage: a thumbnail given as a
 * drawable resource.
 */
package com.umeng.socialize.media;

import android.app.Activity;

public class UMImage {

	public final int resId;

	public UMImage(Activity activity, int resId) {
		this.resId = resId;
	}
}
