/*
 * Converts between dp and px by screen density, adding 0.5 before truncating to round.
 */
package com.zaldevo.base.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp与px的换算；不传Context时用系统的屏幕密度
 */
public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		// At density 2.0, 10 dp gives (int)(20 + 0.5) = 20 px; at 1.5, 3 dp gives (int)(4.5 + 0.5)
		// = 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dip2px(float dpValue) {
		return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(float pxValue) {
		return (int) (pxValue / Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
