/*
 * Adds a header and a footer row to the list, each a LinearLayout with a centred label, and drives
 * both by setting their layout heights. onTouchEvent tracks the raw Y from one event to the next.
 * At the top of the list it grows the header, and at the end it grows the footer, by the travel
 * divided by 1.8. Release decides whether to start a refresh or a load, or to close. The
 * refreshing and loadingMore flags keep each from starting again, and a load cannot start during a
 * refresh. After each onRefresh the caller must call stopRefresh, and after each onLoadMore it
 * must call stopLoadMore, or the row stays held open.
 */
package cn.com.jalnorio.xlzx.ui.view.ThirdViews.XListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull to refresh in a header above its first row and pull up to load more in a
 * footer below its last row (also a tap on the footer). The header (footer) grows with the pull
 * from the top (the end) of the list; let go past its trigger height, it calls the listener's
 * onRefresh (onLoadMore) and stays open until stopRefresh (stopLoadMore).
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Finger travel is divided by this: a 90 px move changes a height by 50 px.
     */
    private static final float DRAG_RATE = 1.8f;

    private final LinearLayout headerView, footerView;
    private final TextView headerText, footerText;
    /**
     * 60 dp serves several roles: the header's release threshold, the header's height while
     * refreshing, and the footer's resting height. The footer must be pulled past twice this to
     * load.
     */
    private final int triggerHeight;
    private IXListViewListener listener;
    private boolean pullLoadEnable;
    private boolean refreshing, loadingMore;
    /**
     * Raw Y is measured on the screen, so moving the list's own content does not shift it. -1
     * marks the time between gestures.
     */
    private float lastY = -1;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        triggerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        headerView = new LinearLayout(context);
        headerView.setGravity(Gravity.CENTER);
        headerText = new TextView(context);
        headerView.addView(headerText);
        // The header starts at height 0, hidden above the first row.
        headerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // false makes the header row non-selectable.
        addHeaderView(headerView, null, false);
        footerView = new LinearLayout(context);
        footerView.setGravity(Gravity.CENTER);
        footerText = new TextView(context);
        footerView.addView(footerText);
        // An enabled footer rests at the trigger height, so a tap target is always there.
        footerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, triggerHeight));
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footerView, null, false);
        // Runs the same resets as the public methods so the first labels and heights match theirs.
        // Loading more stays off until setPullLoadEnable(true).
        stopRefresh();
        stopLoadMore();
        setPullLoadEnable(false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    /** Whether the footer, and with it loading more, is there. */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footerView.setVisibility(enable ? VISIBLE : GONE);
        // A disabled footer is both GONE and height 0.
        setFooterHeight(enable ? triggerHeight : 0);
    }

    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
        headerText.setText("下拉刷新");
    }

    public void stopLoadMore() {
        loadingMore = false;
        // After a load the footer returns to its resting height, or 0 when disabled, ready for
        // another tap or pull.
        setFooterHeight(pullLoadEnable ? triggerHeight : 0);
        footerText.setText("查看更多");
    }

    private void setHeaderHeight(int height) {
        headerView.getLayoutParams().height = Math.max(0, height);
        // A list measures a header of height 0 by its content: with its text gone it takes none.
        headerText.setVisibility(height > 0 ? VISIBLE : GONE);
        headerView.requestLayout();
    }

    private void setFooterHeight(int height) {
        footerView.getLayoutParams().height = Math.max(0, height);
        footerView.requestLayout();
    }

    private void startLoadMore() {
        // Ignored with the footer off, while a load runs, or during a refresh.
        if (!pullLoadEnable || loadingMore || refreshing) {
            return;
        }
        loadingMore = true;
        setFooterHeight(triggerHeight);
        footerText.setText("正在加载");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private boolean atTop() {
        // Position 0 is the header row itself. It must be visible and the list must be unable to
        // scroll further up.
        return getFirstVisiblePosition() == 0 && !canScrollVertically(-1);
    }

    private boolean atEnd() {
        // getCount includes the header and footer rows, so the last index is the footer.
        return getLastVisiblePosition() == getCount() - 1 && !canScrollVertically(1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            // The delta is taken since the previous event, not since the touch-down, so heights
            // build up step by step.
            float deltaY = ev.getRawY() - lastY;
            lastY = ev.getRawY();
            int headerHeight = headerView.getLayoutParams().height;
            // Once the header is open, upward moves shrink it instead of scrolling the list, down
            // to 0, where setHeaderHeight clamps.
            if (!refreshing && atTop() && (headerHeight > 0 || deltaY > 0)) {
                // Example: header at 0 and a 36 px move down give 20.
                setHeaderHeight(headerHeight + (int) (deltaY / DRAG_RATE));
                headerText.setText(headerView.getLayoutParams().height > triggerHeight ? "松开刷新" : "下拉刷新");
                // Keeps the list on its first row so the growing header pushes the rows down.
                setSelection(0);
                return true;
            }
            int footerHeight = footerView.getLayoutParams().height;
            // The footer takes upward moves at the end of the list, and any move while stretched
            // above its resting height.
            if (pullLoadEnable && !loadingMore && atEnd() && (footerHeight > triggerHeight || deltaY < 0)) {
                // Moving up gives a negative delta, so subtracting grows the footer: at 120 px, a
                // move of -90 px makes 170.
                setFooterHeight(footerHeight - (int) (deltaY / DRAG_RATE));
                // The label changes at twice the trigger height, the same bound the release
                // checks.
                footerText.setText(footerView.getLayoutParams().height > 2 * triggerHeight ? "松开加载" : "查看更多");
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            lastY = -1;
            // Only an open header that is not yet held by a refresh is decided here.
            if (!refreshing && headerView.getLayoutParams().height > 0) {
                // An up past the trigger height starts a refresh and settles at that height. An up
                // short of it, or a cancel, closes the header.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP
                        && headerView.getLayoutParams().height > triggerHeight) {
                    refreshing = true;
                    setHeaderHeight(triggerHeight);
                    headerText.setText("正在刷新");
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    stopRefresh();
                }
            }
            // A footer stretched above its resting height loads on an up past twice the trigger
            // height, and otherwise returns to rest.
            if (pullLoadEnable && !loadingMore && footerView.getLayoutParams().height > triggerHeight) {
                if (ev.getActionMasked() == MotionEvent.ACTION_UP
                        && footerView.getLayoutParams().height > 2 * triggerHeight) {
                    startLoadMore();
                } else {
                    stopLoadMore();
                }
            }
            break;
        }
        // Events not consumed above, and every up or cancel, still reach ListView, so scrolling,
        // flings and row taps keep working.
        return super.onTouchEvent(ev);
    }
}
