/*
 * A settings screen that shows the combined size of the APK and image cache folders, refreshes
 * that size every ten seconds and clears both folders on a background task after the user
 * confirms. It also stores the Wi-Fi-only download switch, lets the user pick a download folder
 * when two SD cards are found, runs an upgrade check, and logs the user in or out. The shared uid
 * field decides whether the bottom row acts as login or logout; it is set in initData and the two
 * refresh methods and read by the logout click handler. A broadcast receiver registered in
 * onCreate and a self-rescheduling handler both run until onDestroy removes them.
 */
package com.zaldevo.imooc.ui.other_module_ui;

import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.dialog.MCCreateDialog;
import com.zaldevo.base.download.MCDownloadHelper;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.storage.MCUserDefaults;
import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.db.DBCommon;
import com.zaldevo.imooc.logic.manager.MCManager;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.proxy.MCLoginProxy;
import com.zaldevo.imooc.logic.save.MCSaveData;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.service_.MCUserService;
import com.zaldevo.imooc.logic.service_.MCUserServiceInterface;
import com.zaldevo.imooc.logic.utils.Const;
import com.zaldevo.imooc.logic.utils.FileUtils;
import com.zaldevo.imooc.logic.utils.Utils;
import com.zaldevo.imooc.ui.ActivityManager;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.download.DownloadCommon;
import com.zaldevo.imooc.ui.setting.CheckedUpgrade;
import com.zaldevo.imooc.ui.view.BaseTitleView;
import com.zaldevo.imooc.ui.view.MCCommonAlertDialog;
import com.zaldevo.imooc.ui.view.SdCardFolderDailogView;
import com.zaldevo.imooc.ui.view.SlideSwitch;
import com.zaldevo.uikit.dialog.MCCommonDialog;
import com.zaldevo.uikit.toast.MCToast;

import java.util.List;

public class DZSOtherSettingActivity extends MCBaseActivity implements MCAnalyzeBackBlock, SlideSwitch.OnChangedListener {

    private RelativeLayout clear, update, sdcard;
    private BaseTitleView titleView;
    private TextView clear_size;
    private TextView tv_logout;
    /**
     * The "XKZX" preferences and their editor exist here only so the logout click can wipe that
     * whole file.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private TextView tvUpgrade;
    private MCCreateDialog createDialog = new MCCreateDialog();

    /**
     * Used only to post the delayed dialog setup in the clear click; the periodic size refresh
     * uses the separate handler field.
     */
    private Handler mHandler = new Handler();
    private View logout_view;
    private SlideSwitch switch_view;
    private String filesize = "0B";
    /**
     * Stays DEFAULT_UID when no saved user id can be read, and that value is what marks the screen
     * as logged out.
     */
    private String uid = Contants.DEFAULT_UID;
    private MCUserServiceInterface userService = new MCUserService();
    private MCCommonAlertDialog mCommonDialog;
    private MCCommonDialog commonDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_setting_layout);
        initView();
        initData();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Contants.USER_LOGIN_ACTION);
        filter.addAction(Contants.USER_LOGOUT_ACTION);
        filter.addAction(Contants.SDCARD_STATUS_CHANGED);
        filter.addAction(Contants.USER_UPDATE_HANDIMG_ACTION);
        filter.addAction(Contants.NICKNAME);
        registerReceiver(receiver, filter);

        // Starts the ten-second refresh loop; the first message fires ten seconds after creation
        // because initData has already shown a current size.
        handler.sendEmptyMessageDelayed(0, 10000);
    }

    /**
     * 每10秒刷新一次缓存大小
     */
    private Handler handler = new Handler() {
        // Each message recomputes the size, updates the label and queues the next message with
        // what=0, so the loop only stops when onDestroy removes pending what=0 messages.
        public void handleMessage(Message msg) {
            try {
                filesize = FileUtils.FormetFileSizeMinToKb(FileUtils.getFileSize(Contants.APK_PATH) + FileUtils.getFileSize(Contants.IMAGE_PATH));
                clear_size.setText(filesize);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sendEmptyMessageDelayed(0, 10000);
            super.handleMessage(msg);
        }
    };

    /**
     * 初始化数据
     */
    private void initData() {

        // Shows the initial "0B" first, so the label still has a value if the size calculation
        // below throws.
        clear_size.setText(filesize);
        try {
            filesize = FileUtils.FormetFileSizeMinToKb(FileUtils.getFileSize(Contants.APK_PATH) + FileUtils.getFileSize(Contants.IMAGE_PATH));
            clear_size.setText(filesize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A failed lookup is swallowed and uid keeps its default, which sends the screen down
            // the logged-out branch below.
            uid = MCSaveData.getUserInfo(Contants.UID, this).toString();
        } catch (Exception e) {
        }
        if (uid.equals(Contants.DEFAULT_UID)) {
            refreshAfterLogout();
        } else {
            refreshAfterLogin();
        }
        int visibility;
        // The upgrade marker is visible only when the saved update flag is set; INVISIBLE keeps
        // its layout space.
        if (MCSaveData.getIsUpdated(this)) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.INVISIBLE;
        }
        tvUpgrade.setVisibility(visibility);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        sp = getSharedPreferences("XKZX", MODE_PRIVATE);
        editor = sp.edit();
        titleView = (BaseTitleView) findViewById(R.id.title);
        titleView.setTitle("设置");
        clear_size = (TextView) findViewById(R.id.clear_size);
        clear = (RelativeLayout) findViewById(R.id.clear);
        tv_logout = (TextView) findViewById(R.id.logout_label);
        tvUpgrade = (TextView) findViewById(R.id.upgrade_tv);
        logout_view = findViewById(R.id.logout);
        update = (RelativeLayout) findViewById(R.id.update);
        switch_view = (SlideSwitch) findViewById(R.id.wifi_switch);
        // The switch starts at the stored NETWORK_SETTING value, the same key OnChanged writes, so
        // its position survives reopening the screen.
        switch_view.setNowChoose(MCUserDefaults.getUserDefaults(this, Contants.NETWORK).getBoolean(Contants.NETWORK_SETTING));
        switch_view.SetOnChangedListener(this);

        sdcard = (RelativeLayout) findViewById(R.id.sdcard);
        // The folder picker row and its line4 divider are shown or hidden together, only when
        // FileUtils reports two SD cards.
        if (FileUtils.isTwoSdcard(this)) {
            sdcard.setVisibility(View.VISIBLE);
            findViewById(R.id.line4).setVisibility(View.VISIBLE);
        } else {
            sdcard.setVisibility(View.GONE);
            findViewById(R.id.line4).setVisibility(View.GONE);
        }
        initOnClickListener();
    }

    /**
     * 初始化点击监听器
     */
    private void initOnClickListener() {
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // createCommonDialog replaces the commonDialog field, and the runnable below
                // configures whatever instance that field holds 200 ms later.
                createCommonDialog(getResStr(R.string.download_network_title), getResStr(R.string.clear_dialog_msg), R.layout.customdialog_layout);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        commonDialog.setCommitListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The argument 1 is ignored because ClearTask's work takes no
                                // parameters.
                                new ClearTask().execute(1);
                            }
                        });
                        commonDialog.setCommitText("确定");
                    }
                }, 200);

            }
        });

        update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Utils.isFastDoubleClick suppresses rapid repeat taps so one tap starts only one
                // upgrade check.
                if (!Utils.isFastDoubleClick()) {
                    // 检查更新
                    CheckedUpgrade.getInstance(DZSOtherSettingActivity.this, null).checkedUpgrade(1);
                }
            }
        });

        logout_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Local credentials are cleared before the branch, so cookies, auto-login, the
                // XKZX preferences and the stored password are removed even when nobody is logged
                // in.
                removeCookie(getApplicationContext());
                Const.AUTOLOGIN = false;
                editor.clear();
                editor.commit();
                Const.PASSWORD = "";
                // The current user id is saved as the login id before clearUser wipes the user
                // info below.
                String userId = MCSaveData.getUserInfo(Contants.UID, DZSOtherSettingActivity.this).toString();
                MCSaveData.saveUserLoginId(userId, DZSOtherSettingActivity.this);

                // Only a real logged-in uid triggers the server logout and the local data wipe;
                // otherwise the tap simply opens login.
                if (!TextUtils.isEmpty(uid) && !uid.equals(Contants.DEFAULT_UID)) {
                    userService.loginOut(DZSOtherSettingActivity.this);
                    MCSaveData.clearUser(DZSOtherSettingActivity.this);
                    refreshAfterLogin();

                    ContentResolver resolver = getContentResolver();
                    // Deletes every row of the message and user content providers, since null
                    // selection and arguments match all rows.
                    resolver.delete(DBCommon.MsgColumns.CONTENT_URI_MSG, null, null);
                    resolver.delete(DBCommon.UserColumns.CONTENT_URI_USER, null, null);
                    MCUserDefaults.getUserDefaults(DZSOtherSettingActivity.this, Contants.FIRST_ENTER);
                    MCUserDefaults.clearData(DZSOtherSettingActivity.this);
                    if (MCManager.mUnReadMsgNum != null)
                        MCManager.mUnReadMsgNum.clear();

                    // Broadcasts the logout to other receivers, then this screen and every
                    // activity tracked by ActivityManager are closed before the login flow opens.
                    sendBroadcast(new Intent(Contants.USER_LOGOUT_ACTION));
                    finish();
                    ActivityManager.getInstance().killAll();
                    goLogin();
                } else {
                    goLogin();
                }
            }
        });

        sdcard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final SdCardFolderDailogView view = new SdCardFolderDailogView(DZSOtherSettingActivity.this);
                final MCCommonAlertDialog dialog = new MCCommonAlertDialog(DZSOtherSettingActivity.this);
                // Both listener callbacks dismiss the dialog; only save passes the chosen path on
                // to DownloadCommon.
                view.setIExitListener(new SdCardFolderDailogView.IExitListener() {

                    @Override
                    public void save(String savepath) {

                        dialog.dismiss();
                        DownloadCommon.operateAfterSavePathChanged(savepath, DZSOtherSettingActivity.this);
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

    /**
     * 跳转到登录页面
     */
    private void goLogin() {
        // This activity is passed as the MCAnalyzeBackBlock, so login results come back to
        // OnAnalyzeBackBlock.
        MCLoginProxy.loginInstance().login(DZSOtherSettingActivity.this, this);
    }

    @Override
    public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
        // Success needs no action; an EMPTY result shows its description in a long toast.
        if (result.getResultCode() != MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
            if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY) {
                Toast.makeText(this, result.getResultDesc(), Toast.LENGTH_LONG).show();
            } else {
                result.isExposedToUser();
            }
        }
    }

    @Override
    public void OnChanged(boolean CheckState) {
        // The choice is always persisted, and it is also applied at once when the download service
        // is already running; otherwise only the stored value changes.
        MCUserDefaults.getUserDefaults(this, Contants.NETWORK).putBoolean(Contants.NETWORK_SETTING, CheckState);
        if (MCDownloadHelper.mService != null) {
            MCDownloadHelper.mService.setAllowsCellularAccess(CheckState);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Login and logout actions switch the label text; the other registered actions cause
            // no change here.
            if (intent.getAction().equals(Contants.USER_LOGIN_ACTION)) {
                refreshAfterLogin();
            } else if (intent.getAction().equals(Contants.USER_LOGOUT_ACTION)) {
                refreshAfterLogout();
            } else if (intent.getAction().equals(Contants.USER_UPDATE_HANDIMG_ACTION)) {
            } else if (intent.getAction().equals(Contants.NICKNAME)) {
            }
        }
    };

    @Override
    public void onDestroy() {
        // The receiver is registered in onCreate, so it has to be unregistered here, and the
        // refresh loop has to be stopped so it does not keep touching the views of a destroyed
        // activity.
        unregisterReceiver(receiver);
        handler.removeMessages(0);
        super.onDestroy();
    }

    /**
     * 登录后刷新
     */
    private void refreshAfterLogin() {
        // If the saved uid cannot be read, it falls back to DEFAULT_UID so that a later logout tap
        // takes the not-logged-in branch.
        try {
            uid = MCSaveData.getUserInfo(Contants.UID, this).toString();
        } catch (Exception e) {
            uid = Contants.DEFAULT_UID;
        }
        // When logged in, the row is labelled logout; refreshAfterLogout labels it login.
        tv_logout.setText(getResources().getText(R.string.logout_label));
    }

    /**
     * 未登录刷新
     */
    private void refreshAfterLogout() {
        try {
            // Unlike refreshAfterLogin, a failed lookup here leaves uid at its previous value.
            uid = MCSaveData.getUserInfo(Contants.UID, this).toString();
        } catch (Exception e) {
        }
        tv_logout.setText(getResources().getText(R.string.login_label));
    }

    //清空缓存
    class ClearTask extends AsyncTask {

        private MCCommonDialog waitingDialog;

        /**
         * Deletes both cache folders and then measures them again, so filesize reflects whatever
         * the deletion left behind; the method always returns null.
         */
        protected Integer doInBackground() {
            FileUtils.delFolder(Contants.APK_PATH);
            FileUtils.delFolder(Contants.IMAGE_PATH);
            try {
                filesize = FileUtils.FormetFileSizeMinToKb(FileUtils.getFileSize(Contants.APK_PATH) + FileUtils.getFileSize(Contants.IMAGE_PATH));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The overridden varargs method only delegates, because the raw AsyncTask calls
            // doInBackground(Object...) and not the no-argument method.
            return doInBackground();
        }

        /**
         * Runs on the UI thread, closes the loading dialog and the confirm dialog, and shows the
         * size that the background step calculated.
         */
        protected void onPostExecute(Integer result) {
            if (waitingDialog != null) {
                waitingDialog.dismiss();
            }
            commonDialog.dismiss();
            MCToast.show(DZSOtherSettingActivity.this, "清理成功");
            clear_size.setText(filesize);
            super.onPostExecute(result);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The null from doInBackground casts to Integer without error, and the call then
            // selects the Integer overload above.
            onPostExecute((Integer) result);
        }

        @Override
        protected void onPreExecute() {
            // The loading dialog is created before the background work starts, so it is visible
            // for the whole deletion.
            waitingDialog = createDialog.createLoadingDialog(DZSOtherSettingActivity.this, getString(R.string.clear_cache_label));
            super.onPreExecute();
        }
    }

    public String getResStr(int resId) {
        return this.getString(resId);
    }

    public void createCommonDialog(String title, String info, int layoutId) {
        // Each call builds a new dialog and replaces the field that the clear flow and ClearTask
        // later read.
        commonDialog = new MCCommonDialog(title, info, layoutId);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The fragment is shown under the tag "设置".
        commonDialog.show(ft, "设置");
    }

    /**
     * 清除WebView的Cookie信息
     */
    private void removeCookie(Context context) {
        // createInstance has to run before CookieSyncManager.getInstance, which throws if no
        // instance exists yet.
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
        // The sync writes the cleared cookie store out so the removal is not only in memory.
        CookieSyncManager.getInstance().sync();
    }
}
