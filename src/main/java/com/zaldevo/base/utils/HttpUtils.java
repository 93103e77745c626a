/*
 * Prepares URLs and the login cookie for WebView pages.
 */
package com.zaldevo.base.utils;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.zaldevo.imooc.logic.utils.Const;

/**
 * 网页用的地址和cookie工具
 */
public class HttpUtils {

	/**
	 * 把登录得到的cookie交给WebView，打开该地址时带上
	 */
	public static void setCookies(String url) {
		// Does nothing without a URL or a cookie from the login.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(Const.COOKIE_VALUE)) {
			return;
		}
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(url, Const.COOKIE_VALUE);
	}

	/**
	 * URLEncoder编码过的整个地址，把地址本身的分隔符还原，空格用%20
	 */
	public static String encodeUrl(String url) {
		return url.replace("%3A", ":").replace("%2F", "/").replace("%3F", "?")
				.replace("%3D", "=").replace("%26", "&").replace("+", "%20");
	}
}
