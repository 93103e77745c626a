package com.zaldevo.imooc.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

/**
 * A message dialog from the given layout, shown as soon as it is made: title, text, a submit and a
 * cancel button (with a line between them). Submit calls exit, cancel calls cancel, and going back
 * out of the dialog calls runback; each closes it.
 */
public class ExitDailogView extends FrameLayout {

	public interface IExitListener {
		void exit();

		void cancel();

		void runback();
	}

	private final Dialog dialog;
	private IExitListener listener;

	public ExitDailogView(Context context, int layoutId) {
		super(context);
		LayoutInflater.from(context).inflate(layoutId, this, true);
		// The layout must hold commit, cancel, dialog_title, dialog_content and middle_title ids
		// used below, or these lookups fail.
		findViewById(R.id.commit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing first: dismiss does not fire the cancel listener, so exit never also
				// leads to runback.
				dialog.dismiss();
				if (listener != null) {
					listener.exit();
				}
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.cancel();
				}
			}
		});
		// Made after the buttons are wired; their listeners read the field only once tapped, by
		// which time it is set.
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(this);
		// Fires on back or on a touch outside, and never on the two buttons, which use dismiss.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				if (listener != null) {
					listener.runback();
				}
			}
		});
		// The dialog is already showing when the constructor returns, so the setters and listener
		// are applied to a visible dialog. Taps before setIExitListener only close it.
		dialog.show();
	}

	public void setIExitListener(IExitListener listener) {
		this.listener = listener;
	}

	public void setTitle(String title) {
		((TextView) findViewById(R.id.dialog_title)).setText(title);
	}

	public void setContent(String content) {
		((TextView) findViewById(R.id.dialog_content)).setText(content);
	}

	public void setSubmmitButtonName(String name) {
		((TextView) findViewById(R.id.commit)).setText(name);
	}

	public void showCancelButton(boolean show) {
		findViewById(R.id.cancel).setVisibility(show ? VISIBLE : GONE);
	}

	public void showDivieLine(boolean show) {
		findViewById(R.id.middle_line).setVisibility(show ? VISIBLE : GONE);
	}
}
