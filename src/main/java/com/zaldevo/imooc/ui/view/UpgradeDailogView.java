/*
 * Inflates the upgrade dialog layout into itself, fills its title and text, and passes taps on its
 * background and cancel buttons to the INetworkListener. Taps made before a listener is set do
 * nothing.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

/**
 * The content of a download's progress dialog: title, text, the progress bar (upgrade_progress)
 * and two buttons, "in the background" and "cancel", handed to the listener.
 */
public class UpgradeDailogView extends LinearLayout {

	public interface INetworkListener {
		void backgrounder();

		void cancel();
	}

	private INetworkListener listener;

	public UpgradeDailogView(Context context, String title, String content) {
		super(context);
		// Inflation has to come first, because setTitle and setContent look up views in the
		// inflated layout.
		LayoutInflater.from(context).inflate(R.layout.upgrade_dialog_layout, this, true);
		setTitle(title);
		setContent(content);
		findViewById(R.id.update_backgrounder).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.backgrounder();
				}
			}
		});
		findViewById(R.id.update_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.cancel();
				}
			}
		});
	}

	public void setNetworkListener(INetworkListener listener) {
		this.listener = listener;
	}

	/**
	 * The text view is found again on each call, so the title can be changed at any time while the
	 * dialog shows.
	 */
	public void setTitle(String title) {
		((TextView) findViewById(R.id.dialog_title)).setText(title);
	}

	public void setContent(String content) {
		((TextView) findViewById(R.id.dialog_content)).setText(content);
	}
}
