package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.com.zaldevo.mooc.R;

/**
 * An on/off switch (such as "Wi-Fi only"): a tap turns it over and tells its listener the new
 * state.
 */
public class SlideSwitch extends ImageView {

	public interface OnChangedListener {
		void OnChanged(boolean checkState);
	}

	private boolean checked;
	private OnChangedListener listener;

	public SlideSwitch(Context context) {
		this(context, null);
	}

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Off at first; no listener is set yet, so nothing is told.
		setNowChoose(false);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state flips before the listener is called, so it receives the new state.
				setNowChoose(!checked);
				if (listener != null) {
					listener.OnChanged(checked);
				}
			}
		});
	}

	/** Shows the state without telling the listener. */
	public void setNowChoose(boolean checked) {
		this.checked = checked;
		setImageResource(checked ? R.drawable.toggle_on : R.drawable.toggle_off);
	}

	/**
	 * One listener at a time; null stops the calls.
	 */
	public void SetOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}
}
