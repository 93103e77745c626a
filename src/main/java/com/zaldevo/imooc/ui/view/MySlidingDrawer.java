package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import cn.com.zaldevo.mooc.R;

/**
 * A drawer: its handle child (attribute handle) opens and closes its content child (attribute
 * content), laid out horizontally or vertically (attribute orientation). Touches within the no
 * touch scope, measured from its top, are left to the views under it.
 */
public class MySlidingDrawer extends LinearLayout {

	private final int handleId, contentId;
	private View content;
	private boolean opened;
	private int noTouchScope;

	/**
	 * handle and content must name children of this drawer; onFinishInflate looks them up and uses
	 * them without a null check.
	 */
	public MySlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MySlidingDrawer);
		handleId = a.getResourceId(R.styleable.MySlidingDrawer_handle, 0);
		contentId = a.getResourceId(R.styleable.MySlidingDrawer_content, 0);
		setOrientation(a.getInt(R.styleable.MySlidingDrawer_orientation, HORIZONTAL));
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		content = findViewById(contentId);
		// The drawer always starts closed.
		content.setVisibility(GONE);
		findViewById(handleId).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (opened) {
					animateClose();
				} else {
					opened = true;
					content.setVisibility(VISIBLE);
					// From 1 to 0: the content slides in from one full size of its own away to its
					// place.
					content.startAnimation(slide(1, 0));
				}
			}
		});
	}

	public boolean isOpened() {
		return opened;
	}

	public void animateClose() {
		// opened is cleared before the animation, so a tap during the close opens again, and
		// onAnimationEnd then leaves the content visible.
		opened = false;
		Animation out = slide(0, 1);
		out.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (!opened) {
					content.setVisibility(GONE);
				}
			}
		});
		content.startAnimation(out);
	}

	/** A slide of the content along the drawer's direction, in parts of its own size. */
	private Animation slide(float from, float to) {
		boolean horizontal = getOrientation() == HORIZONTAL;
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, horizontal ? from : 0,
				Animation.RELATIVE_TO_SELF, horizontal ? to : 0, Animation.RELATIVE_TO_SELF, horizontal ? 0 : from,
				Animation.RELATIVE_TO_SELF, horizontal ? 0 : to);
		// 250 ms each way.
		animation.setDuration(250);
		return animation;
	}

	public void setNoTouchScope(int height) {
		noTouchScope = height;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the down is refused; a view that returns false for it gets no later events of that
		// gesture, so they go to the views under it. 0, the default, refuses nothing.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getY() < noTouchScope) {
			return false;
		}
		return super.dispatchTouchEvent(ev);
	}
}
