/*
 * Shows a web page in a fragment. setUrl must be called before the view is created, since
 * onCreateView loads whatever url holds at that moment.
 */
package com.zaldevo.imooc.logic.JSBridge;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.imooc.ui.base.MCBaseV4Fragment;

/**
 * 菜单项对应的网页界面，加载菜单配置的默认网页
 */
@SuppressLint("SetJavaScriptEnabled")
public class CustomFragment extends MCBaseV4Fragment {

	private String url;

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.custom_wv_layout, container, false);
		WebView webView = (WebView) view.findViewById(R.id.webview);
		// JavaScript is turned on for the page, and both clients get the Activity the fragment is
		// attached to.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new MCCustomWebViewClient(getActivity()));
		webView.setWebChromeClient(new MCCustomWebChromeClient(getActivity()));
		webView.loadUrl(url);
		return view;
	}
}
