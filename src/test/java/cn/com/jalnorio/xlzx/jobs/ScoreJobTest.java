package cn.com.jalnorio.xlzx.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.jalnorio.xlzx.AppRun;
import cn.com.jalnorio.xlzx.R;
import cn.com.jalnorio.xlzx.ui.activity.XLMainActivity;
import cn.com.jalnorio.xlzx.ui.activity.XLScoreActivity;
import cn.com.jalnorio.xlzx.ui.activity.XLSearchScoreActivity;
import cn.com.jalnorio.xlzx.ui.fragment.XLScoreListFragmentNew;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Issue 16: score lookup by semester, reached from Home's scores shortcut or its scores "more". */
@RunWith(RobolectricTestRunner.class)
public class ScoreJobTest {

	/** The first view under root that shows text. */
	private static TextView find(View root, String text) {
		// Only the view's own visibility is checked; the search is depth first and returns the
		// first match in child order.
		if (root.getVisibility() == View.VISIBLE && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Logs in and taps Home's scores shortcut. */
	private static XLSearchScoreActivity fromShortcut() throws Exception {
		return fromShortcut(AppRun.login("student", "123456"));
	}

	/** Taps Home's scores shortcut (the cell that takes the tap) once Home shows it. */
	private static XLSearchScoreActivity fromShortcut(XLMainActivity main) {
		tapShortcut(main);
		return scores(main);
	}

	private static void tapShortcut(XLMainActivity main) {
		View shortcuts = main.findViewById(R.id.scrollView_gv);
		AppRun.waitFor(() -> find(shortcuts, "成绩查询") != null);
		View shortcut = find(shortcuts, "成绩查询");
		// The label itself takes no tap; climb to the nearest ancestor that has a click listener.
		while (!shortcut.hasOnClickListeners()) {
			shortcut = (View) shortcut.getParent();
		}
		shortcut.performClick();
	}

	/** Logs in and taps "more" on Home's scores section. */
	private static XLSearchScoreActivity fromMore() throws Exception {
		XLMainActivity main = AppRun.login("student", "123456");
		ViewGroup sections = (ViewGroup) main.findViewById(R.id.lv_content);
		// Home shows three sections; the third is scores, as the title check below confirms before
		// tapping its more.
		AppRun.waitFor(() -> sections.getChildCount() == 3);
		View section = sections.getChildAt(2);
		assertEquals("成绩查询", ((TextView) section.findViewById(R.id.tv_content_title)).getText().toString());
		section.findViewById(R.id.tv_more).performClick();
		return scores(main);
	}

	private static XLSearchScoreActivity scores(XLMainActivity main) {
		XLSearchScoreActivity scores = AppRun.next(main, XLSearchScoreActivity.class);
		AppRun.waitFor(() -> rows(scores).size() > 0);
		return scores;
	}

	/** Each score row as bound: course, score and the score's colour. */
	private static List<List<Object>> rows(XLSearchScoreActivity activity) {
		return rows((ListView) activity.findViewById(R.id.score_list));
	}

	/** Opens the tabbed score screen and waits for its two semesters' pages. */
	private static FragmentPagerAdapter tabbed() {
		ViewPager pager = (ViewPager) Robolectric.buildActivity(XLScoreActivity.class).setup().get().findViewById(R.id.score_viewpager);
		// Waits for the adapter and for one page per semester, two in all.
		AppRun.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
		return (FragmentPagerAdapter) pager.getAdapter();
	}

	private static List<List<Object>> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<List<Object>> rows = new ArrayList<List<Object>>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built through the adapter with no recycled view, so every row counts,
			// not only those laid out on screen.
			View row = adapter.getView(i, null, list);
			TextView score = (TextView) row.findViewById(R.id.tv_score);
			rows.add(Arrays.<Object>asList(((TextView) row.findViewById(R.id.tv_name)).getText().toString(),
					score.getText().toString(), score.getCurrentTextColor()));
		}
		return rows;
	}

	private static int colour(int id) {
		return RuntimeEnvironment.getApplication().getResources().getColor(id);
	}

	private static String title(XLSearchScoreActivity activity) {
		return ((TextView) activity.findViewById(R.id.center_tv)).getText().toString();
	}

	/** Taps the title and picks the semester at position in the list that drops down. */
	private static void pick(XLSearchScoreActivity activity, int position) {
		activity.findViewById(R.id.center_tv).performClick();
		// The semester list is in the latest popup window the app has shown.
		ListView semesters = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.list_menu_speed);
		// A freshly built row view, with the position also passed as id.
		semesters.performItemClick(semesters.getAdapter().getView(position, null, semesters), position, position);
	}

	@Test
	public void firstSemesterScoresShowWithTheirColours() throws Exception {
		XLSearchScoreActivity scores = fromShortcut();
		assertEquals("2024年秋季学期", title(scores));
		assertEquals(Arrays.asList(Arrays.<Object>asList("计算机基础", "85分", colour(R.color.score_good)),
				Arrays.<Object>asList("摄影欣赏", "52分", colour(R.color.score_bad))), rows(scores));
	}

	@Test
	public void pickingAnotherSemesterShowsItsScores() throws Exception {
		XLSearchScoreActivity scores = fromMore();
		pick(scores, 1);
		AppRun.waitFor(() -> rows(scores).size() == 1);
		assertEquals("2024年春季学期", title(scores));
		assertEquals(Arrays.<Object>asList("高等数学", "76.5分", colour(R.color.score_good)), rows(scores).get(0));
	}

	/** Offline, a semester with nothing stored shows the empty view; back online, a pull down loads its scores. */
	@Test
	public void pullToRefreshReloadsTheScores() throws Exception {
		XLSearchScoreActivity scores = fromShortcut();
		ConnectivityManager connectivity = (ConnectivityManager) scores.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept to restore later; with no active network the screen is offline.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// The second semester has nothing stored yet, so offline it can only show the empty view.
		pick(scores, 1);
		AppRun.waitFor(() -> scores.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// The pull lands on the empty view, and goes through it to the list's swipe layout.
		View screen = (View) scores.findViewById(R.id.swipe).getParent();
		AppRun.pull(screen, 100, 120, 200, 400, 600, 600);
		AppRun.waitFor(() -> rows(scores).size() == 1);
		assertEquals("高等数学", rows(scores).get(0).get(0));
		// Once rows load, the empty view is hidden again.
		assertEquals(View.GONE, scores.findViewById(R.id.empty_view).getVisibility());
	}

	/** Opened offline with nothing stored, it shows the empty view; back online, a pull loads the first semester's scores. */
	@Test
	public void aPullAfterAnOfflineOpenLoadsTheSemestersAndTheFirstOnesScores() throws Exception {
		XLMainActivity main = AppRun.login("student", "123456");
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// Home must load its shortcuts while still online; only the score screen opens offline.
		AppRun.waitFor(() -> find(main.findViewById(R.id.scrollView_gv), "成绩查询") != null);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		tapShortcut(main);
		XLSearchScoreActivity scores = AppRun.next(main, XLSearchScoreActivity.class);
		AppRun.waitFor(() -> scores.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);

		shadowOf(connectivity).setActiveNetworkInfo(network);
		AppRun.pull((View) scores.findViewById(R.id.swipe).getParent(), 100, 120, 200, 400, 600, 600);
		// The semesters and the first one's scores both come from this one pull: the two autumn
		// rows.
		AppRun.waitFor(() -> rows(scores).size() == 2);
		assertEquals("2024年秋季学期", title(scores));
		assertEquals("计算机基础", rows(scores).get(0).get(0));
	}

	@Test
	public void storedSemestersAndScoresShowWithTheServerDown() throws Exception {
		XLMainActivity main = AppRun.login("student", "123456");
		// This first visit stores the semesters and scores.
		fromShortcut(main);
		StubServer.stop();
		// Same shortcut with the server down: what shows comes from storage.
		XLSearchScoreActivity again = fromShortcut(main);
		assertEquals("2024年秋季学期", title(again));
		assertEquals(Arrays.<Object>asList("计算机基础", "85分", colour(R.color.score_good)), rows(again).get(0));
	}

	/**
	 * The unused tabbed score screen (one XLScoreListFragmentNew per semester) takes a score with a
	 * decimal, and opened again on the mobile connection it shows the stored semesters.
	 */
	@Test
	public void tabbedScoreScreenShowsADecimalScore() throws Exception {
		AppRun.login("student", "123456");
		ListView spring = (ListView) tabbed().getItem(1).getView().findViewById(R.id.score_list);
		AppRun.waitFor(() -> rows(spring).size() == 1);
		assertEquals(Arrays.<Object>asList("高等数学", "76.5分", colour(R.color.score_good)), rows(spring).get(0));
		// Opening the screen again must again reach two semester pages.
		tabbed();
	}

	/** There a push loads the semester's next page under the first: graduate has eleven scores in autumn, ten a page. */
	@Test
	public void tabbedScoreScreenAddsAPushedPageToTheRowsShown() throws Exception {
		AppRun.login("graduate", "123456");
		XLScoreListFragmentNew autumn = (XLScoreListFragmentNew) tabbed().getItem(0);
		ListView list = (ListView) autumn.getView().findViewById(R.id.score_list);
		// The first page holds ten of graduate's eleven autumn scores.
		AppRun.waitFor(() -> rows(list).size() == 10);
		autumn.onLoadMore();
		// Waits for any change rather than for 11, so a wrong count fails on the asserts instead
		// of in the wait.
		AppRun.waitFor(() -> rows(list).size() != 10);
		assertEquals(11, rows(list).size());
		// The pushed page's one row follows the first ten, at index 10.
		assertEquals("职业生涯规划", rows(list).get(10).get(0));
	}
}
