/*
 * Builds a Dialog with the given theme style and no title, uses the view as its content, shows it
 * and returns it for the caller to dismiss. The three-argument form is cancelable.
 */
package com.zaldevo.uikit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * Shows a view in a dialog of the given style.
 */
public class MCDialog {

	public static Dialog show(View view, int style, Context context) {
		return show(view, style, context, true);
	}

	public static Dialog show(View view, int style, Context context, boolean cancelable) {
		Dialog dialog = new Dialog(context, style);
		// The window feature has to be requested before setContentView, so these two calls can't
		// be swapped.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}
}
