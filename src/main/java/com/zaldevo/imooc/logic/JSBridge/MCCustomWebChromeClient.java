/*
 * Plain WebChromeClient whose constructor ignores its Context, so every callback keeps the default
 * behavior.
 */
package com.zaldevo.imooc.logic.JSBridge;

import android.content.Context;
import android.webkit.WebChromeClient;

/**
 * 自定义WebChromeClient；页面的进度和标题由使用它的界面重写处理
 */
public class MCCustomWebChromeClient extends WebChromeClient {

	public MCCustomWebChromeClient(Context context) {
	}
}
