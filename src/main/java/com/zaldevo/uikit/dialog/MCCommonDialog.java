/*
 * A DialogFragment whose view comes from a caller-given layout in onCreateView. Title, content and
 * commit text are kept in fields and written into dialog_title, dialog_content and commit when the
 * view is built. The commit and cancel setters store their listener and also apply it at once if
 * the view exists, so they work before or after the dialog shows. The upgrade constructor also
 * keeps a type, a handler and an INetworkListener, which the class only stores and hands back
 * through its getters.
 */
package com.zaldevo.uikit.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.define.MCBaseDefine.MCUpgradeType;

/**
 * A dialog from the given layout: its dialog_title and dialog_content show the title and text,
 * commit and cancel close it until the screen sets their listeners. An upgrade dialog also keeps
 * its upgrade type, the handler and the listener that the screen's buttons hand on to; a forced
 * upgrade can't be cancelled.
 */
public class MCCommonDialog extends DialogFragment {

	public interface INetworkListener {
		void cancel();

		void backgrounder();

		void update(MCUpgradeType upgradeType);
	}

	private String title;
	private String content;
	private String commitText;
	private int layoutId;
	private MCUpgradeType type;
	private Handler handler;
	private INetworkListener listener;
	private OnClickListener commitListener;
	private OnClickListener cancelListener;
	private View rootView;

	public MCCommonDialog(String title, String content, int layoutId) {
		this.title = title;
		this.content = content;
		this.layoutId = layoutId;
	}

	public MCCommonDialog(String title, String commitText, String content, int layoutId,
			MCUpgradeType type, Handler handler) {
		this(title, content, layoutId);
		this.commitText = commitText;
		this.type = type;
		this.handler = handler;
		// Only MC_UPGRADE_TYPE_MUST_UPGRADE turns off back-key and outside-tap cancelling; any
		// other type, null included, leaves the dialog cancelable.
		setCancelable(type != MCUpgradeType.MC_UPGRADE_TYPE_MUST_UPGRADE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle only takes effect before the fragment's dialog is created, so it belongs in
		// onCreate.
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(layoutId, container, false);
		setText(R.id.dialog_title, title);
		setText(R.id.dialog_content, content);
		setText(R.id.commit, commitText);
		OnClickListener dismiss = new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		// The dismiss fallback is chosen only here; calling setCommitListener or setCancelListener
		// after the view exists puts the given listener on the button directly, even when it is
		// null.
		setClick(R.id.commit, commitListener != null ? commitListener : dismiss);
		setClick(R.id.cancel, cancelListener != null ? cancelListener : dismiss);
		return rootView;
	}

	private void setText(int id, String text) {
		// Before onCreateView, rootView is null, so setter calls only store the value and
		// onCreateView applies it later.
		View view = rootView == null ? null : rootView.findViewById(id);
		// A null text keeps the layout's own text. For example, the three-argument constructor
		// leaves commitText null, so the commit button keeps the label from its layout.
		if (text != null && view instanceof TextView) {
			((TextView) view).setText(text);
		}
	}

	private void setClick(int id, OnClickListener l) {
		View view = rootView == null ? null : rootView.findViewById(id);
		if (view != null) {
			view.setOnClickListener(l);
		}
	}

	public void setCommitText(String commitText) {
		this.commitText = commitText;
		setText(R.id.commit, commitText);
	}

	public void setCommitListener(OnClickListener l) {
		commitListener = l;
		setClick(R.id.commit, l);
	}

	public void setCancelListener(OnClickListener l) {
		cancelListener = l;
		setClick(R.id.cancel, l);
	}

	public void setNetworkListener(INetworkListener listener) {
		this.listener = listener;
	}

	public INetworkListener getListener() {
		return listener;
	}

	public MCUpgradeType getType() {
		return type;
	}

	public Handler getHandler() {
		return handler;
	}
}
