/*
 * Keeps one loading overlay per key in a static map: initLoading removes any old overlay for the
 * key, builds a new one and adds it over the parent, and removeLoading takes it off again.
 */
package com.zaldevo.imooc.ui.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Loading tips over a view while its data loads, kept by a key until removed. Type 1 shows a
 * "loading" text under the spinner, type 0 the spinner alone.
 */
public class MCTipManager {

	/**
	 * Static, so an overlay and its activity stay referenced until removeLoading is called for the
	 * key.
	 */
	private static final Map<String, View> tips = new HashMap<String, View>();

	public static void initLoading(Activity activity, String key, View parent, int type) {
		// A second call with the same key replaces the earlier overlay instead of stacking another
		// one.
		removeLoading(key);
		LinearLayout tip = new LinearLayout(activity);
		tip.setOrientation(LinearLayout.VERTICAL);
		tip.setGravity(Gravity.CENTER);
		// Being clickable makes the overlay take the touches meant for the views under it.
		tip.setClickable(true);
		tip.addView(new ProgressBar(activity));
		if (type == 1) {
			TextView text = new TextView(activity);
			text.setText(R.string.dialog_loading);
			tip.addView(text);
		}
		// A parent that is not a ViewGroup makes the overlay cover the activity's whole content
		// view.
		ViewGroup group = parent instanceof ViewGroup ? (ViewGroup) parent
				: (ViewGroup) activity.findViewById(android.R.id.content);
		group.addView(tip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		tips.put(key, tip);
	}

	public static void removeLoading(String key) {
		View tip = tips.remove(key);
		// An unknown key or an overlay already detached is skipped.
		if (tip != null && tip.getParent() != null) {
			((ViewGroup) tip.getParent()).removeView(tip);
		}
	}
}
