package com.zaldevo.uikit.toast;

import android.content.Context;
import android.widget.Toast;

import com.zaldevo.imooc.ui.mymooc.MoocApplication;

/**
 * Short toasts. toastSuccess is for code that holds no Context, so it shows through the
 * application.
 */
public class MCToast {

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows through the application's context, so the caller needs no activity.
	 */
	public static void toastSuccess(String text) {
		show(MoocApplication.getInstance(), text);
	}
}
