/*
 * Lays out one content child between two holder frames whose positions follow pullDistance and
 * pushDistance. The header's bottom edge sits pullDistance below the top, and the footer's top
 * edge sits pushDistance above the bottom. Touch handling picks a mode from the first move past
 * the touch slop, turns the finger's travel into those distances and requests a layout. On release
 * the layout either settles into a busy state and calls the listener, or returns both distances to
 * 0. busy stays set until setRefreshing, and no new gesture can start while it is set.
 */
package cn.com.jalnorio.xlzx.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A layout around one scrolling child, with a header view above it for pull to refresh and a
 * footer view below it for push to load more. A pull is taken only when the child can scroll no
 * further that way; while it lasts the listener hears the distance and whether letting go now
 * would refresh (or load), and letting go past the header's (footer's) height calls onRefresh
 * (onLoadMore) and holds the header (footer) open until setRefreshing(false). With
 * setTargetScrollWithLayout(true) the child moves along with the pull.
 */
public class SuperSwipeRefreshLayout extends ViewGroup {

    public interface OnPullRefreshListener {
        void onRefresh();

        void onPullDistance(int distance);

        void onPullEnable(boolean enable);
    }

    public interface OnPushLoadMoreListener {
        void onLoadMore();

        void onPushDistance(int distance);

        void onPushEnable(boolean enable);
    }

    /**
     * mode is the gesture now under the finger. busy is a pull or push that was let go past its
     * threshold and is waiting for setRefreshing.
     */
    private static final int NONE = 0, PULL = 1, PUSH = 2;
    /**
     * Half of the finger's travel: a 240 px drag opens the header by 120 px.
     */
    private static final float DRAG_RATE = .5f;

    private final FrameLayout headerLayout, footerLayout;
    private final int touchSlop, defaultHeight;
    private OnPullRefreshListener pullListener;
    private OnPushLoadMoreListener pushListener;
    private boolean targetScrollWithLayout;
    private int mode = NONE, busy = NONE;
    private int pullDistance, pushDistance;
    private float downY;

    public SuperSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 50 dp, used as the threshold and the held-open height whenever a holder has not measured
        // to a positive height.
        defaultHeight = (int) (50 * getResources().getDisplayMetrics().density);
        headerLayout = new FrameLayout(context);
        footerLayout = new FrameLayout(context);
        // The holders are added first, so any content child inflated from XML comes after them;
        // getTarget skips both holders.
        addView(headerLayout);
        addView(footerLayout);
    }

    public void setHeaderView(View view) {
        headerLayout.removeAllViews();
        headerLayout.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setFooterView(View view) {
        footerLayout.removeAllViews();
        footerLayout.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTargetScrollWithLayout(boolean targetScrollWithLayout) {
        this.targetScrollWithLayout = targetScrollWithLayout;
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        pullListener = listener;
    }

    public void setOnPushLoadMoreListener(OnPushLoadMoreListener listener) {
        pushListener = listener;
    }

    /** true holds the header open as refreshing; false closes the header and the footer. */
    public void setRefreshing(boolean refreshing) {
        busy = refreshing ? PULL : NONE;
        // Holding at the header's height puts the whole header in view. The footer closes in both
        // cases, so setRefreshing(false) also ends a load more.
        pullDistance = refreshing ? headerHeight() : 0;
        pushDistance = 0;
        requestLayout();
    }

    /**
     * Returns the first child that is neither holder; only that one is measured and laid out.
     */
    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerLayout && child != footerLayout) {
                return child;
            }
        }
        return null;
    }

    private int headerHeight() {
        // The measured height is used when positive; otherwise the 50 dp default applies.
        return headerLayout.getMeasuredHeight() > 0 ? headerLayout.getMeasuredHeight() : defaultHeight;
    }

    private int footerHeight() {
        return footerLayout.getMeasuredHeight() > 0 ? footerLayout.getMeasuredHeight() : defaultHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        View target = getTarget();
        if (target != null) {
            // The content fills the inner area exactly. The holders get the inner width but an
            // unspecified height, so each takes its content's height.
            target.measure(childWidth, MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(),
                    MeasureSpec.EXACTLY));
        }
        headerLayout.measure(childWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        footerLayout.measure(childWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int height = getMeasuredHeight();
        // At pullDistance 0 the header runs from minus its height up to 0, just above the top edge
        // and out of sight. At 120 with a 100 px header, its bottom edge sits at 120.
        headerLayout.layout(left, pullDistance - headerLayout.getMeasuredHeight(),
                left + headerLayout.getMeasuredWidth(), pullDistance);
        // At pushDistance 0 the footer's top edge is the bottom edge, so the footer lies just
        // below the view and out of sight.
        footerLayout.layout(left, height - pushDistance, left + footerLayout.getMeasuredWidth(),
                height - pushDistance + footerLayout.getMeasuredHeight());
        View target = getTarget();
        if (target != null) {
            // A pull moves the content down and a push moves it up, for example 80 px lower at
            // pullDistance 80. Without this option only the holders move, drawn over the content's
            // edge.
            int top = getPaddingTop() + (targetScrollWithLayout ? pullDistance - pushDistance : 0);
            target.layout(left, top, left + target.getMeasuredWidth(), top + target.getMeasuredHeight());
        }
    }

    /** Which pull a move of dy from the touch-down starts. */
    private int modeFor(float dy) {
        View target = getTarget();
        // While busy, neither a pull nor a push can start, so a held header blocks loading more
        // and the reverse.
        if (busy != NONE || target == null) {
            return NONE;
        } else if (dy > touchSlop && pullListener != null && !target.canScrollVertically(-1)) {
            return PULL;
        } else if (dy < -touchSlop && pushListener != null && !target.canScrollVertically(1)) {
            return PUSH;
        }
        return NONE;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // The pull is decided here from the child's scroll position, whatever the child asks.
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            mode = NONE;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mode == NONE) {
            mode = modeFor(ev.getY() - downY);
        }
        // Returning true once a mode is chosen sends the rest of the gesture to this layout's
        // onTouchEvent, and the child receives a cancel.
        return mode != NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            mode = NONE;
            // Claiming the touch-down keeps the gesture coming here when no child took it, so
            // later moves can still start a pull.
            return true;
        case MotionEvent.ACTION_MOVE:
            if (mode == NONE) {
                mode = modeFor(ev.getY() - downY);
            }
            // Absolute travel from the touch-down, halved: a drag from y=100 to y=340 gives 120.
            int distance = Math.max(0, (int) (Math.abs(ev.getY() - downY) * DRAG_RATE));
            if (mode == PULL) {
                pullDistance = distance;
                // modeFor picks PULL only while pullListener is set, and PUSH only while
                // pushListener is set.
                pullListener.onPullDistance(distance);
                // Uses the same comparison as the release, so true means letting go now would
                // refresh.
                pullListener.onPullEnable(distance > headerHeight());
                requestLayout();
            } else if (mode == PUSH) {
                pushDistance = distance;
                pushListener.onPushDistance(distance);
                pushListener.onPushEnable(distance > footerHeight());
                requestLayout();
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // A cancel never triggers a refresh or a load; it only closes an open pull or push.
            boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP;
            if (mode == PULL && release && pullDistance > headerHeight()) {
                busy = PULL;
                // Snaps to the header's height so the header stays fully shown while busy. A
                // release at 120 with a 100 px header settles at 100.
                pullDistance = headerHeight();
                pullListener.onRefresh();
            } else if (mode == PUSH && release && pushDistance > footerHeight()) {
                busy = PUSH;
                pushDistance = footerHeight();
                pushListener.onLoadMore();
            } else if (mode != NONE) {
                pullDistance = 0;
                pushDistance = 0;
            }
            mode = NONE;
            // The new distances apply at the next layout; nothing animates between positions.
            requestLayout();
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
