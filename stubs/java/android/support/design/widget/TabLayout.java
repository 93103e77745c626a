/*
 * Stand-in for android.support.design.widget.TabLayout of the design support library, which is not
 * on the build's classpath: a row of tabs, one per page of the ViewPager it is set up with, titled
 * with the adapter's page titles. Tapping a tab shows its page and paging marks its tab. In
 * MODE_FIXED the tabs share the width, in MODE_SCROLLABLE they keep their own width and scroll.
 * Only the members that the app calls.
 */
package android.support.design.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabLayout extends HorizontalScrollView {

	public static final int MODE_SCROLLABLE = 0;
	public static final int MODE_FIXED = 1;

	private static final int SELECTED_COLOR = 0xFF1E88E5;
	private static final int NORMAL_COLOR = 0xFF666666;

	private final LinearLayout strip;
	private final Paint indicatorPaint = new Paint();
	private int mode = MODE_FIXED;
	private int selected;

	public TabLayout(Context context) {
		this(context, null);
	}

	/**
	 * The attributes are only passed to the superclass, so tabMode, tabIndicatorColor and tab text
	 * colours set in XML have no effect, unlike the design library, which reads them.
	 */
	public TabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		indicatorPaint.setColor(SELECTED_COLOR);
		strip = new LinearLayout(context) {
			@Override
			protected void dispatchDraw(Canvas canvas) {
				super.dispatchDraw(canvas);
				View tab = getChildAt(selected);
				if (tab != null) {
					float height = 3 * getResources().getDisplayMetrics().density;
					canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), indicatorPaint);
				}
			}
		};
		strip.setWillNotDraw(false);
		addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setTabMode(int mode) {
		this.mode = mode;
		setFillViewport(mode == MODE_FIXED);
		for (int i = 0; i < strip.getChildCount(); i++) {
			strip.getChildAt(i).setLayoutParams(tabParams());
		}
	}

	public void setupWithViewPager(final ViewPager viewPager) {
		strip.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding, padding, padding);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			strip.addView(tab, tabParams());
		}
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		select(viewPager.getCurrentItem());
	}

	private LinearLayout.LayoutParams tabParams() {
		return mode == MODE_FIXED
				? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	private void select(int position) {
		selected = position;
		for (int i = 0; i < strip.getChildCount(); i++) {
			TextView tab = (TextView) strip.getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
		}
		View tab = strip.getChildAt(position);
		if (tab != null) {
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
		strip.invalidate();
	}
}
