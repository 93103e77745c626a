/*
 * Runs the settings screen: cache size display and cleanup, a cellular-download switch, a
 * push-notification switch, an app upgrade check, storage-folder choice and login or logout.
 * onCreate calls initView and then initData, because initData writes into views that initView
 * looks up, then registers a login and logout receiver and starts a ten-second loop that refreshes
 * the cache size. The field filesize is shared by that loop, initData and ClearTask, and uid is
 * updated by the receiver and the refresh methods. The upgrade check runs in MCSettingService,
 * which reports back through OnAnalyzeBackBlock; that method picks an upgrade type and opens a
 * dialog whose buttons call back into update or cancel.
 */
package cn.com.jalnorio.xlzx.ui.activity;

import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.jalnorio.xlzx.R;
import cn.com.jalnorio.xlzx.util.db.DBManager;
import cn.jpush.android.api.JPushInterface;

import com.zaldevo.base.define.MCBaseDefine.MCUpgradeType;
import com.zaldevo.base.dialog.MCCreateDialog;
import com.zaldevo.base.download.MCDownloadHelper;
import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.base.storage.MCUserDefaults;
import com.zaldevo.base.utils.YouMengUtils;
import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.db.DBCommon;
import com.zaldevo.imooc.logic.manager.MCManager;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.model.MCUpgradeModel;
import com.zaldevo.imooc.logic.proxy.MCLoginProxy;
import com.zaldevo.imooc.logic.save.MCSaveData;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.service_.MCSettingService;
import com.zaldevo.imooc.logic.service_.MCUserService;
import com.zaldevo.imooc.logic.service_.MCUserServiceInterface;
import com.zaldevo.imooc.logic.upgrade.MCDownloadManager;
import com.zaldevo.imooc.logic.utils.Const;
import com.zaldevo.imooc.logic.utils.FileUtils;
import com.zaldevo.imooc.logic.utils.Utils;
import com.zaldevo.imooc.ui.ActivityManager;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.download.DownloadCommon;
import com.zaldevo.imooc.ui.view.BaseTitleView;
import com.zaldevo.imooc.ui.view.MCCommonAlertDialog;
import com.zaldevo.imooc.ui.view.NotificationSwitch;
import com.zaldevo.imooc.ui.view.SdCardFolderDailogView;
import com.zaldevo.imooc.ui.view.SdCardFolderDailogView.IExitListener;
import com.zaldevo.imooc.ui.view.SlideSwitch;
import com.zaldevo.imooc.ui.view.SlideSwitch.OnChangedListener;
import com.zaldevo.imooc.ui.view.UpdateProgressDialog;
import com.zaldevo.uikit.dialog.MCCommonDialog;
import com.zaldevo.uikit.toast.MCToast;

import java.util.List;

/**
 * Acts as the listener for its own two switches, the upgrade dialog's network callbacks and the
 * settings service result, so each of those reports straight back to this activity.
 */
public class XLSettingActivity extends MCBaseActivity implements
		OnChangedListener, MCCommonDialog.INetworkListener,  MCAnalyzeBackBlock,NotificationSwitch.OnChangedListener {

	private SlideSwitch switch_view; /* 网络切换 */
	private NotificationSwitch nf_notification; /* 推送消息切换 */
	private RelativeLayout clear; /* 清理缓存 */
	private RelativeLayout update; /* 检查更新 */
	private RelativeLayout sdcard;
	private View logout_view; /* 退出登录 */
	private TextView clear_size;
	private TextView tvUpgrade;
	private MCCommonDialog commonDialog;
	private MCCommonAlertDialog mCommonDialog;
	private MCCommonDialog upgradeDialog;
	private MCCreateDialog createDialog = new MCCreateDialog();
	private BaseTitleView titleView;
	/**
	 * Only read in OnAnalyzeBackBlock, where the value 1 lets the "no update" toast show; no shown
	 * code assigns another value.
	 */
	private int type = 1;
	/**
	 * Preferences file "XKZX"; the logout button clears all of it through editor.
	 */
	private SharedPreferences sp;
	private Editor editor;
	private MCDownloadManager manager;
	private UpdateProgressDialog myProgressDialog;
	private MCSettingService mcSettingService;
	private Context mContext;
	/**
	 * Carries the 200 ms delay in the clear dialog and is handed to the upgrade dialog and the
	 * download manager.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Set only by a successful upgrade check; update returns early while it is still null.
	 */
	private MCUpgradeModel upgrade;
	/**
	 * Formatted size of the APK and image folders; ClearTask writes it on a background thread and
	 * onPostExecute shows it.
	 */
	private String filesize = "0B";
	/**
	 * Equal to DEFAULT_UID while nobody is logged in; the logout button branches on this field.
	 */
	private String uid = Contants.DEFAULT_UID;
	private TextView tv_logout;
	private MCUserServiceInterface userService  =  new MCUserService();
	/* 每10秒刷新一次缓存大小 */
	private Handler handler = new Handler(){
		
		
		@Override
		public void handleMessage(Message msg) {
			try{
				// Sums the byte sizes of both cache folders before formatting, so one label covers
				// both.
				filesize = FileUtils.FormetFileSizeMinToKb(FileUtils.getFileSize(Contants.APK_PATH) + FileUtils.getFileSize(Contants.IMAGE_PATH));
				clear_size.setText(filesize);
		}catch(Exception e){
			e.printStackTrace();
		}	
			// Reschedules itself even after an exception, so the loop runs until onDestroy removes
			// message 0.
			sendEmptyMessageDelayed(0, 1000*10);
			super.handleMessage(msg);
		}
		
	};
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver is registered in onCreate, so the label and uid follow logins and
			// logouts made elsewhere while this screen is open.
			if (intent.getAction().equals(Contants.USER_LOGIN_ACTION)) {
				refreshAfterLogin();
			} else if (intent.getAction().equals(Contants.USER_LOGOUT_ACTION)) {
				refreshAfterLogout();
			} else if (intent.getAction().equals(
					Contants.USER_UPDATE_HANDIMG_ACTION)) {
			} else if (intent.getAction().equals(Contants.NICKNAME)) {
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		initView();
		initData();
		/* 注册广播接收器 */
		IntentFilter filter = new IntentFilter();
		filter.addAction(Contants.USER_LOGIN_ACTION);
		filter.addAction(Contants.USER_LOGOUT_ACTION);
		filter.addAction(Contants.SDCARD_STATUS_CHANGED);
		filter.addAction(Contants.USER_UPDATE_HANDIMG_ACTION);
		filter.addAction(Contants.NICKNAME);
		registerReceiver(receiver, filter);
		// initData has just computed the size, so the first timed refresh waits ten seconds.
		handler.sendEmptyMessageDelayed(0, 1000*10);
	}
	
	private void initData() {
		// Shows the default "0B" first; if the size lookup below throws, that text stays.
		clear_size.setText(filesize);

		try{
			filesize = FileUtils.FormetFileSizeMinToKb(FileUtils.getFileSize(Contants.APK_PATH) + FileUtils.getFileSize(Contants.IMAGE_PATH));
			clear_size.setText(filesize);
	}catch(Exception e){
		e.printStackTrace();
	}
		
		try {
			// Any exception, including toString on a null result, leaves uid at its default, which
			// is then treated as logged out.
			uid = MCSaveData.getUserInfo(Contants.UID,this).toString();
		} catch (Exception e) {
		}
		if (uid.equals(Contants.DEFAULT_UID)) {
			refreshAfterLogout();
		} else {
			refreshAfterLogin();
		}
		// The flag is written by OnAnalyzeBackBlock, so the badge reflects the last completed
		// upgrade check.
		int upgradeVisibility = MCSaveData.getIsUpdated(this) ? View.VISIBLE: View.INVISIBLE;
	    tvUpgrade.setVisibility(upgradeVisibility);
	}

	private void initView() {
		 // 初始化下载管理

		 manager = new MCDownloadManager(this, 1);

		 // Shown when the update row is tapped and dismissed when OnAnalyzeBackBlock runs.
		 myProgressDialog = new UpdateProgressDialog(this, "", 1);

		 mcSettingService = new MCSettingService();

		 sp = this.getSharedPreferences("XKZX", Context.MODE_PRIVATE);

		 editor = sp.edit();
		 titleView = (BaseTitleView) findViewById(R.id.title);
		 titleView.setTitle("设置");
		 clear_size = (TextView) findViewById(R.id.clear_size);
		clear = (RelativeLayout) findViewById(R.id.clear);

		tv_logout = (TextView) findViewById(R.id.logout_label);
         tvUpgrade=(TextView)findViewById(R.id.upgrade_tv);

		logout_view = findViewById(R.id.logout);

		update = (RelativeLayout) findViewById(R.id.update);

		switch_view = (SlideSwitch) findViewById(R.id.wifi_switch);

		nf_notification = (NotificationSwitch) findViewById(R.id.notification_switch);
		
		// Const.FIRST stays true until OnSlideChanged runs, so until then the switch shows its
		// default and not the saved value.
		if(Const.FIRST){
			nf_notification.setDefaultChoose();
		}else{
			nf_notification.setNowChoose(MCUserDefaults.getUserDefaults(this, Contants.NOTIFICATION).getBoolean(Contants.ALLOW_NOTIFICITATION));
		}

		
		switch_view.setNowChoose(MCUserDefaults.getUserDefaults(this,
				Contants.NETWORK).getBoolean(Contants.NETWORK_SETTING));

		switch_view.SetOnChangedListener(this);
		nf_notification.SetOnChangedListener(this);
		sdcard = (RelativeLayout) findViewById(R.id.sdcard);
		// The sdcard row and its divider line4 are visible only when two storage cards are
		// reported.
		if(FileUtils.isTwoSdcard(this)){
			sdcard.setVisibility(View.VISIBLE);
			findViewById(R.id.line4).setVisibility(View.VISIBLE);
		}else {
			sdcard.setVisibility(View.GONE);
			findViewById(R.id.line4).setVisibility(View.GONE);
		}
		initOnClickListener();

	}

	private void initOnClickListener() {
		clear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				createCommonDialog(getResStr(R.string.download_network_title),
						getResStr(R.string.clear_dialog_msg),
						R.layout.customdialog_layout);
				// The confirm action is attached 200 ms after the dialog is shown, so a tap before
				// then starts no cleanup.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						commonDialog.setCommitListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// The argument 1 is not read by doInBackground.
								new ClearTask().execute(1);
							}
						});
						commonDialog.setCommitText("确定");
					}
				}, 200);

			}
		});
		findViewById(R.id.suggest).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 YouMengUtils.onEvent(XLSettingActivity.this,"setting_opinion");
				startActivity(new Intent(XLSettingActivity.this,
						XLFeedBackActivity.class));
			}
		});
		findViewById(R.id.about).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				YouMengUtils.onEvent(XLSettingActivity.this,"setting_about");
				startActivity(new Intent(XLSettingActivity.this,
						com.zaldevo.imooc.ui.index.AboutMoocActivity.class));
			}
		});

		update.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores rapid repeated taps so that only one upgrade request is sent.
				if (!Utils.isFastDoubleClick()) {
					YouMengUtils.onEvent(XLSettingActivity.this,"setting_version");
					try {

						myProgressDialog.show();

						PackageInfo packInfo = getPackageManager()
								.getPackageInfo(getPackageName(), 0);

						// Passing this as the callback routes the server reply into
						// OnAnalyzeBackBlock.
						mcSettingService.checkedUpgrade(
								packInfo.versionName, packInfo.versionCode, 1,
								2, XLSettingActivity.this,
								XLSettingActivity.this);

					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}
				}

			}
		});
		
		findViewById(R.id.logout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                YouMengUtils.onEvent(XLSettingActivity.this,"setting_logout");
                removeCookie(getApplicationContext());
               /* 登出清除缓存 */
                Const.AUTOLOGIN = false;
        		editor.clear();
        		editor.commit();
        		Const.PASSWORD = "";
        		
        		// Saves the current user id as the last login id before clearUser below erases the
        		// stored user.
        		String userId =MCSaveData.getUserInfo(Contants.UID, XLSettingActivity.this).toString();
        		MCSaveData.saveUserLoginId(userId,XLSettingActivity.this);
				// With no logged-in user, this only opens the login screen. Otherwise it logs out
				// on the server, clears the user, message and user tables, user defaults and
				// unread counts, broadcasts the logout, closes all activities and then opens
				// login.
				if (TextUtils.isEmpty(uid) || uid.equals(Contants.DEFAULT_UID)) {
					goLogin();
				} else {
					userService.loginOut(XLSettingActivity.this);
					MCSaveData.clearUser(XLSettingActivity.this);
					refreshAfterLogin();
					ContentResolver resolver = getContentResolver();
					resolver.delete(DBCommon.MsgColumns.CONTENT_URI_MSG,
							null, null);
					resolver.delete(DBCommon.UserColumns.CONTENT_URI_USER,
							null, null);
					MCUserDefaults.getUserDefaults(XLSettingActivity.this,
							Contants.FIRST_ENTER);
					MCUserDefaults.clearData(XLSettingActivity.this);
					if (MCManager.mUnReadMsgNum != null) {
						MCManager.mUnReadMsgNum.clear();
					}
					sendBroadcast(new Intent(Contants.USER_LOGOUT_ACTION));
					finish();
					ActivityManager.getInstance().killAll();
					goLogin();
				}
               
			}
		});
		
		sdcard.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The folder picker's save callback closes the dialog and passes the chosen path
				// to DownloadCommon; cancel only closes it.
				SdCardFolderDailogView view = new SdCardFolderDailogView(XLSettingActivity.this);
				final MCCommonAlertDialog  dialog = new MCCommonAlertDialog(XLSettingActivity.this);
				view.setIExitListener(new IExitListener() {
					
					@Override
					public void save(String path) {
						dialog.dismiss();
						DownloadCommon.operateAfterSavePathChanged(path,
								XLSettingActivity.this);
					}
					
					@Override
					public void cancel() {
						dialog.dismiss();
					}
				});
				dialog.setContentView(view);
				dialog.show();
			}
		});
	}
	
	
	private void goLogin(){
		MCLoginProxy.loginInstance().login(this, this);
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate; removing message 0 stops the ten-second loop so
		// it no longer writes to this activity's views.
		unregisterReceiver(receiver);
		handler.removeMessages(0);
		super.onDestroy();
	}

	private void refreshAfterLogin() {
		// On failure uid falls back to DEFAULT_UID, whereas refreshAfterLogout keeps the previous
		// value.
		try {
			uid = MCSaveData.getUserInfo(Contants.UID, this).toString();
		} catch (Exception e) {
			uid = Contants.DEFAULT_UID;
		}
		tv_logout.setText(getResources().getText(R.string.logout_label));
	}

	private void refreshAfterLogout() {
		try {
			uid = MCSaveData.getUserInfo(Contants.UID, this).toString();
		} catch (Exception e) {
		}
		tv_logout.setText(getResources().getText(R.string.login_label));
	}

	@Override
	public void OnChanged(boolean checkState) {
		 YouMengUtils.onEvent(this,"setting_is_wifi");
		MCUserDefaults.getUserDefaults(this, Contants.NETWORK).putBoolean(
				Contants.NETWORK_SETTING, checkState);
		if (MCDownloadHelper.mService != null) {
			MCDownloadHelper.mService.setAllowsCellularAccess(checkState);
		}
	}

	@Override
	public void cancel() {
		dismissDialog();
	}

	@Override
	public void backgrounder() {

	}

	@Override
	public void update(MCUpgradeType upgradeType) {
		// Does nothing until a check has produced an upgrade model. Otherwise it closes the dialog
		// and downloads from the model's URL using the type of the dialog that was tapped.
		if(manager == null || upgrade ==  null){
			return;
		}
		dismissDialog();
		manager.setDownloadUrl(upgrade.getUrl());
		manager.startDownLoad(upgradeType,mHandler);		
		
	}
	
	/**
	 * Returns this package's versionName; lookup failures are thrown to the caller, where
	 * OnAnalyzeBackBlock treats them as no upgrade.
	 */
	public String getVersionName(Context context) throws Exception {

		PackageManager packageManager = context.getPackageManager();

		PackageInfo packInfo = packageManager.getPackageInfo(
				context.getPackageName(), 0);

		return packInfo.versionName;

	}

	@Override
	public void OnAnalyzeBackBlock(MCServiceResult result, List list) {

		mContext = this;

		myProgressDialog.dismiss();

		if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_SUCCESS) {

			upgrade = (MCUpgradeModel) list.get(0);

			try {
				if (getVersionName(mContext).equals(upgrade.getAppVersion())) {

					upgrade.setType(MCUpgradeType.MC_UPGRADE_TYPE_NO_UPGRADE);

				} else {

					upgrade.setType(MCUpgradeType.MC_UPGRADE_TYPE_NEED_UPGRADE);

					if (upgrade.getEnforeUpdate() == 1) {

						upgrade.setType(MCUpgradeType.MC_UPGRADE_TYPE_MUST_UPGRADE);

					}

				}

			} catch (Exception e) {

				e.printStackTrace();

				// A failed local version lookup is treated as having nothing to upgrade.
				upgrade.setType(MCUpgradeType.MC_UPGRADE_TYPE_NO_UPGRADE);

			}

			// 将是否有升级的标志存起来
			if (upgrade.getType() == MCUpgradeType.MC_UPGRADE_TYPE_NO_UPGRADE) {
				// Stores the result for the badge that initData shows on the next visit.
				MCSaveData.saveIsUpdated(false, mContext);

			} else {
				MCSaveData.saveIsUpdated(true, mContext);
			}

			// The toast needs both conditions; the NEED and MUST branches open a dialog instead.
			if (upgrade.getType() == MCUpgradeType.MC_UPGRADE_TYPE_NO_UPGRADE
					&& type == 1) {

				Toast.makeText(mContext,
						mContext.getResources().getString(R.string.no_update_label),
						31)
						.show();

			} else if (upgrade.getType() == MCUpgradeType.MC_UPGRADE_TYPE_NEED_UPGRADE) {

				createUpgradeDialog(upgrade.getContent(),
						R.layout.customdialog_layout,
						MCUpgradeType.MC_UPGRADE_TYPE_NEED_UPGRADE, mHandler);
				// Makes this activity the dialog's listener, so the commit and cancel buttons
				// wired in createUpgradeDialog reach update and cancel here.
				upgradeDialog.setNetworkListener(this);

			} else if (upgrade.getType() == MCUpgradeType.MC_UPGRADE_TYPE_MUST_UPGRADE) {
				createUpgradeDialog(upgrade.getContent(),
						R.layout.customdialog_layout,
						MCUpgradeType.MC_UPGRADE_TYPE_MUST_UPGRADE, mHandler);
				upgradeDialog.setNetworkListener(this);
			}

		} else if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_EMPTY) {

			// An empty result clears the stored upgrade flag.
			MCSaveData.saveIsUpdated(false, mContext);

		} else if (!result.isExposedToUser()) {
			result.getResultCode();
		}
	}
	
	/**
	 * 移除登录时保留的cookie 
	 * @param context  Context
	 */
	private void removeCookie(Context context) {  
	    // The legacy CookieSyncManager must exist before getInstance is called; sync pushes the
	    // removal through to storage.
	    CookieSyncManager.createInstance(context);  
	    CookieManager cookieManager = CookieManager.getInstance();  
	    cookieManager.removeAllCookie();  
	    CookieSyncManager.getInstance().sync();  
	}  

	public void createCommonDialog(String tips, String msg, int ResourceId) {
		// Stored in a field so the delayed confirm wiring and ClearTask can reach the same dialog.
		commonDialog = new MCCommonDialog(tips, msg, ResourceId);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		commonDialog.show(ft, "设置");

	}
	
	public String getResStr(int resId) {
		return this.getString(resId);
	}

	public void createUpgradeDialog(String msg, int ResourceId,
			MCUpgradeType type, Handler handler) {
		// Replaces any earlier upgrade dialog in the field; the delayed runnable reads the field,
		// so it wires whichever dialog is current when it runs.
		upgradeDialog = new MCCommonDialog("更新", "升级", msg, ResourceId, type,
				handler);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		upgradeDialog.show(ft, "update");

		// Same 200 ms delay as the clear dialog so the fragment is shown before its buttons are
		// wired. The commit button calls update with the type the dialog was created with.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				upgradeDialog.setCommitText("升级");
				upgradeDialog.setCommitListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (upgradeDialog.getListener() != null) {
							upgradeDialog
									.getListener()
									.update(upgradeDialog.getType());
						}
					}
				});
				upgradeDialog.setCancelListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (upgradeDialog.getListener() != null) {
							// For a mandatory upgrade with a handler, cancel posts message 0 to
							// that handler instead of closing the dialog.
							if (upgradeDialog.getType() == MCUpgradeType.MC_UPGRADE_TYPE_MUST_UPGRADE) {
								if (upgradeDialog.getHandler() != null) {
									upgradeDialog.getHandler().sendEmptyMessage(
											0);
								} else {
									upgradeDialog.getListener().cancel();
								}
							} else {
								upgradeDialog.getListener().cancel();
							}
						}

					}
				});
			}
		}, 200);
	}
	
	private void dismissDialog() {
		// Does nothing if no upgrade dialog has been created yet.
		if (upgradeDialog != null) {
			upgradeDialog.dismiss();
		}

	}

	@Override
	public void OnSlideChanged(boolean checkState) {
		// Clearing FIRST makes later screens read the saved notification choice.
		Const.FIRST = false;
		MCUserDefaults.getUserDefaults(this, Contants.NOTIFICATION).putBoolean(
				Contants.ALLOW_NOTIFICITATION, checkState);	
		// Reads back the value just saved and resumes or stops JPush to match it; only enabling is
		// logged as an event.
		if(MCUserDefaults.getUserDefaults(this, Contants.NOTIFICATION).getBoolean(Contants.ALLOW_NOTIFICITATION)){
			JPushInterface.resumePush(this);
			 YouMengUtils.onEvent(this,"setting_allow_push");
		}else{
			JPushInterface.stopPush(this);
		}
	}

	/**
	 * Raw AsyncTask. onPreExecute shows a loading dialog, doInBackground deletes both cache
	 * folders and the per-login cache database, then recomputes filesize, and onPostExecute closes
	 * both dialogs and shows the new size.
	 */
	class ClearTask extends AsyncTask {
		/**
		 * Hides the activity's download manager field of the same name inside this class.
		 */
		private DBManager manager;
		private MCCommonDialog waitingDialog;

		ClearTask() {
			 YouMengUtils.onEvent(XLSettingActivity.this,"setting_clear_cache");
		}

		@Override
		protected Integer doInBackground(Object... params) {

			manager = new DBManager();

			FileUtils.delFolder(Contants.APK_PATH);

			FileUtils.delFolder(Contants.IMAGE_PATH);

			// The database name is the current login id followed by "app_db_cache", so only the
			// current login's cache is dropped.
			manager.deleteDataBase(XLSettingActivity.this, Const.LOGINID
					+ "app_db_cache");
		
			try{
				filesize = FileUtils.FormetFileSizeMinToKb(FileUtils.getFileSize(Contants.APK_PATH) + FileUtils.getFileSize(Contants.IMAGE_PATH));
		}catch(Exception e){
			e.printStackTrace();
		}
			// The result is not used; onPostExecute reads filesize instead.
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (waitingDialog != null) {
				waitingDialog.dismiss();
			}
			// commonDialog is the confirm dialog that started this task, closed once cleanup
			// finishes.
			commonDialog.dismiss();
			MCToast.show(XLSettingActivity.this, "清理成功");
			clear_size.setText(filesize);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			waitingDialog = createDialog.createLoadingDialog(
					XLSettingActivity.this, getString(R.string.clear_cache_label));

			super.onPreExecute();
		}
	}
}
