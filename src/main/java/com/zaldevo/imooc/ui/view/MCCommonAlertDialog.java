package com.zaldevo.imooc.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * A plain dialog, without a title, around the view that the caller sets as its content.
 */
public class MCCommonAlertDialog extends Dialog {

	public MCCommonAlertDialog(Context context) {
		super(context);
		// A window feature must be requested before any content is set, so it is done here first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
