/*
 * A dialog of four buttons for the web page screen: open in a browser, copy the link, reload, and
 * cancel. The first three run the listeners passed in by the screen that creates it; cancel only
 * dismisses the dialog.
 */
package com.zaldevo.imooc.ui.openotherurl;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import cn.com.zaldevo.mooc.R;

/**
 * 网页的更多菜单：用浏览器打开、复制链接、刷新
 */
@SuppressLint("ValidFragment")
public class MCMoreWebViewFragment extends DialogFragment {

	/**
	 * The listeners are held only in fields, not in arguments, so only an instance made through
	 * the three-listener constructor has them.
	 */
	private OnClickListener openOtherUrlListener;
	private OnClickListener copyListener;
	private OnClickListener reloadListener;

	/**
	 * Empty constructor the framework uses when it recreates the fragment.
	 */
	public MCMoreWebViewFragment() {
	}

	public MCMoreWebViewFragment(OnClickListener openOtherUrlListener,
			OnClickListener copyListener, OnClickListener reloadListener) {
		this.openOtherUrlListener = openOtherUrlListener;
		this.copyListener = copyListener;
		this.reloadListener = reloadListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_openotherurlfragment, container, false);
		view.findViewById(R.id.other_url_webview).setOnClickListener(openOtherUrlListener);
		view.findViewById(R.id.other_url_copy).setOnClickListener(copyListener);
		view.findViewById(R.id.other_url_reload).setOnClickListener(reloadListener);
		// Cancel is the one button the dialog handles itself.
		view.findViewById(R.id.other_url_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}
}
