/*
 * Builds a single-choice list of storages from the app's external files folders, with one label
 * per folder found and its free space, and keeps each folder's storage root in roots at the same
 * index as its label. The first storage starts checked. Save reads the checked position and passes
 * that root to the listener set by setIExitListener; cancel passes nothing.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.zaldevo.mooc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The choice of the storage that downloads go to: the phone's storage and each SD card, with its
 * free space. Save hands the chosen storage's root folder to the listener, cancel just cancels.
 */
public class SdCardFolderDailogView extends LinearLayout {

	public interface IExitListener {
		void save(String path);

		void cancel();
	}

	/**
	 * Indexed like the adapter's labels, because both lists are appended in the same loop pass;
	 * save relies on this to turn a checked position into a path.
	 */
	private final List<String> roots = new ArrayList<String>();
	private final ListView listView;
	private IExitListener listener;

	public SdCardFolderDailogView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.sdcard_dialog_layout, this, true);
		List<String> labels = new ArrayList<String>();
		for (File dir : context.getExternalFilesDirs(null)) {
			// getExternalFilesDirs gives null for a storage that is not available; such an entry
			// adds neither a label nor a root, so the two lists stay aligned.
			if (dir == null) {
				continue;
			}
			// An app's folder on a storage is <root>/Android/data/<package>/files.
			String path = dir.getAbsolutePath();
			// The cut is at the first "/Android/", so /storage/emulated/0/Android/data/p/files
			// gives /storage/emulated/0. A path without that part is kept whole.
			String root = path.contains("/Android/") ? path.substring(0, path.indexOf("/Android/")) : path;
			long free = new StatFs(dir.getAbsolutePath()).getAvailableBytes();
			// roots is checked before this pass adds to it, so the first folder kept gets the
			// phone label and every later one the SD card label.
			labels.add(context.getString(roots.isEmpty() ? R.string.setting_phone_label : R.string.setting_sdcard_label)
					+ "  " + context.getString(R.string.sdcard_size_label, Formatter.formatFileSize(context, free)));
			roots.add(root);
		}
		listView = (ListView) findViewById(R.id.listview);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, labels));
		// Checking position 0 up front means save has a choice whenever at least one folder was
		// found.
		listView.setItemChecked(0, true);
		findViewById(R.id.bt_save).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int checked = listView.getCheckedItemPosition();
				// getCheckedItemPosition gives -1 when nothing is checked, as with an empty list,
				// so save then does nothing.
				if (listener != null && checked >= 0) {
					listener.save(roots.get(checked));
				}
			}
		});
		findViewById(R.id.bt_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.cancel();
				}
			}
		});
	}

	public void setIExitListener(IExitListener listener) {
		this.listener = listener;
	}
}
