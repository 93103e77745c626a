/*
 * Drives MCBaseV4ListFragment through a small subclass whose requestData only records the page
 * asked for, and feeds OnAnalyzeBackBlock its results by hand. The first test attaches the
 * fragment, which asks for page 1. It then checks in turn that a pull past the list's end asks for
 * page 2 and appends, that an empty later page keeps the rows, and that a header refresh returns
 * to page 1 and replaces them. It also checks which guidance shows for empty and no-network
 * results. The second test covers a failed footer load and a login broadcast after the view is
 * rebuilt.
 */
package com.zaldevo.imooc.ui.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.adaper.BaseAdapterHelper;
import com.zaldevo.base.adaper.QuickAdapter;
import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.model.MCServiceResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The paged list base as its screens use it: page 1 replaces the rows, a pull at the list's end
 * asks for the next page and appends it, an empty page 1 shows the no-data guidance, an empty later
 * page keeps the rows, and no network shows the no-network guidance.
 */
@RunWith(RobolectricTestRunner.class)
public class MCBaseV4ListFragmentTest {

	public static class ListFragment extends MCBaseV4ListFragment {
		/**
		 * One entry per requestData call in call order, so a repeated number means the same page
		 * was asked for again.
		 */
		final List<Integer> pagesAsked = new ArrayList<Integer>();

		@Override
		public void initAdapter() {
			adapter = new QuickAdapter<String>(getActivity(), android.R.layout.simple_list_item_1) {
				@Override
				protected void convert(BaseAdapterHelper helper, String item) {
					helper.setText(android.R.id.text1, item);
				}
			};
		}

		@Override
		public void requestData() {
			pagesAsked.add(mCurrentPage);
		}

		@Override
		public void doAfterItemClick(Object item) {
		}
	}

	private static MCServiceResult result(MCResultCode code) {
		MCServiceResult result = new MCServiceResult();
		result.setResultCode(code);
		return result;
	}

	/**
	 * Drags a finger up from y 700 to y 100 at x 100: DOWN, three MOVEs and UP, 20 ms apart under
	 * one downTime, measuring and laying out the view at 480 by 800 after each event.
	 */
	private static void pullUp(View view) {
		long t = SystemClock.uptimeMillis();
		int[] ys = {700, 650, 400, 100, 100};
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
			view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, 480, 800);
		}
	}

	private static String guidance(ListFragment fragment) {
		return ((TextView) fragment.mListView.findViewById(R.id.guidance_label)).getText().toString();
	}

	@Test
	public void pagesReplaceAppendAndGuide() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ListFragment fragment = new ListFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		assertEquals(Arrays.asList(1), fragment.pagesAsked);

		fragment.OnAnalyzeBackBlock(result(MCResultCode.MC_RESULT_CODE_SUCCESS), Arrays.asList("a", "b"));
		// This is a pull at the end of two rows: the base class raises the page to 2 before
		// requestData, and the next result is appended, giving a, b, c.
		pullUp(fragment.mListView);
		assertEquals(Arrays.asList(1, 2), fragment.pagesAsked);
		fragment.OnAnalyzeBackBlock(result(MCResultCode.MC_RESULT_CODE_SUCCESS), Arrays.asList("c"));
		assertEquals(Arrays.asList("a", "b", "c"), fragment.adapter.getAdapterList());

		// An empty later page is the end of the list: the rows stay.
		fragment.mCurrentPage = 3;
		fragment.OnAnalyzeBackBlock(result(MCResultCode.MC_RESULT_CODE_SUCCESS), Collections.emptyList());
		assertEquals(3, fragment.adapter.getCount());

		// A header refresh sets the page back to 1, so the next result replaces the three rows
		// with d alone.
		fragment.mListView.headerRefreshing();
		assertEquals(Arrays.asList(1, 2, 1), fragment.pagesAsked);
		fragment.OnAnalyzeBackBlock(result(MCResultCode.MC_RESULT_CODE_SUCCESS), Arrays.asList("d"));
		assertEquals(Arrays.asList("d"), fragment.adapter.getAdapterList());

		// Null rows on page 1 count as an empty page: the rows clear and the text of getNoDataTip
		// shows.
		fragment.OnAnalyzeBackBlock(result(MCResultCode.MC_RESULT_CODE_SUCCESS), null);
		assertEquals(0, fragment.adapter.getCount());
		assertEquals(fragment.getNoDataTip(), guidance(fragment));

		fragment.OnAnalyzeBackBlock(result(MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE), null);
		assertEquals(activity.getString(R.string.no_network_label), guidance(fragment));
	}

	@Test
	public void aFailedPageIsAskedAgainAndTheViewMadeAgainListensOnce() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ListFragment fragment = new ListFragment();
		fragment.setActionList(Arrays.asList(Contants.USER_LOGIN_ACTION));
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		fragment.OnAnalyzeBackBlock(result(MCResultCode.MC_RESULT_CODE_SUCCESS), Arrays.asList("a"));
		// The network failure must leave the page at 2, so the second footer refresh asks for 2
		// again, giving 1, 2, 2.
		fragment.onFooterRefresh(fragment.mListView);
		fragment.OnAnalyzeBackBlock(result(MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE), null);
		fragment.onFooterRefresh(fragment.mListView);
		assertEquals(Arrays.asList(1, 2, 2), fragment.pagesAsked);

		// back from the back stack, the view is made again; a login reloads the list once
		activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment())
				.addToBackStack(null).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		activity.getSupportFragmentManager().popBackStackImmediate();
		// Clearing the log leaves only the requestData calls made by the broadcast; a single 1
		// means one reload, though the view was created a second time.
		fragment.pagesAsked.clear();
		activity.sendBroadcast(new Intent(Contants.USER_LOGIN_ACTION));
		// The broadcast is delivered on the main looper, which is idled before the log is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(1), fragment.pagesAsked);
	}
}
