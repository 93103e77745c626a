/*
 * Shows the URL passed in the "link" intent extra in a WebView with JavaScript enabled, a progress
 * bar and the page title in a header. onCreate reads the extra, binds the views, configures and
 * loads the WebView, then wires the click handlers. The back key and the back icon step back
 * through the WebView history before leaving the activity. The more icon opens
 * MCMoreWebViewFragment with three handlers built in initEvent, which open the current page in the
 * system browser, copy its URL or reload it, and then close that dialog.
 */
package com.zaldevo.imooc.logic.utils;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.dialog.MCCreateDialog;
import com.zaldevo.imooc.logic.JSBridge.MCCustomWebChromeClient;
import com.zaldevo.imooc.logic.JSBridge.MCCustomWebViewClient;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.openotherurl.MCMoreWebViewFragment;
import com.zaldevo.uikit.toast.MCToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 用WebView打开传入的url
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class OpenOtherUrlActivity extends MCBaseActivity{

	private WebView wb_otherUrl;				//加载ulr 的WebView
	private TextView tv_Close;					//图文的关闭按钮
	private ImageView iv_Back;           		//图文的返回按钮
	private SeekBar seekBar;					//进度条
	private TextView tv_WebviewTitle;			//标题	
	private String url;							//要加载的url
	private InputMethodManager imm; 			// 输入法
	private ImageView iv_MoreMenu;
	private List<String> listUrl;
	/**
	 * Replaced on every click of the more icon; dismiss() reads it, so the menu handlers depend on
	 * the dialog having been shown first.
	 */
	private MCMoreWebViewFragment moreDialog;
	/**
	 * The three menu handlers are created once in initEvent and handed to each new dialog.
	 */
	private OnClickListener openOtherUrlListener;
	private OnClickListener copyOnListener;
	private OnClickListener ReloadListener;


	/**
	 * The "link" extra is read before initView and initData, because initData loads it straight
	 * into the WebView; a missing extra passes null to loadUrl.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_pictxt);
		url = getIntent().getStringExtra("link");
		// Views must be looked up before initData and initEvent touch them, or those calls hit
		// null fields.
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}


	/**
	 * Back first hides the soft keyboard, then goes back one WebView history entry if it can; only
	 * when there is no history is the key passed on to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// The WebView's window token is used so that a keyboard opened by a field in the
				// page is closed before navigating.
				imm.hideSoftInputFromWindow(wb_otherUrl.getApplicationWindowToken(), 0);
				ret = webViewBack();
				if (!ret) {
					ret = super.onKeyDown(keyCode, event);
				}
				break;
			default :
				ret = super.onKeyDown(keyCode, event);
				break;
		}
		return ret;
	}



	/**
	 * The back icon behaves like the back key but does not hide the keyboard; the close icon
	 * finishes the activity whatever the history holds.
	 */
	private void initEvent() {
		iv_Back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NotWebViewBack();				
			}
		});

		tv_Close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		openOtherUrlListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// getUrl returns the page shown now, not the original link, so after in-page
				// navigation the menu acts on the current page.
				WebViewUtil.openSystemWebView(getUrl());
				dismiss();
			}


		};

		ReloadListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				wb_otherUrl.reload();
				dismiss();
			}
		};

		copyOnListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clip=(ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);  
				clip.setText(getUrl()); 
				MCToast.show(getApplicationContext(), "已复制到粘贴板");
				dismiss();
			}
		};

		iv_MoreMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh dialog is built on each click, which replaces the reference that
				// dismiss() closes.
				moreDialog = new MCMoreWebViewFragment(openOtherUrlListener, copyOnListener, ReloadListener);
				moreDialog.show(MCCreateDialog.getFragmentTransaction(OpenOtherUrlActivity.this),"showMore");
			}
		});
	}

	/**
	 * Sets up the keyboard service and the WebView clients before loading, so onKeyDown can use
	 * imm and the first load already reports progress and title.
	 */
	private void initData() {
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		listUrl = new ArrayList<String>();
		listUrl.add(url);
		WebSettings settings = wb_otherUrl.getSettings();
		settings.setJavaScriptEnabled(true);
		wb_otherUrl.setWebViewClient(new MCCustomWebViewClient(OpenOtherUrlActivity.this));
		wb_otherUrl.setWebChromeClient(new MCCustomWebChromeClient(OpenOtherUrlActivity.this){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				//进度条显示百分比
				boolean isDone = newProgress == 100;
				// At 100 the bar hides and resets to 0 so the next load starts from empty; for
				// example, 40 shows a visible bar at 40.
				seekBar.setVisibility(isDone?View.INVISIBLE:View.VISIBLE);
				seekBar.setProgress(isDone?0:newProgress);
			}

			//显示标题
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Replaces the header text with each title the page reports.
				tv_WebviewTitle.setText(title);
			}
		});
		// Loading starts once JavaScript and the clients are attached.
		wb_otherUrl.loadUrl(url);
	}


	/**
	 * Goes back one page if there is WebView history, otherwise closes the activity.
	 */
	private void NotWebViewBack() {
		if (!webViewBack()) {
			finish();
		}
	}

	/**
	 * Returns true only when it actually navigated back, so callers know whether to fall through
	 * to closing.
	 */
	private boolean webViewBack(){
		boolean ret = wb_otherUrl.canGoBack(); 
		if (ret) {
			wb_otherUrl.goBack();
		}
		return ret;
	}


	private void initView() {
		wb_otherUrl = (WebView) findViewById(R.id.wb_pictxt);
		iv_Back = (ImageView) findViewById(R.id.go_back);
		tv_Close = (TextView) findViewById(R.id.close);
		seekBar = (SeekBar) findViewById(R.id.upgrade_progress);
		iv_MoreMenu = (ImageView) findViewById(R.id.more_menu);
		tv_WebviewTitle = (TextView) findViewById(R.id.webview_title);

	}

	private String getUrl() {
		return wb_otherUrl.getUrl();
	}

	/**
	 * Only called from the menu handlers, which run while the dialog is shown, so moreDialog is
	 * set by then.
	 */
	private void dismiss(){
		moreDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the activity's own teardown.
		wb_otherUrl.destroy();
		super.onDestroy();
	}
}
