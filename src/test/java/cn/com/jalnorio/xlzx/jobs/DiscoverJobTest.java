/*
 * Exercises the Discover tab of the main screen against the stub server. It checks the four
 * entries in TITLES order, where each tap leads (the notice list, the score search, or a web
 * screen with a link), and the unread marks. Those marks are the dot on the notices row and the
 * tab's top drawable; they follow the notices stored through DBManager and clear once every notice
 * has been tapped. Other tests cover a tap after a pull to refresh, the cached list with the
 * server stopped, and a short screen whose fourth row needs a scroll.
 */
package cn.com.jalnorio.xlzx.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import cn.com.jalnorio.xlzx.AppRun;
import cn.com.jalnorio.xlzx.R;
import cn.com.jalnorio.xlzx.ui.activity.XLMainActivity;
import cn.com.jalnorio.xlzx.ui.activity.XLNoticeListActivity;
import cn.com.jalnorio.xlzx.ui.activity.XLSearchScoreActivity;
import com.zaldevo.imooc.logic.utils.OpenOtherUrlActivity;
import cn.com.jalnorio.xlzx.util.db.DBManager;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;

import stubserver.StubServer;

/** Issue 17: the Discover tab's entries, its unread dot, and where a tap on an entry goes. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobTest {

	/**
	 * Row order on screen; tapOpens uses the same index for the title check and for the expected
	 * target.
	 */
	private static final String[] TITLES = {"通知公告", "成绩查询", "学习指南", "校园新闻"};

	/** Taps the Discover tab and waits for its four entries. */
	private static ListView discover(XLMainActivity main) {
		main.findViewById(R.id.rb_discovery).performClick();
		// Requires all four rows laid out, which a short screen doesn't give; the last test waits
		// for any rows instead.
		AppRun.waitFor(() -> main.findViewById(R.id.discover_list) != null
				&& ((ListView) main.findViewById(R.id.discover_list)).getChildCount() == 4);
		return (ListView) main.findViewById(R.id.discover_list);
	}

	/** Taps row i and checks that it opens the screen, and the page, that its entry says. */
	private static void tapOpens(XLMainActivity main, ListView list, int i) {
		// Guards against a tap on a row other than the one named, since the target is chosen by
		// index below.
		assertEquals(TITLES[i], AppRun.texts(list.getChildAt(i)).get(0));
		list.performItemClick(list.getChildAt(i), i, i);
		if (i == 0) {
			AppRun.next(main, XLNoticeListActivity.class);
		} else if (i == 1) {
			AppRun.next(main, XLSearchScoreActivity.class);
		} else {
			String link = AppRun.next(main, OpenOtherUrlActivity.class).getIntent().getStringExtra("link");
			// Row 2's link is built on AppRun.SITE; row 3's link points to a fixed other host.
			assertEquals(i == 2 ? AppRun.SITE + "/mobile/guide.action" : "http://learn.site.example/mobile/news.action", link);
		}
	}

	private static int dotOf(XLMainActivity main) {
		// Index 1 of the compound drawables is the top one; its source resource id tells which
		// selector the tab shows.
		return shadowOf(((RadioButton) main.findViewById(R.id.rb_discovery)).getCompoundDrawables()[1]).getCreatedFromResId();
	}

	private static boolean[] rowDots(ListView list) {
		boolean[] dots = new boolean[list.getChildCount()];
		for (int i = 0; i < dots.length; i++) {
			dots[i] = list.getChildAt(i).findViewById(R.id.iv_new_sms).getVisibility() == View.VISIBLE;
		}
		return dots;
	}

	@Test
	public void entriesShowWithUnreadDotAndTapsGoWhereTheirLinkSays() throws Exception {
		XLMainActivity main = AppRun.login("student", "123456");
		// the notice list, reached from Home, stores the three notices unread
		AppRun.waitFor(() -> main.findViewById(R.id.tv_more) != null);
		main.findViewById(R.id.tv_more).performClick();
		AppRun.next(main, XLNoticeListActivity.class);
		// Opening the notice list through Home stores the three notices, so Discover has unread
		// data to mark.
		AppRun.waitFor(() -> new DBManager().queryNoticeList().size() == 3);

		ListView list = discover(main);
		for (int i = 0; i < 4; i++) {
			final ImageView icon = (ImageView) list.getChildAt(i).findViewById(R.id.iv_left_icon);
			AppRun.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
		}
		// Only the notices row shows a dot, and the tab uses its "new" selector.
		assertTrue(Arrays.equals(new boolean[] {true, false, false, false}, rowDots(list)));
		assertEquals(R.drawable.discover_selector_new, dotOf(main));

		tapOpens(main, list, 2);
		tapOpens(main, list, 3);
		tapOpens(main, list, 1);
		// Row 0 is tapped directly rather than through tapOpens, because its screen is used next
		// to read every notice.
		list.performItemClick(list.getChildAt(0), 0, 0);
		XLNoticeListActivity notices = AppRun.next(main, XLNoticeListActivity.class);
		ListView noticeList = (ListView) notices.findViewById(R.id.notice_list);
		AppRun.waitFor(() -> noticeList.getChildCount() == 3);
		for (int i = 0; i < 3; i++) {
			// Each notice is tapped once; after all three, none is left unread.
			noticeList.performItemClick(noticeList.getChildAt(i), i, i);
		}
		// back on the main screen with no unread notice left, both dots are gone
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		AppRun.waitFor(() -> true);
		// new boolean[4] is all false: no row shows a dot.
		assertTrue(Arrays.equals(new boolean[4], rowDots(list)));
		assertEquals(R.drawable.discover_selector, dotOf(main));
	}

	@Test
	public void tapAfterRefreshOpensEntryTappedAndCacheShowsWithServerDown() throws Exception {
		XLMainActivity main = AppRun.login("student", "123456");
		final ListView list = discover(main);
		// The object identity of row 0's item changes only when the adapter gets new data from the
		// refresh.
		final Object shown = list.getItemAtPosition(0);
		AppRun.pull(main.findViewById(R.id.swipe), 100, 130, 400, 800, 800);
		AppRun.waitFor(() -> list.getItemAtPosition(0) != shown);
		// the spinner closes after its fixed two seconds
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		for (int i = 0; i < 4; i++) {
			// Every row, in order, must still open its own target after the data was replaced.
			tapOpens(main, list, i);
		}

		// the last answer, cached in discover.txt, shows when the server can't be reached
		main = AppRun.login("student", "123456");
		StubServer.stop();
		// With the server stopped, the rows can come only from the cached answer.
		ListView cached = discover(main);
		tapOpens(main, cached, 2);
	}

	/** On a screen that shows three rows: back in the app, its rows are bound again, and a scroll shows the fourth. */
	@Test
	@Config(qualifiers = "h250dp")
	public void onAShortScreenATapAfterAComebackOpensTheRowTapped() throws Exception {
		XLMainActivity main = AppRun.login("student", "123456");
		main.findViewById(R.id.rb_discovery).performClick();
		AppRun.waitFor(() -> main.findViewById(R.id.discover_list) != null
				&& ((ListView) main.findViewById(R.id.discover_list)).getChildCount() > 0);
		ListView list = (ListView) main.findViewById(R.id.discover_list);
		// At 250dp height, positions 0 to 2 are visible, so the fourth row is off screen.
		assertEquals(2, list.getLastVisiblePosition());
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		AppRun.waitFor(() -> true);
		// Scrolls row 3 into view, and the wait confirms it is laid out before the tap.
		list.setSelection(3);
		AppRun.waitFor(() -> list.getLastVisiblePosition() == 3);
		// Taps by position with no view, so the check rests on the adapter's data for position 3
		// after the rows were bound again.
		list.performItemClick(null, 3, 3);
		assertEquals("http://learn.site.example/mobile/news.action",
				AppRun.next(main, OpenOtherUrlActivity.class).getIntent().getStringExtra("link"));
	}
}
