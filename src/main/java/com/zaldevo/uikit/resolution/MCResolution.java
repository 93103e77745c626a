package com.zaldevo.uikit.resolution;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes, and sizes given for a 720 px wide design scaled to this screen's width.
 */
public class MCResolution {

	/** Width in px of the screen the sizes were designed for. */
	private static final int DESIGN_WIDTH = 720;

	/**
	 * Holds the application's metrics, so no activity of the first caller is kept.
	 */
	private static MCResolution instance;
	private final DisplayMetrics metrics;

	private MCResolution(Context context) {
		metrics = context.getResources().getDisplayMetrics();
	}

	public static MCResolution getInstance(Context context) {
		if (instance == null) {
			instance = new MCResolution(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Reads the given context on each call, unlike scaleWidth, which uses the metrics taken at the
	 * first getInstance.
	 */
	public int getDevWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public int getDevHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// 0 where the platform has no such dimension.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** A width of the 720 px design, in this screen's px. */
	public int scaleWidth(int designWidth) {
		// Multiplies first to keep precision: 100 on a 1080 px screen gives 100 * 1080 / 720 =
		// 150; remainders are truncated.
		return designWidth * metrics.widthPixels / DESIGN_WIDTH;
	}

	/** The height of a picture (16:9) shown at the given, already scaled, width. */
	public int scaleHeightByScaleWidth(int scaledWidth) {
		// 150 gives 84 (84.375 truncated).
		return scaledWidth * 9 / 16;
	}
}
