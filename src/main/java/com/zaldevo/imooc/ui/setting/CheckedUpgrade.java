/*
 * Checks for a newer app version and offers it through a dialog. getInstance hands every caller
 * the same object and rebinds its context and handler. checkedUpgrade sends the installed version
 * to MCSettingService with this object as the callback. OnAnalyzeBackBlock then classifies the
 * reply, stores whether an update exists and, if one does, opens the dialog. The dialog's buttons
 * lead to update, which downloads the package, or to cancel, which closes the dialog.
 */
package com.zaldevo.imooc.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.define.MCBaseDefine.MCUpgradeType;
import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.model.MCUpgradeModel;
import com.zaldevo.imooc.logic.save.MCSaveData;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.service_.MCSettingService;
import com.zaldevo.imooc.logic.upgrade.MCDownloadManager;
import com.zaldevo.uikit.dialog.MCCommonDialog;

import java.util.List;

/**
 * 检查更新：问服务器当前版本，与本应用的versionName不同即有更新，服务器标明强制的为强制更新。
 * 有更新时弹出更新框，确定后下载安装包；强制更新的框不能关掉，点取消时给调用方的handler（有的话）发消息0。
 * type为1（用户点的检查）时没有更新也提示
 */
public class CheckedUpgrade implements MCAnalyzeBackBlock, MCCommonDialog.INetworkListener {

	/**
	 * There is only one instance, and every getInstance call overwrites its context and handler,
	 * so the toast, the dialog and the download use whichever caller came last.
	 */
	private static CheckedUpgrade instance;
	private Context context;
	private Handler handler;
	private int type;
	private MCUpgradeModel upgrade;
	private MCCommonDialog dialog;

	public static CheckedUpgrade getInstance(Context context, Handler handler) {
		if (instance == null) {
			instance = new CheckedUpgrade();
		}
		instance.context = context;
		instance.handler = handler;
		return instance;
	}

	public void checkedUpgrade(int type) {
		// The type is kept for the reply: 1 toasts "no update", and any other value stays silent.
		this.type = type;
		try {
			// If the package lookup fails, nothing is sent and no reply ever arrives.
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			new MCSettingService().checkedUpgrade(packInfo.versionName, packInfo.versionCode, type, 2, this,
					context);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void OnAnalyzeBackBlock(MCServiceResult result, List list) {
		if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_SUCCESS) {
			// A success reply must carry at least one model, because only the first one is read.
			upgrade = (MCUpgradeModel) list.get(0);
			try {
				String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				// Any difference counts as an update, not only a higher version: "1.4" installed
				// against "1.3" on the server still gives NEED_UPGRADE, or MUST_UPGRADE when
				// getEnforeUpdate() is 1.
				if (versionName.equals(upgrade.getAppVersion())) {
					upgrade.setType(MCUpgradeType.MC_UPGRADE_TYPE_NO_UPGRADE);
				} else if (upgrade.getEnforeUpdate() == 1) {
					upgrade.setType(MCUpgradeType.MC_UPGRADE_TYPE_MUST_UPGRADE);
				} else {
					upgrade.setType(MCUpgradeType.MC_UPGRADE_TYPE_NEED_UPGRADE);
				}
			} catch (NameNotFoundException e) {
				upgrade.setType(MCUpgradeType.MC_UPGRADE_TYPE_NO_UPGRADE);
			}
			// True for both the must and the need types; an EMPTY reply stores false, and other
			// result codes leave the stored value untouched.
			MCSaveData.saveIsUpdated(upgrade.getType() != MCUpgradeType.MC_UPGRADE_TYPE_NO_UPGRADE, context);
			if (upgrade.getType() == MCUpgradeType.MC_UPGRADE_TYPE_NO_UPGRADE) {
				if (type == 1) {
					Toast.makeText(context, context.getString(R.string.no_update_label), Toast.LENGTH_SHORT).show();
				}
			} else {
				showDialog(upgrade.getType());
			}
		} else if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_EMPTY) {
			MCSaveData.saveIsUpdated(false, context);
		}
	}

	private void showDialog(final MCUpgradeType upgradeType) {
		dialog = new MCCommonDialog("更新", "升级", upgrade.getContent(), R.layout.customdialog_layout, upgradeType,
				handler);
		dialog.setNetworkListener(this);
		dialog.setCommitListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.getListener().update(upgradeType);
			}
		});
		dialog.setCancelListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// For a forced update the cancel button leaves the dialog open and only sends
				// message 0 to the caller's handler, if there is one.
				if (upgradeType == MCUpgradeType.MC_UPGRADE_TYPE_MUST_UPGRADE) {
					if (handler != null) {
						handler.sendEmptyMessage(0);
					}
				} else {
					dialog.getListener().cancel();
				}
			}
		});
		// The context bound last must be an Activity, because its fragment manager hosts the
		// dialog.
		dialog.show(((Activity) context).getFragmentManager(), "update");
	}

	@Override
	public void cancel() {
		// Needs a dialog that showDialog has already made, since the field is null until then.
		dialog.dismiss();
	}

	@Override
	public void backgrounder() {
	}

	/**
	 * 下载安装包，进度在通知栏和进度框中
	 */
	@Override
	public void update(MCUpgradeType upgradeType) {
		dialog.dismiss();
		// The download gets the same handler, which may be null, so that it can report back to the
		// caller.
		MCDownloadManager manager = new MCDownloadManager(context, 1);
		manager.setDownloadUrl(upgrade.getUrl());
		manager.startDownLoad(upgradeType, handler);
	}
}
