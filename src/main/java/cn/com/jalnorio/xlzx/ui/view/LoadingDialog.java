package cn.com.jalnorio.xlzx.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * A waiting dialog showing the given layout, without a title or a frame of its own.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int layoutResId) {
        super(context);
        // The title feature must be dropped before setContentView, because Android refuses it once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResId);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
}
