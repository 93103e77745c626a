/*
 * Stand-in for android.support.v4.widget.SwipeRefreshLayout (support-v4 19.1 and later; the build
 * has r7, which lacks it): a layout around one scrolling child that shows a spinner over it and
 * calls its OnRefreshListener when the child, scrolled to its top, is pulled down and let go past
 * the trigger distance. Only the members that the app calls.
 */
package android.support.v4.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends ViewGroup {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final float DRAG_RATE = .5f;

	private final ProgressBar spinner;
	private final int touchSlop;
	private final int triggerDistance;
	private OnRefreshListener listener;
	private boolean refreshing;
	private boolean dragging;
	private float downY;
	private int pulled;

	public SwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		triggerDistance = (int) (64 * getResources().getDisplayMetrics().density);
		spinner = new ProgressBar(context);
		spinner.setVisibility(View.GONE);
		addView(spinner);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * Only the first color is used, as a fixed tint on a platform ProgressBar; the support
	 * library's SwipeRefreshLayout instead cycles its spinner through every color given.
	 */
	public void setColorSchemeResources(int... colorResIds) {
		if (colorResIds.length > 0) {
			spinner.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(colorResIds[0])));
		}
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		pulled = refreshing ? triggerDistance : 0;
		spinner.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		requestLayout();
	}

	private View getTarget() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != spinner) {
				return getChildAt(i);
			}
		}
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		View target = getTarget();
		if (target != null) {
			target.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
		}
		spinner.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View target = getTarget();
		if (target != null) {
			target.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + target.getMeasuredWidth(),
					getPaddingTop() + target.getMeasuredHeight());
		}
		int left = (getMeasuredWidth() - spinner.getMeasuredWidth()) / 2;
		int top = Math.min(pulled, triggerDistance) - spinner.getMeasuredHeight() / 2;
		spinner.layout(left, top, left + spinner.getMeasuredWidth(), top + spinner.getMeasuredHeight());
	}

	private boolean canPull() {
		View target = getTarget();
		return isEnabled() && !refreshing && target != null && !target.canScrollVertically(-1);
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		// The pull is decided here from the child's scroll position, whatever the child asks.
	}

	/**
	 * Reads the y of the event's first pointer only; the support library's version tracks the
	 * active pointer id across multi-touch.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			dragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && canPull() && ev.getY() - downY > touchSlop) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && canPull() && ev.getY() - downY > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				pulled = Math.max(0, (int) ((ev.getY() - downY) * DRAG_RATE));
				spinner.setVisibility(View.VISIBLE);
				requestLayout();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				if (pulled >= triggerDistance && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					setRefreshing(true);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setRefreshing(false);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
