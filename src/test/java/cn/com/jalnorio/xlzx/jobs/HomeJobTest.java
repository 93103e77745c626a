package cn.com.jalnorio.xlzx.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.com.jalnorio.xlzx.AppRun;
import cn.com.jalnorio.xlzx.R;
import cn.com.jalnorio.xlzx.ui.activity.XLLoginActivity;
import cn.com.jalnorio.xlzx.ui.activity.XLMainActivity;

import com.zaldevo.imooc.logic.contants.Contants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Issue 9: the main screen's tabs and its Home tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

	/** The Home sections on the stand-in's data for student: three notices, courses and scores. */
	private static final List<String> SECTIONS = Arrays.asList("通知公告", "更多",
			"2024-12-20", "期末考试安排", "2024-09-01", "选课通知", "2024-08-25", "开学须知", "在学课程", "更多",
			"计算机基础", "4", "高等数学", "5", "摄影欣赏", "2", "成绩查询", "更多",
			"85分", "计算机基础", "52分", "摄影欣赏", "76.5分", "高等数学");

	/**
	 * Stops the server and deletes Home's cache, so the next test loads Home from the server.
	 */
	@After
	public void stop() {
		StubServer.stop();
		forgetHome();
	}

	private static boolean spinning(XLMainActivity main) {
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.refresh_layout);
		// The spinner is the first ProgressBar child; a layout with none counts as not spinning.
		for (int i = 0; i < refresh.getChildCount(); i++) {
			if (refresh.getChildAt(i) instanceof ProgressBar) {
				return refresh.getChildAt(i).getVisibility() == View.VISIBLE;
			}
		}
		return false;
	}

	/** Home, once its sections are in and its spinner has stopped. */
	private static LinearLayout home(XLMainActivity main) {
		LinearLayout sections = (LinearLayout) main.findViewById(R.id.lv_content);
		AppRun.waitFor(() -> sections.getChildCount() > 0 && !spinning(main));
		return sections;
	}

	/** Home's cached answers are gone: the next start loads them from the server. */
	private static void forgetHome() {
		for (String name : new String[] {"homeTitle.txt", "homeNotice.txt", "homeOnline.txt", "homeScore.txt"}) {
			// A file that does not exist is simply skipped.
			new File(Contants.IMAGE_PATH, name).delete();
		}
	}

	/** Logs teacher in on the site at position site of the list that offers both. */
	private static XLMainActivity teacher(int site) throws Exception {
		XLLoginActivity login = AppRun.launch();
		AppRun.type(login, "teacher", "abc123");
		// A login for teacher offers a list of sites in a dialog.
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.listview) != null);
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(site);
		return AppRun.next(login, XLMainActivity.class);
	}

	/** Pulls Home down from its top and lets go; the spinner runs until the sections' answers stop it. */
	private static void pull(XLMainActivity main) {
		View refresh = main.findViewById(R.id.refresh_layout);
		AppRun.pull(refresh, 100, 120, 200, 400, 600, 600);
		// The spinner must show as soon as the pull is released.
		assertTrue(spinning(main));
		home(main);
	}

	/** Waits until the tab's content shows more than its title, and gives its first text. */
	private static String firstText(XLMainActivity main) {
		List<String> shown = new ArrayList<String>();
		AppRun.waitFor(() -> true);
		AppRun.waitFor(() -> {
			shown.clear();
			shown.addAll(AppRun.texts(main.findViewById(R.id.fl_main_content)));
			// More than one text means the tab shows more than its title.
			return shown.size() > 1;
		});
		return shown.get(0);
	}

	@Test
	public void theTabsSwitchAndBackTwiceLeaves() throws Exception {
		XLMainActivity main = AppRun.login("student", "123456");
		// every screen draws its own title bar, with no system one above it
		assertNull(main.getActionBar());
		assertEquals("晨光学院", firstText(main));
		main.findViewById(R.id.rb_study).performClick();
		assertEquals("必修课", firstText(main));
		main.findViewById(R.id.rb_discovery).performClick();
		assertEquals("发现", firstText(main));
		main.findViewById(R.id.rb_mine).performClick();
		assertEquals("我的", firstText(main));
		main.findViewById(R.id.rb_home).performClick();
		assertEquals("晨光学院", firstText(main));
		main.onBackPressed();
		// The first back press only warns with a toast; the second one finishes.
		assertEquals("再按一次退出!", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void homeShowsTheStandInsSectionsAndAPullLoadsThemAgain() throws Exception {
		XLMainActivity main = AppRun.login("student", "123456");
		assertEquals(SECTIONS, AppRun.texts(home(main)));
		pull(main);
		assertEquals(SECTIONS, AppRun.texts(home(main)));
	}

	@Test
	public void aTapOnANoticeOpensItsPage() throws Exception {
		XLMainActivity main = AppRun.login("student", "123456");
		((LinearLayout) home(main).getChildAt(0).findViewById(R.id.ll_content_title)).getChildAt(0).performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		// The notice page's intent must resolve to an activity declared by the app.
		assertNotNull(main.getPackageManager().resolveActivity(page, 0));
		assertEquals(AppRun.SITE + "/mobile/notice_detial.action?noticeId=n3", page.getStringExtra("link"));
		assertEquals("期末考试安排", page.getStringExtra("title"));
	}

	@Test
	public void theCachedSectionsShowWithTheServerDown() throws Exception {
		// the first start: Home has nothing cached yet, so it loads from the server
		forgetHome();
		XLMainActivity main = AppRun.login("student", "123456");
		assertEquals(SECTIONS, AppRun.texts(home(main)));
		StubServer.stop();
		// With the server down, the pull shows the cached sections.
		pull(main);
		assertEquals(SECTIONS, AppRun.texts(home(main)));
	}

	@Test
	public void anEmptySectionShowsEmptyAlsoFromTheCache() throws Exception {
		// teacher has no scores: the answer is empty, and so is what is cached of it
		for (int start = 0; start < 2; start++) {
			XLMainActivity main = teacher(0);
			List<String> texts = AppRun.texts(home(main));
			assertEquals(Arrays.asList("成绩查询", "更多", "暂时没有数据"), texts.subList(texts.size() - 3, texts.size()));
		}
	}

	@Test
	public void aHomeWithoutNoticesShowsItsSectionsAlsoFromTheCacheWithTheServerDown() throws Exception {
		// the branch site's Home has courses and scores only; teacher has one course and no scores
		forgetHome();
		List<String> sections = Arrays.asList("在学课程", "更多", "高等数学", "5", "成绩查询", "更多", "暂时没有数据");
		// The second pass shows the sections from the cache the first pass wrote.
		for (int start = 0; start < 2; start++) {
			XLMainActivity main = teacher(1);
			assertEquals(sections, AppRun.texts(home(main)));
			StubServer.stop();
			pull(main);
			assertEquals(sections, AppRun.texts(home(main)));
		}
	}

	@Test
	public void theSpinnerStopsWhenHomeCantLoad() throws Exception {
		// the server goes down between the login and Home's first request, for its title
		forgetHome();
		XLLoginActivity login = AppRun.launch();
		AppRun.type(login, "student", "123456");
		// The server stops after the main screen is requested but before it is built.
		AppRun.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		StubServer.stop();
		XLMainActivity main = AppRun.next(login, XLMainActivity.class);
		AppRun.waitFor(() -> !spinning(main));
	}
}
