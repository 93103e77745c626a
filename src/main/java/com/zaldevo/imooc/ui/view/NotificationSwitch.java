package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.com.zaldevo.mooc.R;

/**
 * The on/off switch for push messages: on until the user chooses, a tap turns it over and tells
 * its listener the new state.
 */
public class NotificationSwitch extends ImageView {

	public interface OnChangedListener {
		void OnSlideChanged(boolean checkState);
	}

	private boolean checked;
	private OnChangedListener listener;

	public NotificationSwitch(Context context) {
		this(context, null);
	}

	public NotificationSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Off at first; called before any listener is set, so only the image changes.
		setNowChoose(false);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state and image flip before the listener is called, so it gets the new
				// state.
				setNowChoose(!checked);
				if (listener != null) {
					listener.OnSlideChanged(checked);
				}
			}
		});
	}

	/** Push is allowed until the user turns it off. */
	public void setDefaultChoose() {
		setNowChoose(true);
	}

	/** Shows the state without telling the listener. */
	public void setNowChoose(boolean checked) {
		this.checked = checked;
		setImageResource(checked ? R.drawable.toggle_on : R.drawable.toggle_off);
	}

	/**
	 * One listener at a time; a new one replaces the old, null stops the calls.
	 */
	public void SetOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}
}
