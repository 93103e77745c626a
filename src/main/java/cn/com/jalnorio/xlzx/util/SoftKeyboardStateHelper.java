/*
 * Tracks whether the soft keyboard is shown; the constructor registers the helper as a global
 * layout listener on the given root view. On each layout pass it compares the root view's height
 * with the height of the window's visible frame and treats a large gap as an open keyboard. It
 * flips its flag only when the state changes and tells each registered listener once per change.
 * The flag can also be set by hand, which changes what the next layout pass counts as a change.
 */
package cn.com.jalnorio.xlzx.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 轻量级助手，可以让你得到软键盘的状态，并支持手动控制。
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {
	
	public interface SoftKeyboardStateListener {
		void onSoftKeyboardOpened(int softKeyboardHeightInPx);
		void onSoftKeyboardClosed();
	}
	
	private final List listeners = new LinkedList();
	private final View activityRootView;
	private int lastSoftKeyboardHeightInPx;
	private boolean isSoftKeyboardOpened;
	
	public SoftKeyboardStateHelper(View activityRootView) {
		this(activityRootView, false);
	}
	
	/**
	 * The starting flag decides the first report: with true, the first layout that shows a small
	 * gap reports a close; with false, a large gap reports an open.
	 */
	public SoftKeyboardStateHelper(View activityRootView, boolean isSoftKeyboardOpened) {
		this.activityRootView = activityRootView;
		this.isSoftKeyboardOpened = isSoftKeyboardOpened;
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
		listeners.add(listener);
	}

	/** 获得最后一个软键盘高度 */
	public int getLastSoftKeyboardHeightInPx() {
		return lastSoftKeyboardHeightInPx;
	}

	/** 获得键盘状态 */
	public boolean isSoftKeyboardOpened() {
		return isSoftKeyboardOpened;
	}

	private void notifyOnSoftKeyboardClosed() {
		Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			Object listener = iterator.next();
			if (listener != null) {
				((SoftKeyboardStateListener)listener).onSoftKeyboardClosed();
			}
		}
	}

	private void notifyOnSoftKeyboardOpened(int keyboardHeightInPx) {
		lastSoftKeyboardHeightInPx = keyboardHeightInPx;
		Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			Object listener = iterator.next();
			if (listener != null) {
				((SoftKeyboardStateListener)listener).onSoftKeyboardOpened(keyboardHeightInPx);
			}
		}
	}

	@Override
	public void onGlobalLayout() {
		int hight = 100;
		Rect r = new Rect();
		activityRootView.getWindowVisibleDisplayFrame(r);
		// Example: a root height of 1920 with a visible frame from top 60 to bottom 1920 gives
		// 1920 - 1860 = 60, which is below 100, so the keyboard counts as closed. With bottom 1100
		// the gap is 1920 - 1040 = 880, so an open is reported with 880, which is also stored as
		// the last height. A gap of exactly 100 matches neither branch, so the state stays as it
		// is.
		int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
		if (!isSoftKeyboardOpened && heightDiff > hight) {
			isSoftKeyboardOpened = true;
			notifyOnSoftKeyboardOpened(heightDiff);
		} else if (isSoftKeyboardOpened && heightDiff < 100) {
			isSoftKeyboardOpened = false;
			notifyOnSoftKeyboardClosed();
		}
	}

	public void removeSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
		listeners.remove(listener);
	}

	/** 对于手动控制 */
	public void setIsSoftKeyboardOpened(boolean isSoftKeyboardOpened) {
		this.isSoftKeyboardOpened = isSoftKeyboardOpened;
	}
}
