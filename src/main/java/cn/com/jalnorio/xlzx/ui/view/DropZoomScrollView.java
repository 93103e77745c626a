/*
 * Takes a downward drag away from the children once the page sits at scroll 0 and the finger has
 * moved past the touch slop. Each move then sets the zoom view's layout height to its resting
 * height plus half the finger's travel. On release the view goes back to its resting height and
 * the listener's getHeight hears the last stretch. downY, pulled and zoomViewHeight carry the
 * gesture between the intercept and touch callbacks. pulled above 0 means a stretch is in
 * progress.
 */
package cn.com.jalnorio.xlzx.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ScrollView;

import cn.com.jalnorio.xlzx.engine.ScrollHeightInterface;

/**
 * A ScrollView whose top view (the first view in its content) stretches while the page, scrolled
 * to its top, is pulled down, and springs back when let go; the listener then hears how far it
 * was pulled, in px.
 */
public class DropZoomScrollView extends ScrollView {

    /**
     * Half of the finger's travel goes into the stretch: a 200 px drag makes the view 100 px
     * taller.
     */
    private static final float DRAG_RATE = .5f;

    private ScrollHeightInterface listener;
    private View zoomView;
    /**
     * Resting height of the zoom view, read when a stretch begins and put back when it ends.
     */
    private int zoomViewHeight;
    /**
     * -1 means no touch-down has been seen for the current gesture.
     */
    private float downY = -1;
    private int pulled;

    public DropZoomScrollView(Context context) {
        super(context);
    }

    public DropZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(ScrollHeightInterface listener) {
        this.listener = listener;
    }

    private View getZoomView() {
        if (zoomView == null && getChildCount() > 0) {
            View content = getChildAt(0);
            // The first child of the content is stretched. If the content is not a ViewGroup or
            // has no children, the content itself is stretched. The result is cached after the
            // first lookup.
            zoomView = content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0
                    ? ((ViewGroup) content).getChildAt(0) : content;
        }
        return zoomView;
    }

    private void setPulled(int distance) {
        View view = getZoomView();
        if (view == null) {
            return;
        }
        // The height is read only when a stretch begins. Read later, it would already include the
        // stretch and the next move would add to it again.
        if (pulled == 0) {
            zoomViewHeight = view.getHeight();
        }
        pulled = distance;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A distance of 0 puts back exactly the saved height.
        params.height = distance > 0 ? zoomViewHeight + distance : zoomViewHeight;
        view.setLayoutParams(params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && getScrollY() == 0
                && ev.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // A move can arrive without a recorded touch-down, for example after an up reset
            // downY. It then starts from the move's own position, so its first distance is 0.
            if (downY < 0) {
                downY = ev.getY();
            }
            int distance = (int) ((ev.getY() - downY) * DRAG_RATE);
            // Once stretched, moves stay here even when the finger goes back above the start; the
            // distance clamps to 0 rather than letting the page scroll. Example: touch-down at
            // y=300 and a move to y=500 gives a distance of 100.
            if (getScrollY() == 0 && (distance > 0 || pulled > 0)) {
                setPulled(Math.max(0, distance));
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            downY = -1;
            if (pulled > 0) {
                // pulled is saved before setPulled(0) clears the stretch, so the listener gets the
                // last distance. A cancel puts the view back without calling the listener.
                int height = pulled;
                setPulled(0);
                pulled = 0;
                if (listener != null && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    listener.getHeight(height);
                }
                return true;
            }
            break;
        }
        return super.onTouchEvent(ev);
    }
}
