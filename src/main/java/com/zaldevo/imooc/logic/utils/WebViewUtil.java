/*
 * Helpers for web content. They open a URL in an outside browser from the application context, set
 * up a WebView, and put an image-width style in front of HTML.
 */
package com.zaldevo.imooc.logic.utils;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zaldevo.imooc.ui.mymooc.MoocApplication;

/**
 * WebView的设置和系统浏览器
 */
public class WebViewUtil {

	/**
	 * 用系统浏览器打开地址
	 */
	public static void openSystemWebView(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK is needed because the activity is started from the application rather than from
		// an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MoocApplication.getInstance().startActivity(intent);
	}

	/**
	 * 打开JavaScript，页面按屏幕宽度显示
	 */
	public static void configWebview(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		// With a wide viewport and overview mode, the page is laid out at its own width and then
		// zoomed out to fit the screen.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
	}

	/**
	 * 给html加上让图片不超过屏幕宽度的样式
	 */
	public static String resizeHtmlContent(String html) {
		return "<style>img{max-width:100%;height:auto;}</style>" + html;
	}
}
