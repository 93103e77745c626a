package com.zaldevo.imooc.ui.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A waiting dialog with a progress bar and a message, such as while the update check runs. The
 * style is ProgressDialog's: STYLE_HORIZONTAL gives a bar, otherwise a spinner.
 */
public class UpdateProgressDialog extends Dialog {

	public UpdateProgressDialog(Context context, String message, int style) {
		super(context);
		// Window features must be requested before setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A touch outside does not close it; the back key still can, as a Dialog is cancelable by
		// default.
		setCanceledOnTouchOutside(false);
		// 16 dp in px: at density 2 this is 32 px.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		ProgressBar progressBar = new ProgressBar(context, null, style == ProgressDialog.STYLE_HORIZONTAL
				? android.R.attr.progressBarStyleHorizontal : android.R.attr.progressBarStyle);
		// No progress amount is ever set, so the bar only moves.
		progressBar.setIndeterminate(true);
		layout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView text = new TextView(context);
		text.setText(message);
		layout.addView(text);
		setContentView(layout);
	}
}
