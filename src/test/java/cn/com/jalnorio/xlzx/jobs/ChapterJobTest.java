/*
 * Drives the chapter list through the app's own taps against the stub server. chapters() logs in,
 * opens the Learn tab and its first course, and waits for the item rows. Then the tests check the
 * list texts, a pull to refresh, the screen and extras each tapped item starts, and the download
 * selection that fills MCDownloadQueue. The server state, the static task map and the download
 * helper's static fields are shared across tests, so freshStart clears them before and after each
 * one. The row helpers index visible child views, so a row number is also its adapter position
 * only while the list is unscrolled.
 */
package cn.com.jalnorio.xlzx.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.jalnorio.xlzx.AppRun;
import cn.com.jalnorio.xlzx.R;
import cn.com.jalnorio.xlzx.ui.activity.XLCourseDetailToListActivity;
import cn.com.jalnorio.xlzx.ui.activity.XLMainActivity;

import com.zaldevo.base.download.MCDownloadHelper;
import com.zaldevo.base.download.MCDownloadQueue;
import com.zaldevo.base.network.MCHttpClient;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.service_.MCLearningRecordService;
import com.zaldevo.imooc.ui.SFPscreen.MCSFPImageBaseActivity;
import com.zaldevo.imooc.ui.SFPscreen.MCSFPScreenActivity;
import com.zaldevo.imooc.ui.download.XLSingleScreenActivity;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import stubserver.StubServer;

/** Issue 13: a course's chapter list, playing an item from it, choosing items to download. */
@RunWith(RobolectricTestRunner.class)
public class ChapterJobTest {

	/**
	 * Row titles in list order. chapters() waits until the child count equals this size, so the
	 * stub's course data and this list must agree.
	 */
	static final List<String> ITEMS = Arrays.asList("1.1 计算机的发展", "1.2 计算机的组成", "1.3 操作演示");

	/** As a new process on a new server: no queue and no bound download service, no records of another test. */
	@Before
	@After
	public void freshStart() {
		StubServer.reset();
		// The map is static, so tasks queued by an earlier test would satisfy the size waits early
		// and break the key-set checks.
		MCDownloadQueue.mDownloadTasks.clear();
		MCDownloadHelper.isBind = false;
		MCDownloadHelper.mService = null;
	}

	/** Logs in, opens the Learn tab and its first course: the chapter list with its items shown. */
	static XLCourseDetailToListActivity chapters() throws Exception {
		return chapters(AppRun.login("student", "123456"));
	}

	/** Opens the Learn tab and its first course: the chapter list with its items shown. */
	static XLCourseDetailToListActivity chapters(XLMainActivity main) {
		main.findViewById(R.id.rb_study).performClick();
		AppRun.waitFor(() -> {
			ListView courses = (ListView) main.findViewById(R.id.course_list);
			// More than two entries are needed, because a list with header views reports them in
			// its adapter count as well.
			return courses != null && courses.getAdapter() != null && courses.getAdapter().getCount() > 2;
		});
		ListView courses = (ListView) main.findViewById(R.id.course_list);
		// The first course row sits right after the headers; with one header it is position 1 and
		// also child 1, since the list is at its top.
		int first = courses.getHeaderViewsCount();
		courses.performItemClick(courses.getChildAt(first), first, 0);
		XLCourseDetailToListActivity list = AppRun.next(main, XLCourseDetailToListActivity.class);
		// Waits for the three rows to be laid out, so that getChildAt in the row helpers returns
		// real rows.
		AppRun.waitFor(() -> items(list).getChildCount() == ITEMS.size());
		return list;
	}

	static ListView items(Activity list) {
		return (ListView) list.findViewById(R.id.lv_course_list);
	}

	static void tap(Activity list, int row) {
		// The row is passed as both child index and position, which agree only while the first
		// visible row is row 0.
		items(list).performItemClick(items(list).getChildAt(row), row, 0);
	}

	static CheckBox box(Activity list, int row) {
		return (CheckBox) items(list).getChildAt(row).findViewById(R.id.check);
	}

	static boolean shown(Activity list, int row, int id) {
		return items(list).getChildAt(row).findViewById(id).getVisibility() == View.VISIBLE;
	}

	static String counter(Activity list) {
		return ((TextView) list.findViewById(R.id.tv_commit)).getText().toString();
	}

	/** The screen that the list asks to open. */
	static Intent started(Activity list, Class<?> type) {
		// Peeks first so the wait doesn't consume the intent; getNextStartedActivity then removes
		// it, so successive calls see successive starts in order.
		AppRun.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Waits until the app's requests are answered. */
	static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) MCHttpClient.THREAD_POOL_EXECUTOR;
		// Done only when no request is running (active count 0) and none is waiting in the pool's
		// queue.
		AppRun.waitWithClock(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
	}

	static void roomOnTheCard() {
		// Registers 1,048,576 blocks for external storage, with 524,288 of them free and
		// available, so the space check before queueing passes.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
	}

	@Test
	public void listsTheCourseItemsAndAPullLoadsThemAgain() throws Exception {
		XLCourseDetailToListActivity list = chapters();
		assertEquals(ITEMS, AppRun.texts(items(list)));

		View swipe = list.findViewById(R.id.swipe);
		long t = SystemClock.uptimeMillis();
		// Touch y positions: DOWN at 100, MOVE at 120, 140, 300 and 500, UP at 500. That is a 400
		// px downward drag, with events 20 ms apart from t to t + 100.
		int[] ys = { 100, 120, 140, 300, 500, 500 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0));
			AppRun.waitFor(() -> true);
		}
		// The label is read before settle(), while the reload is still pending.
		assertTrue(AppRun.texts(swipe).contains("正在刷新"));
		settle();
		assertEquals(ITEMS, AppRun.texts(items(list)));
	}

	@Test
	public void aTapOpensTheItemsScreenWithItsBreakpoint() throws Exception {
		XLCourseDetailToListActivity list = chapters();
		// A one-element array lets the callback hand its result out; the wait below ends once the
		// stub has answered the save.
		final MCServiceResult[] saved = { null };
		// Stores breakpoint "7" for item i1 of course c1 on the stub before the tap, so the opened
		// section must carry it.
		new MCLearningRecordService().saveBreakPointPlay("c1", "i1", "7", new MCAnalyzeBackBlock() {
			@Override
			public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
				saved[0] = result;
			}
		}, list);
		AppRun.waitFor(() -> saved[0] != null);

		tap(list, 0);
		Intent intent = started(list, MCSFPImageBaseActivity.class);
		MCSectionModel section = (MCSectionModel) intent.getSerializableExtra("section");
		assertEquals("i1", section.getId());
		assertEquals("7", section.getTime());
		assertEquals("c1", intent.getStringExtra("courseId"));
		// Only the cloud path's course part is percent-encoded: /course/c1 becomes %2Fcourse%2Fc1,
		// while /i1/imsmanifest.xml stays plain.
		assertEquals("/course/c1/i1", intent.getStringExtra("cloudPath"));
		assertEquals("xlzx/learn", intent.getStringExtra("header"));
		assertEquals("http://storage.example/api/downloadbyte?token=xlzx/learn&path=%2Fcourse%2Fc1/i1/imsmanifest.xml",
				intent.getStringExtra("path"));

		tap(list, 1);
		// Item i2 has no stored breakpoint, so its section time is "0". It also opens a different
		// screen type than item i1.
		assertEquals("0", ((MCSectionModel) started(list, MCSFPScreenActivity.class).getSerializableExtra("section")).getTime());
		tap(list, 2);
		assertEquals("/course/c1/i3", started(list, XLSingleScreenActivity.class).getStringExtra("cloudPath"));

		// with the site out of reach an item still opens, from its start
		StubServer.stop();
		// With the server stopped, the saved "7" can't be fetched, so the same item opens at "0".
		tap(list, 0);
		assertEquals("0", ((MCSectionModel) started(list, MCSFPImageBaseActivity.class).getSerializableExtra("section")).getTime());
	}

	@Test
	public void twoTickedItemsAreQueuedAndShowCaching() throws Exception {
		// Registered before the list opens, so the space check at commit finds room.
		roomOnTheCard();
		XLCourseDetailToListActivity list = chapters();
		list.findViewById(R.id.tv_download).performClick();
		AppRun.waitFor(() -> box(list, 0).getVisibility() == View.VISIBLE);
		box(list, 0).performClick();
		box(list, 1).performClick();
		// The counter holds the number of ticked rows: two here.
		assertEquals("2", counter(list));

		list.findViewById(R.id.commit).performClick();
		AppRun.waitWithClock(() -> MCDownloadQueue.mDownloadTasks.size() == 2 && shown(list, 0, R.id.iv_caching_status));
		// The key set is sorted through a TreeSet so the check doesn't depend on map order; each
		// key is the item id followed by "SFP".
		assertEquals("[i1SFP, i2SFP]", new TreeSet<String>(MCDownloadQueue.mDownloadTasks.keySet()).toString());
		assertTrue(shown(list, 1, R.id.iv_caching_status));
		// The unticked third row shows neither a caching mark nor a check box once the commit has
		// run.
		assertTrue(!shown(list, 2, R.id.iv_caching_status) && !shown(list, 2, R.id.check));

		// a queued item opens with its own presentation
		tap(list, 0);
		// A queued item's screen gets an xmlPath inside that item's own data folder.
		String xmlPath = started(list, MCSFPImageBaseActivity.class).getStringExtra("xmlPath");
		assertTrue(xmlPath, xmlPath.endsWith("/i1/data/jalnorioPresentation.xml"));
		tap(list, 1);
		xmlPath = started(list, MCSFPScreenActivity.class).getStringExtra("xmlPath");
		assertTrue(xmlPath, xmlPath.endsWith("/i2/data/jalnorioPresentation.xml"));
	}

	@Test
	public void onlyTheItemsStillTickedAreQueuedAndOnlyWithRoom() throws Exception {
		XLCourseDetailToListActivity list = chapters();
		list.findViewById(R.id.tv_download).performClick();
		AppRun.waitFor(() -> box(list, 0).getVisibility() == View.VISIBLE);
		box(list, 0).performClick();
		// No storage stats are registered yet, so the commit shows a dialog and queues nothing.
		list.findViewById(R.id.commit).performClick();
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您的手机剩余内存空间不足"));
		assertTrue(MCDownloadQueue.mDownloadTasks.isEmpty());
		ShadowDialog.getLatestDialog().dismiss();

		roomOnTheCard();
		list.findViewById(R.id.tv_download).performClick();
		AppRun.waitFor(() -> box(list, 0).getVisibility() == View.VISIBLE);
		// The tick from the cancelled attempt isn't kept: the count starts again at 0.
		assertEquals("0", counter(list));
		box(list, 0).performClick();
		// Selecting all ticks all three rows, including row 0 that was already ticked, giving 3.
		// Unticking row 2 then leaves 2.
		list.findViewById(R.id.tv_all).performClick();
		AppRun.waitFor(() -> box(list, 2).isChecked());
		assertEquals("3", counter(list));
		box(list, 2).performClick();
		assertEquals("2", counter(list));
		list.findViewById(R.id.commit).performClick();
		AppRun.waitWithClock(() -> MCDownloadQueue.mDownloadTasks.size() == 2);
		// Lets pending requests finish, so the key check sees the final queue and not an
		// intermediate one.
		settle();
		assertEquals("[i1SFP, i2SFP]", new TreeSet<String>(MCDownloadQueue.mDownloadTasks.keySet()).toString());
	}
}
