/*
 * Checks the Learn tab on a logged-in student against the test server's courses: one tab per
 * course type, a paged course list per tab, and a footer that loads further pages. The helpers
 * share one path: learnTab opens the tab, page reaches one fragment's course_list once it has
 * rows, and rows reads the bound row texts through the adapter. Server-down cases show what the
 * app has stored from an earlier visit, or the empty view when it has nothing.
 */
package cn.com.jalnorio.xlzx.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.com.jalnorio.xlzx.AppRun;
import cn.com.jalnorio.xlzx.R;
import cn.com.jalnorio.xlzx.ui.activity.XLCourseDetailToListActivity;
import cn.com.jalnorio.xlzx.ui.activity.XLMainActivity;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.zaldevo.imooc.logic.model.MCCourseModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Issue 12: the Learn tab, one page per course type, each a paged list of that type's courses. */
@RunWith(RobolectricTestRunner.class)
public class LearnJobTest {

	/** Taps the Learn tab and waits until its pager has pages or its empty view shows. */
	private static ViewPager learnTab(XLMainActivity main) {
		main.findViewById(R.id.rb_study).performClick();
		// Either condition ends the wait: with the server down and nothing stored, the pager never
		// gets an adapter and only the empty view shows. The pager is looked up again on each
		// check because the tab's views appear only after the tap.
		AppRun.waitFor(() -> main.findViewById(R.id.viewpager) != null
				&& (((ViewPager) main.findViewById(R.id.viewpager)).getAdapter() != null
						|| emptyView((ViewPager) main.findViewById(R.id.viewpager)).getVisibility() == View.VISIBLE));
		return (ViewPager) main.findViewById(R.id.viewpager);
	}

	private static View emptyView(ViewPager pager) {
		return ((View) pager.getParent()).findViewById(R.id.empty_view);
	}

	/** The course list of page i, once it shows rows. */
	private static ListView page(ViewPager pager, int i) {
		// The list fills only after its request is answered, so the wait for rows keeps callers
		// from reading an empty page.
		ListView list = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView()
				.findViewById(R.id.course_list);
		AppRun.waitFor(() -> rows(list).size() > 0);
		return list;
	}

	/** The texts of each row that the list binds (name, credit), footer and header left out. */
	private static List<List<String>> rows(ListView list) {
		List<List<String>> rows = new ArrayList<List<String>>();
		ListAdapter adapter = list.getAdapter();
		// The bounds skip header and footer positions; for example, 1 header, 10 courses and a
		// footer give a count of 12, so positions 1 to 10 are read. A null convertView makes the
		// adapter build a fresh view for each position, so rows scrolled off screen are counted
		// too.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			rows.add(AppRun.texts(adapter.getView(i, null, list)));
		}
		return rows;
	}

	/** Whether the drawable is a picture that Glide loaded (alone or fading in), not its error picture. */
	private static boolean loaded(Drawable drawable) {
		if (drawable instanceof TransitionDrawable) {
			// During a fade-in, layer 1 of the transition is the new picture and layer 0 is the
			// one it replaces.
			drawable = ((TransitionDrawable) drawable).getDrawable(1);
		}
		return drawable instanceof GlideBitmapDrawable;
	}

	@Test
	public void showsOnePagePerTypeWithItsCourses() throws Exception {
		ViewPager pager = learnTab(AppRun.login("student", "123456"));
		TabLayout tabs = (TabLayout) ((View) pager.getParent()).findViewById(R.id.tablayout);
		assertEquals(Arrays.asList("必修课", "选修课"), AppRun.texts(tabs));
		assertTrue(tabs.isFillViewport());
		ListView required = page(pager, 0);
		assertEquals(Arrays.asList(Arrays.asList("计算机基础", "4"), Arrays.asList("高等数学", "5")), rows(required));
		// a row shows its course's picture from the site
		ImageView photo = (ImageView) required.getChildAt(required.getHeaderViewsCount()).findViewById(R.id.course_img);
		AppRun.waitWithClock(() -> loaded(photo.getDrawable()));
		List<List<String>> electives = rows(page(pager, 1));
		// The first electives page holds 10 rows; the load-more test relies on this count before
		// it appends the 11th.
		assertEquals(10, electives.size());
		assertEquals(Arrays.asList("摄影欣赏", "2"), electives.get(0));
	}

	@Test
	public void loadMoreAppendsTheNextPageUntilThereIsNoMore() throws Exception {
		ListView electives = page(learnTab(AppRun.login("student", "123456")), 1);
		View more = footer(electives);
		// a load-more while the server is down gets nothing, and the next one asks for the same page
		StubServer.stop();
		more.performClick();
		// A failed load puts the footer text back to 查看更多, which shows the click is finished
		// before the server restarts.
		AppRun.waitFor(() -> AppRun.texts(more).contains("查看更多"));
		StubServer.start();
		more.performClick();
		// Any toast also ends the wait, so a load that reports an error fails on the assert below
		// instead of timing out.
		AppRun.waitFor(() -> rows(electives).size() == 11 || ShadowToast.getTextOfLatestToast() != null);
		assertEquals(11, rows(electives).size());
		assertEquals(Arrays.asList("应用文写作", "2"), rows(electives).get(10));
		more.performClick();
		// With no further page, the click only shows the toast and the list keeps its 11 rows.
		AppRun.waitFor(() -> "已经到底啦".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, rows(electives).size());
	}

	private static View footer(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// The last adapter position is the footer, the same position that rows leaves out.
		return adapter.getView(adapter.getCount() - 1, null, list);
	}

	@Test
	public void tappingACourseOpensItsChapters() throws Exception {
		XLMainActivity main = AppRun.login("student", "123456");
		ListView required = page(learnTab(main), 0);
		// A null view is enough here; the position just past the headers is the first course, c1.
		required.performItemClick(null, required.getHeaderViewsCount(), 0);
		XLCourseDetailToListActivity chapters = AppRun.next(main, XLCourseDetailToListActivity.class);
		MCCourseModel course = (MCCourseModel) chapters.getIntent().getSerializableExtra("course");
		assertEquals("c1", course.getId());
		assertEquals("计算机基础", course.getName());
	}

	@Test
	public void storedTypesAndCoursesShowWithTheServerDown() throws Exception {
		XLMainActivity main = AppRun.login("student", "123456");
		StubServer.stop();
		// The server is stopped before Learn has ever loaded, so there is nothing stored and only
		// the empty view can show.
		assertEquals(View.VISIBLE, emptyView(learnTab(main)).getVisibility());

		// Loading the electives page with the server up stores both types and their courses, which
		// the next server-down login then shows.
		page(learnTab(AppRun.login("student", "123456")), 1);
		XLMainActivity again = AppRun.login("student", "123456");
		StubServer.stop();
		ViewPager pager = learnTab(again);
		assertEquals(Arrays.asList("必修课", "选修课"), AppRun.texts(((View) pager.getParent()).findViewById(R.id.tablayout)));
		assertEquals(Arrays.asList("计算机基础", "4"), rows(page(pager, 0)).get(0));
		assertEquals(10, rows(page(pager, 1)).size());
	}
}
