/*
 * Turns umeng: URLs from web pages into analytics events. execute parses the JSON after the prefix
 * and calls MobclickAgent.onEvent with the event id and, when given, its attributes. A single
 * instance is kept, holding the application context.
 */
package com.zaldevo.base.utils;

import android.content.Context;
import android.webkit.WebView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网页里的友盟统计：地址形如 umeng:{"functionName":"onEvent","arguments":["事件id",{参数}]}，交给MobclickAgent
 */
public class UMHybrid {

	private static UMHybrid instance;
	private Context context;

	private UMHybrid(Context context) {
		// Keeping the application context means the shared instance does not hold on to an
		// Activity.
		this.context = context.getApplicationContext();
	}

	public static UMHybrid getInstance(Context context) {
		if (instance == null) {
			instance = new UMHybrid(context);
		}
		return instance;
	}

	/**
	 * 不是umeng:开头的地址不处理
	 */
	public void execute(String url, WebView webView) throws Exception {
		if (url == null || !url.startsWith("umeng:")) {
			return;
		}
		// JSON that does not parse throws JSONException to the caller.
		JSONObject object = new JSONObject(url.substring("umeng:".length()));
		JSONArray args = object.optJSONArray("arguments");
		if (!"onEvent".equals(object.optString("functionName")) || args == null || args.length() == 0) {
			return;
		}
		// optJSONObject returns null when the second argument is missing or not an object, and
		// then the event is sent without attributes.
		JSONObject attributes = args.optJSONObject(1);
		if (attributes == null) {
			MobclickAgent.onEvent(context, args.getString(0));
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			Iterator<String> keys = attributes.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// optString turns each value into text, so a number 3 is sent as "3".
				map.put(key, attributes.optString(key));
			}
			MobclickAgent.onEvent(context, args.getString(0), map);
		}
	}
}
