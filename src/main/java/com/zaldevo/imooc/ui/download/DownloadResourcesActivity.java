/*
 * Shows a resource section and either downloads its file or opens the copy already stored. The
 * section comes in as the "section" extra; its shared address gives both the download source and
 * the local file name. onResume sets the button to download or open based on whether that file
 * exists, and a click either opens it or starts a download.
 */
package com.zaldevo.imooc.ui.download;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.define.MCBaseDefine.MCUpgradeType;
import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.logic.upgrade.MCDownloadManager;
import com.zaldevo.imooc.logic.utils.OpenFile;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.view.BaseTitleView;
import com.zaldevo.uikit.toast.MCToast;

import java.io.File;

/**
 * 资料类型的小节：下载小节的资料，已下载的直接打开
 */
public class DownloadResourcesActivity extends MCBaseActivity implements View.OnClickListener {

	private MCSectionModel section;
	private Button downloadStart;
	private MCDownloadManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_resource_layout);
		// Required: a missing "section" extra fails at the next line.
		section = (MCSectionModel) getIntent().getSerializableExtra("section");
		BaseTitleView titleView = (BaseTitleView) findViewById(R.id.title);
		titleView.setTitle(section.getName());
		String url = section.getSharedUrl();
		((TextView) findViewById(R.id.name)).setText(TextUtils.isEmpty(url) ? "" : url.substring(url.lastIndexOf("/") + 1));
		downloadStart = (Button) findViewById(R.id.downloadStart);
		downloadStart.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so a file that finished downloading while the screen was away
		// makes the button read open.
		downloadStart.setText(getLocalFile() == null ? "下载" : "打开");
	}

	@Override
	public void onClick(View v) {
		String url = section.getSharedUrl();
		// The literal text "null" is treated like a missing address.
		if (TextUtils.isEmpty(url) || "null".equals(url)) {
			MCToast.show(this, "暂无下载地址");
			return;
		}
		File file = getLocalFile();
		if (file != null) {
			OpenFile.openFile(file, this);
		} else {
			// One manager is made on the first download click and reused by later ones.
			if (manager == null) {
				manager = new MCDownloadManager(this, 0);
			}
			manager.setDownloadUrl(url, section);
			manager.startDownLoad(MCUpgradeType.MC_UPGRADE_TYPE_NEED_UPGRADE, new Handler());
		}
	}

	/**
	 * A downloaded resource lies in Contants.APK_PATH under the last part of its address, as the
	 * course screen looks for documents.
	 */
	private File getLocalFile() {
		String url = section.getSharedUrl();
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		// Only a regular file counts; a folder with the same name gives null, as if not
		// downloaded.
		File file = new File(Contants.APK_PATH + File.separator + url.substring(url.lastIndexOf("/") + 1));
		return file.isFile() ? file : null;
	}
}
