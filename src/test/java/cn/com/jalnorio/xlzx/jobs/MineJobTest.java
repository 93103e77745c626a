/*
 * Logs in as student, opens the Mine tab and checks the header's name and id against the login
 * answer, plus the menu rows. It also checks that a pull-to-refresh replaces the menu rather than
 * adding to it. Menu rows open OpenOtherUrlActivity with a link built from AppRun.SITE, and the
 * header opens the personal details. Those details get the same refresh check.
 */
package cn.com.jalnorio.xlzx.jobs;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.jalnorio.xlzx.AppRun;
import cn.com.jalnorio.xlzx.R;
import cn.com.jalnorio.xlzx.ui.activity.XLMainActivity;
import cn.com.jalnorio.xlzx.ui.activity.XLPersonInfoActivity;
import com.zaldevo.imooc.logic.utils.OpenOtherUrlActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Mine tab: the logged-in user, the site's menu, a menu row's page and the personal details. */
@RunWith(RobolectricTestRunner.class)
public class MineJobTest {

	/** The row of the menu that shows text. */
	private static View row(LinearLayout menu, String text) {
		// Only direct children are scanned, each matched on all texts in its subtree. The first
		// matching row wins.
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (AppRun.texts(menu.getChildAt(i)).contains(text)) {
				return menu.getChildAt(i);
			}
		}
		// Fails the test with the missing row's text instead of returning null.
		throw new AssertionError("no row " + text);
	}

	@Test
	public void mineShowsUserAndMenuAndOpensRowAndDetails() throws Exception {
		XLMainActivity main = AppRun.login("student", "123456");
		main.findViewById(R.id.rb_mine).performClick();
		// The condition is already true, so this only gives AppRun.waitFor's own processing a turn
		// after the tab click.
		AppRun.waitFor(() -> true);
		// the tab shown is the one visible in the tab frame
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.fl_main_content);
		// If several children are visible the last one is kept. If none is, mine stays null and
		// the lookup below fails.
		View mine = null;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (tabs.getChildAt(i).getVisibility() == View.VISIBLE) {
				mine = tabs.getChildAt(i);
			}
		}
		final LinearLayout menu = (LinearLayout) mine.findViewById(R.id.lv_content);
		// The menu is filled after the tab shows, so its rows are awaited before anything is read.
		AppRun.waitFor(() -> menu.getChildCount() > 0);
		View head = mine.findViewById(R.id.user_info_layout);
		assertEquals("张同学", ((TextView) head.findViewById(R.id.my_user_name)).getText().toString());
		assertEquals("student", ((TextView) head.findViewById(R.id.my_login_id)).getText().toString());
		List<String> rows = AppRun.texts(menu);
		// Four rows in this order; the last joins its label with the current semester's name.
		assertEquals("[我的信箱, 我的积分, 我的动态, 当前学期 2024年秋季学期]", rows.toString());

		// pulling the page down loads the menu again in place of what it shows
		menu.addView(new View(main), 0);
		// A bare View was put at index 0 as a marker. The refresh passes only when there are four
		// text rows again and a RelativeLayout heads the list, so the marker was cleared rather
		// than rows appended.
		AppRun.pull(mine.findViewById(R.id.refresh_layout), 100, 130, 400, 800, 800);
		AppRun.waitFor(() -> AppRun.texts(menu).size() == 4 && menu.getChildAt(0) instanceof RelativeLayout);

		row(menu, "我的信箱").performClick();
		OpenOtherUrlActivity page = AppRun.next(main, OpenOtherUrlActivity.class);
		// The page gets its address in the "link" extra, as the site root plus the row's path.
		assertEquals(AppRun.SITE + "/mobile/mail.action", page.getIntent().getStringExtra("link"));
		row(menu, "我的动态").performClick();
		page = AppRun.next(main, OpenOtherUrlActivity.class);
		assertEquals(AppRun.SITE + "/mobile/trends.action", page.getIntent().getStringExtra("link"));

		// Tapping the header opens the personal details screen.
		head.performClick();
		XLPersonInfoActivity info = AppRun.next(main, XLPersonInfoActivity.class);
		final ViewGroup details = (ViewGroup) info.findViewById(R.id.lv_content);
		AppRun.waitFor(() -> details.getChildCount() > 0);
		assertEquals("student", ((TextView) info.findViewById(R.id.user_id)).getText().toString());
		assertEquals("张同学", ((TextView) info.findViewById(R.id.user_name)).getText().toString());
		// Eight texts as label/value pairs; an unfilled phone shows a placeholder value.
		assertEquals("[学号, student, 姓名, 张同学, 专业, 计算机应用, 手机, 未填写]", AppRun.texts(details).toString());

		// pulling the details down far enough loads them again
		details.addView(new View(info), 0);
		// Same marker check as the menu. Eight texts afterwards means the reload replaced the rows
		// rather than doubling them.
		AppRun.pull(info.findViewById(R.id.scrollView), 100, 130, 400, 800, 800);
		AppRun.waitFor(() -> details.getChildAt(0) instanceof RelativeLayout);
		assertEquals(8, AppRun.texts(details).size());
	}
}
