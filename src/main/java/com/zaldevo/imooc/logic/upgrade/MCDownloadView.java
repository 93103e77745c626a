/*
 * Shows the progress of a download run by MCDownloadManager, either in a status-bar notification
 * with a progress bar (downType 1) or in an UpgradeDailogView dialog whose SeekBar tracks the byte
 * count. Progress arrives through the ProgressChangeListener callbacks: initView sets the range,
 * onProgressChange advances the bar, and onProgressEnd finishes the job. Cancel, failure and
 * missing-resource events arrive as messages 2, 3 and 4 on the Handler returned by getHandler. A
 * broadcast receiver, registered while the notification is shown, turns a tap on the
 * notification's cancel icon into a download cancel. For a must-upgrade, cancelling and failing
 * also send message 0 to the handler given to showDialog.
 */
package com.zaldevo.imooc.logic.upgrade;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.SeekBar;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.define.MCBaseDefine;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.logic.utils.Const;
import com.zaldevo.imooc.logic.utils.OpenFile;
import com.zaldevo.imooc.ui.showmooc.ShowMoocCommon;
import com.zaldevo.imooc.ui.view.UpgradeDailogView;
import com.zaldevo.uikit.dialog.MCDialog;
import com.zaldevo.uikit.toast.MCToast;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 上传下载显示类
 */
public class MCDownloadView implements MCDownloadFile.ProgressChangeListener, UpgradeDailogView.INetworkListener{

    /**
     * 下载完成监听
     */

    public interface onDownloadListener {
        void onCompleted();
    }
    private onDownloadListener listener;


    /**
     * A single id, so every notify replaces the same notification and cancel removes it.
     */
    private static final int NOTFICATION_ID = 1;
    /**
     * The same action is put on the cancel PendingIntent and in the receiver's filter, so the two
     * must stay equal.
     */
    private static final String CANCEL_UPDATE_ACTION = "cancel_update";
    private NotificationManager manager;
    private MCSectionModel section;
    //记录上次处理的数据
    private int lastCount;
    private Notification notification;
    private int downType; //为1的时候才显示notification
    /**
     * Guards both directions: the receiver is registered at most once, and it is unregistered only
     * after a registration, because unregistering an unknown receiver throws
     * IllegalArgumentException.
     */
    private boolean isRegister;
    private BroadcastReceiver receiver;
    private Context context;
    //下载管理
    private MCDownloadManager downloadManager;
    /**
     * Messages 2, 3 and 4 each remove the notification and dialog, then show a cancelled, failed
     * or missing-resource toast.
     */
    private Handler handler;
    private Dialog dialog;
    private UpgradeDailogView dialogView;
    private SeekBar seekBar;
    /**
     * Starts as no-upgrade and is set by showDialog; only MC_UPGRADE_TYPE_MUST_UPGRADE makes the
     * cancel and failure paths signal mHandler.
     */
    private MCBaseDefine.MCUpgradeType type;
    private Handler mHandler;
    //下载完成提示
    private Handler downHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    MCToast.show(MCDownloadView.this.context,
                            MCDownloadView.this.context.getString(R.string.update_download_over));
                    break;
            }
        }
    };

    /**
     * 初始化方法
     * @param context
     * @param downType 需要下载的类型
     * @param downloadManager 下载管理
     */
    protected MCDownloadView(Context context, int downType,
                             MCDownloadManager downloadManager){
        this.downType = downType;
        lastCount = 0;
        isRegister = false;
        this.downloadManager = downloadManager;
        this.type = MCBaseDefine.MCUpgradeType.MC_UPGRADE_TYPE_NO_UPGRADE;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // TextUtils.isEmpty also covers a null action, so equals is never called on null.
                if(!TextUtils.isEmpty(action) && action.equals(CANCEL_UPDATE_ACTION)){
                    // Shows the dialog again if it was hidden, then cancels the download.
                    if(dialog != null && !dialog.isShowing()){
                        dialog.show();
                    }
                    cancelDownload();
                }
            }
        };
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 2:
                        cancelNotification();
                        cancelDialog();
                        MCToast.show(MCDownloadView.this.context,
                                MCDownloadView.this.context.getString(R.string.update_cancel));
                        break;
                    case 3:
                        cancelNotification();
                        cancelDialog();
                        // Only a forced upgrade tells the caller's handler, using empty message 0.
                        if(type == MCBaseDefine.MCUpgradeType.MC_UPGRADE_TYPE_MUST_UPGRADE
                                && mHandler != null){
                            mHandler.sendEmptyMessage(0);
                        }
                        MCToast.show(MCDownloadView.this.context,
                                MCDownloadView.this.context.getString(R.string.update_failed));
                        break;
                    case 4:
                        cancelNotification();
                        cancelDialog();
                        MCToast.show(MCDownloadView.this.context,"下载资源不存在");
                        break;
                }
            }
        };
        this.context = context;
        manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The dialog view is built in both modes, so the SeekBar exists even when progress goes to
        // the notification.
        dialogView = new UpgradeDailogView(context, null, null);
        dialogView.setNetworkListener(this);
        seekBar = (SeekBar) dialogView.findViewById(R.id.upgrade_progress);
        seekBar.setProgress(0);
        // Mode 1 builds the notification now but does not post it until showNotification is
        // called.
        if(this.downType == 1){
            createNotification();
        }else{
            dialogView.setTitle("提示");
            dialogView.setContent("正在下载文件");
        }
    }
    @Override
    public void backgrounder() {
        dismissDialog();
    }

    @Override
    public void cancel() {
        // Cancels first, then hides the dialog.
        cancelDownload();
        backgrounder();
    }

    /**
     * 取消dialog
     */
    private void cancelDialog(){
        if(seekBar != null){
            seekBar.setProgress(0);
        }
        dismissDialog();
    }

    /**
     * 取消下载
     */
    private void cancelDownload(){
        if(type == MCBaseDefine.MCUpgradeType.MC_UPGRADE_TYPE_MUST_UPGRADE
                && mHandler != null){
            mHandler.sendEmptyMessage(0);
        }
        downloadManager.cancelDownLoad();
    }

    /**
     * 取消通知栏的显示
     */
    private void cancelNotification(){
        // Resets lastCount so throttling restarts from zero, drops the receiver, and nulls the
        // notification so showNotification builds a new one.
        if(manager != null){
            manager.cancel(NOTFICATION_ID);
            lastCount = 0;
            unRegister();
            notification = null;
        }
    }


    private void createNotification() {
        notification = new Notification();
        notification.icon = R.drawable.icon;
        notification.tickerText = context.getResources().getString(R.string.app_name);
        notification.flags = Notification.FLAG_NO_CLEAR;
        // The custom layout carries the percent text, progress bar, time and cancel icon that
        // later updates fill in.
        notification.contentView = new RemoteViews(context.getPackageName(), R.layout.app_download_notification_view);

        Intent intentCancel = new Intent();
        intentCancel.setAction(CANCEL_UPDATE_ACTION);
        PendingIntent pcancelIntent = PendingIntent.getBroadcast(context, 0, intentCancel, 0);

        Intent intent = new Intent();

        // A tap on the notification body broadcasts an intent with no action, which the cancel
        // receiver does not act on.
        notification.contentIntent = PendingIntent.getBroadcast(context,
                0, intent, 0);
        //将pcancelIntent设置给取消图标
        notification.contentView.setOnClickPendingIntent(R.id.cancel_update, pcancelIntent);
    }

    protected void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public Handler getHandler(){
        return this.handler;
    }

    @Override
    public void initView(int countSize) {
        if (seekBar != null) {
            seekBar.setMax(countSize);
        }
    }

    @Override
    public void onProgressChange(int countSize, int currentCount, String filePath) {
            // Equal counts are treated as finished: the dialog resets and hides, and in mode 1 the
            // notification is removed.
            if (countSize != currentCount) {
                updateNotificationProgressBar(countSize, currentCount);
            } else {
                cancelDialog();
                if (downType == 1) {
                    cancelNotification();
                }
                try {
                    if (downType == 1) {
                    }
                } catch (Exception e) {

                }
            }

    }

    private String percent(double current, double total) {
        // For example, current = 512 and total = 2048 give 0.25, formatted as "25.00%" with at least two
        // fraction digits.
        double ratio = current / total;
        // The percent instance multiplies by 100 and uses the default locale's symbols.
        NumberFormat nf = NumberFormat.getPercentInstance();
        nf.setMinimumFractionDigits(2);
        return nf.format(ratio);
    }

    /**
     * 显示对话框
     */
    protected void showDialog(MCBaseDefine.MCUpgradeType type, Handler handler) {
        // The handler and type are stored before anything is shown, because the cancel and failure
        // paths read them later.
        this.mHandler = handler;
        this.type = type;
        int styleNum = R.style.NetworkDialogStyle;
        // The dialog is created once and shown again on later calls. For a type other than
        // need-upgrade or must-upgrade, it stays null and nothing is shown.
        if(dialog == null){
            if(type == MCBaseDefine.MCUpgradeType.MC_UPGRADE_TYPE_NEED_UPGRADE){
                dialog = MCDialog.show(dialogView, styleNum, context);
            }else if(type == MCBaseDefine.MCUpgradeType.MC_UPGRADE_TYPE_MUST_UPGRADE){
                // The must-upgrade dialog passes an extra false to MCDialog.show.
                dialog = MCDialog.show(dialogView, styleNum, context, false);
            }

        }else{
            if(!dialog.isShowing()){
                dialog.show();
            }
        }

    }

    /**
     * 显示通知栏
     */
    protected void showNotification() {
        // cancelNotification nulls the notification, so it is rebuilt before posting.
        if (notification == null) {
            createNotification();
        }
        if (manager != null) {
            manager.notify(NOTFICATION_ID, notification);
        }
        if (!isRegister) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(CANCEL_UPDATE_ACTION);
            context.registerReceiver(receiver, intentFilter);
            isRegister = true;
        }
    }

    private void unRegister() {
        if (isRegister && context != null) {
            context.unregisterReceiver(receiver);
            isRegister = false;
        }
    }

    private void updateNotificationProgressBar(int countSize, int currentCount) {
        //控制频繁的更新UI
        if ((currentCount - lastCount) * 100L / countSize >= 1) {
            if(seekBar != null){
                seekBar.setProgress(currentCount);
            }
            if (downType == 1) {
                String percent = percent(currentCount, countSize);
                // If the formatted text lacks a percent sign, the notification shows "0%" instead.
                if (percent.contains("%")) {
                    notification.contentView.setTextViewText(R.id.content_view_text1, percent);
                } else {
                    notification.contentView.setTextViewText(R.id.content_view_text1, "0%");
                }
                notification.contentView.setProgressBar(R.id.content_view_progress, countSize,
                        currentCount, false);

                // The notification's time is shown as HH:mm in the Chinese locale.
                notification.contentView.setTextViewText(R.id.notif_time,
                        new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(System.currentTimeMillis())));
                manager.notify(NOTFICATION_ID, notification);
                lastCount = currentCount;
            }
        }
    }

    @Override
    public void onProgressEnd(String filePath) {
        Log.e("Tag","下载完成");

        // Without a listener, completion is announced by broadcasting the "downloadCompleted"
        // action instead.
        if (listener == null){
            Intent intent = new Intent();
            intent.setAction("downloadCompleted");
            context.sendBroadcast(intent);
        }else {
            listener.onCompleted();
        }

        // The UI is torn down before the install or open step. That step can start another screen.
        cancelDialog();
        if (downType == 1) {
            cancelNotification();
        }
        // A failure of the install or open step, or of saving the record, is not run again.
        try {
            downHandler.sendEmptyMessage(0);
            if (downType == 1) {
                // Mode 1 means an update, so the downloaded file is handed to the manager to
                // install.
                downloadManager.installApk(filePath);
            } else {
                //不是1就是打开文件，1就是更新
                OpenFile.openFile(new File(filePath), context.getApplicationContext());
                // 当文件下载完成之后,当作是学过了.然后保存下弹框信息到学习记录中
                saveLearnRecord(filePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves a record only when setSection supplied a section and Const.IS_DZS is false.
     */
    private void saveLearnRecord(String filePath) {
        if (section != null) {
            section.getSharedUrl();
            if (!Const.IS_DZS) {
                ShowMoocCommon.saveClickRecord(section,context);
            }
        }

    }

    /**
     * Must be called before the download ends for saveLearnRecord to store anything.
     */
    public void setSection(MCSectionModel section) {
        this.section = section;
    }

    public onDownloadListener getListener() {
        return listener;
    }

    /**
     * A non-null listener replaces the "downloadCompleted" broadcast in onProgressEnd.
     */
    public void setListener(onDownloadListener listener) {
        this.listener = listener;
    }
}
