/*
 * Intercepts navigation in an app WebView and turns specially marked URLs into native actions:
 * phone calls, email, logout, closing the screen, opening links externally, sharing, opening or
 * downloading documents, and host callbacks for going back or opening settings. Each intercepted
 * URL first has its cookies set and is passed to a hybrid analytics bridge, which also records
 * events for known page paths. The cached uid decides whether a logout request clears local user
 * data or only opens the login screen. Hosts plug in behaviour through the two callback setters;
 * when a callback is null, its marker does nothing.
 */
package com.zaldevo.imooc.logic.JSBridge;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.com.zaldevo.mooc.R;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zaldevo.base.define.MCBaseDefine;
import com.zaldevo.base.log.MCLog;
import com.zaldevo.base.storage.MCUserDefaults;
import com.zaldevo.base.utils.HttpUtils;
import com.zaldevo.base.utils.UMHybrid;
import com.zaldevo.base.utils.YouMengUtils;
import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.db.DBCommon;
import com.zaldevo.imooc.logic.manager.MCManager;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.proxy.MCLoginProxy;
import com.zaldevo.imooc.logic.save.MCSaveData;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.service_.MCUserService;
import com.zaldevo.imooc.logic.upgrade.MCDownloadManager;
import com.zaldevo.imooc.logic.utils.Const;
import com.zaldevo.imooc.logic.utils.OpenFile;
import com.zaldevo.imooc.logic.utils.Utils;
import com.zaldevo.imooc.ui.ActivityManager;
import cn.com.jalnorio.xlzx.ui.activity.XLFragmentChangeActivity;
import com.zaldevo.uikit.dialog.MCCommonDialog;
import com.zaldevo.uikit.toast.MCToast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

/**
 * 自定义webViewClient
 * 
 */
public class MCCustomWebViewClient extends WebViewClient implements MCAnalyzeBackBlock {
	/**
	 * Used by every action; the share and document-dialog paths cast it to Activity, so those need
	 * an Activity context.
	 */
	private Context context = null;
	/**
	 * Editor for the "XKZX" preferences; loginOut clears every key through it and commits.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences sp;
	/**
	 * Cached user id, DEFAULT_UID when none is stored; loginOut reads it to decide between a full
	 * logout and just opening login.
	 */
	private String uid;
	private MCUserService userService;
	/**
	 * Refreshes the cached uid when a login or logout broadcast arrives.
	 */
	private  BroadcastReceiver receiver;
	/**
	 * 下载地址
	 */
	private String sharedUrl;
	/**
	 * 下载的dialog
	 */
	private MCCommonDialog downDialog, downDocDialog;
	/**
	 * 下载相关
	 */
	private MCDownloadManager manager;
	
	private Dialog dialog;
	
	private RelativeLayout relativeLayout;
	
	/**
	 * Opens the preferences, loads the stored uid and builds the broadcast receiver.
	 */
	public MCCustomWebViewClient(Context context) {
		this.context = context;
		sp = context.getSharedPreferences("XKZX", Context.MODE_PRIVATE);
		editor = sp.edit();
		uid = Contants.DEFAULT_UID;
		userService = new MCUserService();
		try {
			// If the stored value is null, toString throws and the empty catch leaves uid at
			// DEFAULT_UID.
			uid = MCSaveData.getUserInfo(Contants.UID, context).toString();
		}catch (Exception e){}
		if (uid.equals(Contants.DEFAULT_UID)) {
			refreshAfterLogout();
		} else {
			refreshAfterLogin();
		}

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(Contants.USER_LOGIN_ACTION)) {
					refreshAfterLogin();
				} else if (intent.getAction().equals(Contants.USER_LOGOUT_ACTION)) {
					refreshAfterLogout();
				}

			}
		};
	}


	/**
	 * Same setup as the one-argument constructor, also keeping the given layout.
	 */
	public MCCustomWebViewClient(Context context , RelativeLayout  relativeLayout) {
		this. relativeLayout =relativeLayout;
		this.context = context;
		sp = context.getSharedPreferences("XKZX", Context.MODE_PRIVATE);
		editor = sp.edit();
		uid = Contants.DEFAULT_UID;
		userService = new MCUserService();
		try {
			uid = MCSaveData.getUserInfo(Contants.UID, context).toString();
		}catch (Exception e){}
		if (uid.equals(Contants.DEFAULT_UID)) {
			refreshAfterLogout();
		} else {
			refreshAfterLogin();
		}

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(Contants.USER_LOGIN_ACTION)) {
					refreshAfterLogin();
				} else if (intent.getAction().equals(Contants.USER_LOGOUT_ACTION)) {
					refreshAfterLogout();
				}

			}
		};
	}
	
	/**
	 * Unlike refreshAfterLogin, a failed lookup here keeps the previous uid instead of resetting
	 * it to DEFAULT_UID.
	 */
	private void refreshAfterLogout() {
		try {
			uid = MCSaveData.getUserInfo(Contants.UID, context).toString();
		}catch (Exception e){}
	}

	/**
	 * Markers are checked in a fixed order and the first match wins, so a URL containing both
	 * "goBack" and "pdf" only triggers goBack. Returning true stops the WebView from loading the
	 * URL itself; branches that fall through to the final false let it load normally, and any
	 * exception is swallowed and also yields false.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.setVisibility(View.VISIBLE);
		HttpUtils.setCookies(url);
	    youmengEvent(url,view);

		try {
			// The phone and email markers are matched against the decoded URL because they arrive
			// percent-encoded; every later check uses the raw URL.
			if (URLDecoder.decode(url, "utf-8").contains("打电话")) {
				Utils.callPhone(context, url);
				return true;
			} else if (URLDecoder.decode(url, "utf-8").contains("发邮件")) {
				Utils.sendEmail(context, url);
				return true;
			} else if (url.contains("errorLogout")) {
				loginOut();

			} else if (url.contains("changePasswordLogout")) {
				loginOut();

			} else if (url.contains("goBack")) {
				// Only the study-progress page delegates going back to the host; any other goBack
				// URL finishes the hosting Activity.
				if(url.contains("mobileStudentDetail_myStudyProgress.action?goBack")){
					
					if(dzsGoBack!=null){
						dzsGoBack.goBack();
					}
					
				} else {
					if (context instanceof Activity) {
						((Activity) context).finish();
					}
				}

			} else if (url.contains("#####")) {
				// Everything after the last "#####" is the target, e.g. "a#####b/c" gives index 1,
				// substring from 6, "b/c".
				int index = url.lastIndexOf("#####");
				String pathPart = url.substring(index + 5);// 把以前的链接用#隔开，去除
				
				
				try {
					// The target is URL-encoded, passed through HttpUtils.encodeUrl, tagged with
					// getByAndroid=true and handed to an external viewer; onPageFinished repeats
					// this for loaded pages that carry the marker.
					String encoder_Url = HttpUtils.encodeUrl(URLEncoder.encode(pathPart, "utf-8"));
					String end_url = encoder_Url +"?getByAndroid=true";
					HttpUtils.setCookies(end_url);
					Uri uri = Uri.parse(end_url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
					return true;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} 
			} else if(url.contains("downloadCourse")){
				// Opens the native download screen, then falls through to false so the WebView
				// still loads the URL.
				Intent statusInten = new Intent(context,XLFragmentChangeActivity.class);
				statusInten.putExtra("type", "download");
				context.startActivity(statusInten);
			} else if(url.contains("tosettting")){
				if(dzsToSetting!=null){
					dzsToSetting.toSetting();
				}
				return true;
			} else if (url.contains("loginout")) {
				loginOut();

			} else if (url.contains("*****")) {

				try {
					// The decoded URL must split into exactly three parts, e.g.
					// "x*****Title*****link" gives ignored prefix, title and link; any other count
					// shares nothing but still returns true.
					String[] strings = URLDecoder.decode(url, "utf-8").split("\\*\\*\\*\\*\\*");
					if (strings.length == 3) {

						UMWeb web = new UMWeb(strings[2]);
						web.setTitle(strings[1]);//标题
						web.setThumb(new UMImage((Activity) context, R.drawable.icon));  //缩略图

						new ShareAction((Activity) context).setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
							.withMedia(web)
							.setCallback(new UMShareListener() {
								@Override
								public void onStart(SHARE_MEDIA platform) {
								}

								@Override
								public void onResult(SHARE_MEDIA platform) {
									MCToast.show(context,"分享成功了！");
								}

								@Override
								public void onError(SHARE_MEDIA platform, Throwable t) {
									MCToast.show(context,"分享失败了！"+t.getMessage());
									Log.e("Tag", "throwable--" + t.toString());
								}

								@Override
								public void onCancel(SHARE_MEDIA platform) {
									MCToast.show(context,"分享取消了！");
								}
							}).open();
					}
					return true;
				} catch (Exception e) {
					// Malformed share data, including a non-Activity context, ends here and falls
					// through to false.
					MCToast.show(context, "分享数据有误");
				}

			} else if (url.contains("pdf")) {
				// Any URL containing "pdf" anywhere goes to an external viewer.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				context.startActivity(intent);
			} else if (url.endsWith(".doc") || url.endsWith(".docx") || url.endsWith(".zip") || url.endsWith(".rar")) {
				// Document downloads get the login type appended; downloadFile strips it again
				// when looking for a local copy.
				String loginType = MCUserDefaults.getUserDefaults(context,Contants.USERINFO_FILE).getString(Contants.LOGINTYPE);
				
				String urlWithToken = url + "?loginType=" + loginType;
				downloadFile(urlWithToken);
			} else if(url.contains("&push")){
				Intent push_web = new Intent(context,com.zaldevo.imooc.logic.utils.OpenOtherUrlActivity.class);
				push_web.putExtra("link", url);
				context.startActivity(push_web);
				return true;
			}else if(url.contains("isExit=1")){
				if (context instanceof Activity) {
					((Activity)context).finish();
				}
			}else {
				// Any other URL is loaded explicitly in this same view and reported as handled.
				view.loadUrl(url);
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * With no signed-in user it only opens login, casting context to MCAnalyzeBackBlock as the
	 * callback, so the context must implement it. Otherwise it tears down the session in order:
	 * server logout, stored user, preferences, password, message and user tables, user defaults
	 * and unread counts, then broadcasts logout, opens login with this client as callback and
	 * closes activities.
	 */
	private void loginOut() {
		if (TextUtils.isEmpty(uid) || uid.equals(Contants.DEFAULT_UID)) {
			MCLoginProxy.loginInstance().login(context, ((MCAnalyzeBackBlock) context));
		} else {
			// The server is told first, while the user's token is still stored.
			userService.loginOut(context);
			MCSaveData.clearUser(context);
			this.editor.clear();
			this.editor.commit();
			Const.PASSWORD ="";
			// Reads UID again after clearUser, stores it as the login id and then refreshes the
			// cached uid from the same store.
			String userId = MCSaveData.getUserInfo(Contants.UID, context).toString();
			MCSaveData.saveUserLoginId(userId, context);
			refreshAfterLogin();
			ContentResolver contentResolver = context.getContentResolver();
			// Null selection deletes every row in both tables.
			contentResolver.delete(DBCommon.MsgColumns.CONTENT_URI_MSG, null, null);
			contentResolver.delete(DBCommon.UserColumns.CONTENT_URI_USER, null, null);
			MCUserDefaults.getUserDefaults(context, Contants.FIRST_ENTER);
			MCUserDefaults.clearData(context);
			if  (MCManager.mUnReadMsgNum!=null)
			MCManager.mUnReadMsgNum.clear();
			// Receivers of this broadcast, including the one built in the constructors, refresh
			// their cached uid.
			context.sendBroadcast(new Intent(Contants.USER_LOGOUT_ACTION));
			MCLoginProxy.loginInstance().login(context, MCCustomWebViewClient.this);
			if (context instanceof Activity) {
				((Activity) context).finish();
			}
			// Runs after this Activity's own finish so every other tracked screen is closed too.
			ActivityManager.getInstance().killAll();
		}
	}

	/**
	 * Any failure reading the stored id resets uid to DEFAULT_UID, which loginOut treats as signed
	 * out.
	 */
	private void refreshAfterLogin() {
		try {
			uid = MCSaveData.getUserInfo(Contants.UID, context).toString();
		} catch (Exception e) {
			uid = Contants.DEFAULT_UID;
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// Paired with onPageEnd in onPageFinished so analytics time each page by its URL.
		MobclickAgent.onPageStart(url);

	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Tells the loaded page it is running inside this WebView by calling its setWebViewFlag
		// function.
		view.loadUrl("javascript:setWebViewFlag()");
		MobclickAgent.onPageEnd(url);  
		
		
		// Runs on every finished load whose URL carries the marker, opening the same external
		// target that shouldOverrideUrlLoading builds.
		if(url.contains("#####")){
			int index = url.lastIndexOf("#####");
			String path = url.substring(index+5);// 把以前的链接用#隔开，去除
		     try {
		    	 String encoder_Url = HttpUtils.encodeUrl(URLEncoder.encode(path, "utf-8"));
		    	 String end_url = encoder_Url +"?getByAndroid=true";
		    	 HttpUtils.setCookies(end_url);
				Uri uri = Uri.parse(end_url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
		
		}
	}

	/**
	 * 下载文档
	 */
	public void downloadFile(String downloadUrl) {

		// The URL is kept both in sharedUrl and in the section model handed to the download
		// dialog; empty or literal "null" URLs only show a toast.
		sharedUrl = downloadUrl;
		final MCSectionModel section = new MCSectionModel();
		section.setSharedUrl(sharedUrl);
		if (sharedUrl != null && !"".equals(sharedUrl) && !"null".equals(sharedUrl)) {
			String filePath;
			// The query is cut off before the local lookup, e.g. ".../a.doc?loginType=x" checks
			// for a.doc under APK_PATH.
			if (sharedUrl.contains("?loginType")) {
				String[] url = sharedUrl.split("\\?");
				filePath = isFileExist(url[0]);
			} else {
				filePath = isFileExist(sharedUrl);
			}

			MCLog.e("filepath", filePath);
			// An already downloaded file opens directly; otherwise the user is asked before
			// downloading.
			if (!TextUtils.isEmpty(filePath)) {
				OpenFile.openFile(new File(filePath), context);
			} else {
				showDownDocDialog(section);
			}

		} else {
			MCToast.show(context, "暂无下载地址");
		}
	}

	/**
	 * 判断该文件是否已下载，存在则返回文件路径，否则返回空字符串
	 * 
	 * @param sharedUrl
	 */
	private String isFileExist(String sharedUrl) {
		String filePath = "";
		// The file name is the text after the last '/'; with no slash lastIndexOf gives -1, so the
		// whole string is used.
		String fileName = sharedUrl.substring(sharedUrl.lastIndexOf("/") + 1, sharedUrl.length());
		File file = new File(Contants.APK_PATH + File.separator + fileName);
		if (file.exists() && file.isFile()) {
			filePath = file.getAbsolutePath();
		}

		return filePath;
	}

	/**
	 * Needs an Activity context for its fragment manager.
	 */
	public void createDownDocDialog(String title, String content, int layoutId) {
		downDocDialog = new MCCommonDialog(title, content, layoutId);
	
		FragmentTransaction ft = ((Activity)context).getFragmentManager().beginTransaction();
		downDocDialog.show(ft, "下载");
	}

	/**
	 * Shows nothing when the context is not an Activity, leaving downDialog created but unshown.
	 */
	public void createCommonDialog(String title, String content, int layoutId) {
		downDialog = new MCCommonDialog(title, content, layoutId);
		if (context instanceof Activity) {
			FragmentTransaction ft = ((Activity) context).getFragmentManager().beginTransaction();
			downDialog.show(ft, "下载");
		}
	}

	private void showDownDocDialog(final MCSectionModel section) {

		createDownDocDialog("提示", "要查看该资料需要先下载，您继续吗？", R.layout.network_dialog_layout);
		// The commit listener is attached on a Handler 200 ms after the show transaction is
		// started, not immediately.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				downDocDialog.setCommitListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						downDocDialog.dismiss();
						// One download manager is created lazily and reused for later downloads
						// from this client.
						if (manager == null) {
							manager = new MCDownloadManager(context, 0);
						}

						manager.setDownloadUrl(section.getSharedUrl(), section);
						manager.startDownLoad(MCBaseDefine.MCUpgradeType.MC_UPGRADE_TYPE_NEED_UPGRADE, new Handler());

					}
				});
			}
		}, 200);
	}

	/**
	 * Login callback from MCLoginProxy; no result is used.
	 */
	@Override
	public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
	}

	/**
	 * Load errors are not acted on here.
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	}


	/**友盟jsbridge Native
	 * @param url
	 * @param view
	 */
	private void youmengEvent(String url, WebView view){
		// Passes the decoded URL to UMHybrid so the page can drive analytics calls, then records
		// one named event for the first known page path the raw URL contains.
		String decodedURL = null;
		// Null or empty URLs skip both the bridge and the events.
		if (!TextUtils.isEmpty(url)) {
			Log.d("UMHybrid", "shouldOverrideUrlLoading url:" + url);
			try {
				decodedURL = URLDecoder.decode(url, "UTF-8");
				UMHybrid.getInstance(context).execute(decodedURL,view);
			} catch (Exception e) {
				e.printStackTrace();
			}
		/**友盟埋点事件*/

		 if ( url.contains("/mobile/learn_toDoHomeWork.action")) {   //作业内容页
			YouMengUtils.onEvent(context,"study_online_content");
		} else if (url.contains("/mobile/learn_saveHomeworkHistory.action")) {   //作业提交
			YouMengUtils.onEvent(context,"study_online_commit");
		} else if (url.contains("/mobile/test_testPaper.action")) {   //考试内容页
			YouMengUtils.onEvent(context,"test_online_content");
		} else if (url.contains("/mobile/test_saveTest.action")) {   //考试提交
			YouMengUtils.onEvent(context,"test_online_commit");
		} else if (url.contains("/mobile/learn_answerDetial.action")) {   //答疑内容页
			YouMengUtils.onEvent(context,"answer_online_content");
		} else if (url.contains("/mobile/learn_addQuestion.action")) {   //答疑提问
			YouMengUtils.onEvent(context,"answer_online_commit");
		} else if (url.contains("/mobile/learn_addQuestion.action")) {
			YouMengUtils.onEvent(context,"friend_trends_list");   //朋友圈列表
		} else if (url.contains("/mobile/myself_addStatus.action")) {
			YouMengUtils.onEvent(context,"friend_trends_write");   //朋友圈发表新状态
		} else if (url.contains("/mobile/myself_integralDetial.action")) {   //个人中心积分签到
			YouMengUtils.onEvent(context,"mine_point_sign_in");
		} else if (url.contains("/mobile/myself_integralDetial.action")) {   //设置反馈提交
			YouMengUtils.onEvent(context,"setting_opinion_commit");
		 }
		}
	}
	
	
	/**
	 * Host callback for "tosettting" URLs; when null those URLs are still consumed but nothing
	 * happens.
	 */
	private DZSToSetting dzsToSetting;
	
	/**
	 * Implemented by the host to open its settings screen.
	 */
	public interface DZSToSetting{
		public void toSetting();
	}
	
	public void setDzsToSetting(DZSToSetting dzsToSetting) {
		this.dzsToSetting = dzsToSetting;
	}

	
     /**
      * Host callback used only for the study-progress goBack URL.
      */
     private DZSGoBack dzsGoBack;
	
	public interface DZSGoBack{
		public void goBack();
	}
	
	public void setDzsGoBack(DZSGoBack dzsGoBack) {
		this.dzsGoBack = dzsGoBack;
	}

	
}
