package com.zaldevo.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.uikit.dialog.MCCommonDialog;

import java.util.List;

/**
 * Makes and shows the common dialogs: waiting, a message with OK, a choice from a list.
 */
public class MCCreateDialog {

	private static MCCreateDialog instance;

	/**
	 * Made on first call, without synchronization; the class holds no state.
	 */
	public static MCCreateDialog getInstance() {
		if (instance == null) {
			instance = new MCCreateDialog();
		}
		return instance;
	}

	public static FragmentTransaction getFragmentTransaction(Activity activity) {
		return activity.getFragmentManager().beginTransaction();
	}

	/** Shows a waiting dialog with the message; the caller dismisses it. */
	public MCCommonDialog createLoadingDialog(Context context, String msg) {
		// No title.
		MCCommonDialog dialog = new MCCommonDialog(null, msg, R.layout.loading_dialog);
		// context must be an Activity; any other Context fails the cast.
		dialog.show(getFragmentTransaction((Activity) context), "loading");
		return dialog;
	}

	/** Shows the message with an OK button that closes it. */
	public void createOkDialog(Context context, String msg) {
		// Same Activity rule as the loading dialog.
		new MCCommonDialog(context.getString(R.string.alert_title_label), msg, R.layout.ok_dialog)
				.show(getFragmentTransaction((Activity) context), "ok");
	}

	/** Shows the items under the title; a tap closes the dialog and hands the item on. */
	public void createSelectDialog(Context context, String title, List<String> items,
			final AdapterView.OnItemClickListener listener) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.listview_dialog);
		((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
		ListView listView = (ListView) dialog.findViewById(R.id.listview);
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.listview_dialog_textview_items,
				R.id.onlytextview, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissed first, so the dialog is closed even if the listener throws.
				dialog.dismiss();
				listener.onItemClick(parent, view, position, id);
			}
		});
		dialog.show();
	}
}
