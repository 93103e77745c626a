/*
 * Stacks header, list, guidance and footer vertically; the header and footer start at height 0 and
 * grow with a pull. onInterceptTouchEvent takes a gesture from the list once pullFor picks a side.
 * onTouchEvent then sets that side's height from the finger's travel and, on release, either
 * starts refreshing or collapses it. refreshing records which side is busy and blocks new pulls
 * until the matching complete call clears it. The list and the guidance view share the same space,
 * and the setGuidance... and setAdapterViewWhenHasData methods switch between them.
 */
package com.zaldevo.uikit.refreshview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

/**
 * A list with pull to refresh at its top and pull to load more at its bottom, and a guidance view
 * (picture and text) that takes the list's place when there is no data or no network. A pull is
 * taken only where the list can scroll no further that way; let go past the trigger distance, it
 * shows the header or footer as refreshing and calls its listener until the matching
 * on...RefreshComplete.
 */
public class MCPullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(MCPullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(MCPullToRefreshView view);
	}

	/**
	 * Values of pulling (the side the current gesture drags) and refreshing (the side waiting on
	 * its listener).
	 */
	private static final int NONE = 0, HEADER = 1, FOOTER = 2;
	/**
	 * The header or footer moves half as far as the finger: a 200 px drag gives it 100 px.
	 */
	private static final float DRAG_RATE = .5f;

	private final ListView listView;
	private final View header, footer, guidance;
	private final TextView headerText, footerText, guidanceLabel;
	private final ProgressBar headerProgress, footerProgress;
	private final ImageView guidanceImg;
	private final int touchSlop, triggerDistance;
	private boolean allowHeaderPull = true, allowFooterPull = true;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private int pulling = NONE, refreshing = NONE;
	private float downY;

	public MCPullToRefreshView(Context context) {
		this(context, null);
	}

	public MCPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.com_mooc_uikit_refreshview_MCPullToRefreshView);
			allowHeaderPull = a.getBoolean(R.styleable.com_mooc_uikit_refreshview_MCPullToRefreshView_allowHeaderPull, true);
			allowFooterPull = a.getBoolean(R.styleable.com_mooc_uikit_refreshview_MCPullToRefreshView_allowFooterPull, true);
			a.recycle();
		}
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp in px. At density 2 this is 120 px, so with DRAG_RATE the finger has to travel
		// more than 240 px to trigger a refresh.
		triggerDistance = (int) (60 * getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.refresh_header, this, false);
		headerText = (TextView) header.findViewById(R.id.tv_refresh);
		headerProgress = (ProgressBar) header.findViewById(R.id.pb_refresh);
		footer = inflater.inflate(R.layout.refresh_footer, this, false);
		footerText = (TextView) footer.findViewById(R.id.pull_to_load_text);
		footerProgress = (ProgressBar) footer.findViewById(R.id.pull_to_load_progress);
		guidance = inflater.inflate(R.layout.guidance_layout, this, false);
		guidanceImg = (ImageView) guidance.findViewById(R.id.guidance_img);
		guidanceLabel = (TextView) guidance.findViewById(R.id.guidance_label);
		listView = new ListView(context);
		// The header and footer have no weight and take only the height set on them. The list and
		// guidance views share the rest by weight, and since only one of them is visible, it takes
		// all of it.
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(guidance, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		guidance.setVisibility(GONE);
		// These calls set the collapsed heights and pull labels; refreshing is already NONE, so
		// they leave it alone.
		onHeaderRefreshComplete();
		onFooterRefreshComplete();
	}

	public void setDataAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		listView.setOnItemClickListener(l);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		headerListener = l;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
		footerListener = l;
	}

	/** Shows the header refreshing and asks its listener to reload. */
	public void headerRefreshing() {
		refreshing = HEADER;
		setHeight(header, triggerDistance);
		headerText.setText(R.string.pull_to_refresh_refreshing_label);
		headerProgress.setVisibility(VISIBLE);
		if (headerListener != null) {
			headerListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		refreshing = FOOTER;
		setHeight(footer, triggerDistance);
		footerText.setText(R.string.pull_to_refresh_footer_refreshing_label);
		footerProgress.setVisibility(VISIBLE);
		if (footerListener != null) {
			footerListener.onFooterRefresh(this);
		}
	}

	public void onHeaderRefreshComplete() {
		// refreshing is cleared only if the header owns it, so completing the header during a
		// footer load keeps the footer's state; the header collapses either way.
		if (refreshing == HEADER) {
			refreshing = NONE;
		}
		setHeight(header, 0);
		headerText.setText(R.string.pull_to_refresh_pull_label);
		headerProgress.setVisibility(GONE);
	}

	public void onFooterRefreshComplete() {
		if (refreshing == FOOTER) {
			refreshing = NONE;
		}
		setHeight(footer, 0);
		footerText.setText(R.string.pull_to_refresh_footer_pull_label);
		footerProgress.setVisibility(GONE);
	}

	/** The list shows, the guidance goes. */
	public void setAdapterViewWhenHasData() {
		listView.setVisibility(VISIBLE);
		guidance.setVisibility(GONE);
	}

	/** A later page came back empty: the footer says there is no more. */
	public void setNoContentVisibility() {
		// This holds the footer open at the trigger height without setting refreshing;
		// onFooterRefreshComplete collapses it again.
		setHeight(footer, triggerDistance);
		footerText.setText("没有更多了");
		footerProgress.setVisibility(GONE);
	}

	public void setGuidanceViewWhenNoData(int imageResId, String tip) {
		showGuidance(imageResId, tip);
	}

	public void setGuidanceViewWhenNoData(int imageResId, int tipResId) {
		showGuidance(imageResId, getResources().getString(tipResId));
	}

	public void setGuidanceViewWhenNoNet() {
		showGuidance(R.drawable.no_network_icon, getResources().getString(R.string.no_network_label));
	}

	private void showGuidance(int imageResId, String tip) {
		guidanceImg.setImageResource(imageResId);
		guidanceLabel.setText(tip);
		listView.setVisibility(GONE);
		guidance.setVisibility(VISIBLE);
	}

	private static void setHeight(View view, int height) {
		LayoutParams params = (LayoutParams) view.getLayoutParams();
		params.height = height;
		view.setLayoutParams(params);
	}

	/** Which pull a move of dy from the touch-down starts: down at the list's top, up at its end. */
	private int pullFor(float dy) {
		// When the guidance view has replaced the list, the scroll checks are skipped, so a pull
		// either way is accepted there.
		boolean listShown = listView.getVisibility() == VISIBLE;
		if (refreshing != NONE) {
			return NONE;
		} else if (dy > touchSlop && allowHeaderPull && headerListener != null
				&& !(listShown && listView.canScrollVertically(-1))) {
			return HEADER;
		} else if (dy < -touchSlop && allowFooterPull && footerListener != null
				&& !(listShown && listView.canScrollVertically(1))) {
			return FOOTER;
		}
		return NONE;
	}

	/**
	 * Because super is not called, the request is not passed on to this view's parents either.
	 */
	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		// The pull is decided here from the list's scroll position, whatever the list asks.
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulling = NONE;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pulling == NONE) {
			// Once a side is picked, returning true takes the rest of the gesture from the list,
			// which then gets a cancel, and later events go to onTouchEvent.
			pulling = pullFor(ev.getY() - downY);
		}
		return pulling != NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		// A down arrives here only when no child took it, for example on the guidance view.
		// Returning true keeps the gesture's later events coming here.
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			// After an interception, pulling is already set. Otherwise, for a gesture that started
			// on this view, the side is decided here from the moves.
			if (pulling == NONE) {
				pulling = pullFor(ev.getY() - downY);
			}
			// abs makes an upward footer pull a positive height: a finger 300 px above downY gives
			// a 150 px footer. The distance counts from the down point, including the slop.
			int distance = (int) (Math.abs(ev.getY() - downY) * DRAG_RATE);
			if (pulling == HEADER) {
				setHeight(header, distance);
				headerText.setText(distance > triggerDistance ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label);
			} else if (pulling == FOOTER) {
				setHeight(footer, distance);
				footerText.setText(distance > triggerDistance ? R.string.pull_to_refresh_footer_release_label
						: R.string.pull_to_refresh_footer_pull_label);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel never starts a refresh; it only collapses the side that was pulled.
			boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP;
			if (pulling == HEADER) {
				// The height tested is the last one the move set. It has to be strictly greater
				// than the trigger, so a release at exactly the trigger height collapses.
				if (release && header.getLayoutParams().height > triggerDistance) {
					headerRefreshing();
				} else {
					onHeaderRefreshComplete();
				}
			} else if (pulling == FOOTER) {
				if (release && footer.getLayoutParams().height > triggerDistance) {
					footerRefreshing();
				} else {
					onFooterRefreshComplete();
				}
			}
			pulling = NONE;
			return true;
		}
		// Other actions, such as a second finger's down, get LinearLayout's default handling.
		return super.onTouchEvent(ev);
	}
}
