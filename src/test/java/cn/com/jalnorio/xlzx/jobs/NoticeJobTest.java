package cn.com.jalnorio.xlzx.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.jalnorio.xlzx.AppRun;
import cn.com.jalnorio.xlzx.R;
import cn.com.jalnorio.xlzx.model.XLNoticeModel;
import cn.com.jalnorio.xlzx.ui.activity.XLMainActivity;
import cn.com.jalnorio.xlzx.ui.activity.XLNoticeListActivity;
import com.zaldevo.imooc.logic.utils.OpenOtherUrlActivity;
import cn.com.jalnorio.xlzx.util.db.DBManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Issue 11: the notice list from Home's "more", its read marks, and the stored rows. */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobTest {

	/** Taps "more" on Home's notices section and waits for the list's rows (none when empty). */
	private static ListView openNotices(XLMainActivity main, int rows) {
		// Home's notices section must have loaded first; the first tv_more found is taken to be
		// its own.
		AppRun.waitFor(() -> main.findViewById(R.id.tv_more) != null);
		main.findViewById(R.id.tv_more).performClick();
		XLNoticeListActivity notices = AppRun.next(main, XLNoticeListActivity.class);
		ListView list = (ListView) notices.findViewById(R.id.notice_list);
		// Counts laid-out children, so only rows actually on screen count.
		AppRun.waitFor(() -> list.getChildCount() == rows);
		return list;
	}

	/** Each row's mark: true for the unread icon (new_sms), false for the read one (old_sms). */
	private static List<Boolean> unread(ListView list) {
		List<Boolean> marks = new ArrayList<Boolean>();
		for (int i = 0; i < list.getChildCount(); i++) {
			ImageView mark = (ImageView) list.getChildAt(i).findViewById(R.id.iv_new_news);
			int res = shadowOf(mark.getDrawable()).getCreatedFromResId();
			// Any other drawable gives null, so a comparison against true and false then fails.
			marks.add(res == R.drawable.new_sms ? Boolean.TRUE : res == R.drawable.old_sms ? Boolean.FALSE : null);
		}
		return marks;
	}

	/** The colour at the middle of the row's mark. */
	private static int colour(ListView list, int row) {
		ImageView mark = (ImageView) list.getChildAt(row).findViewById(R.id.iv_new_news);
		return ((BitmapDrawable) mark.getDrawable()).getBitmap().getPixel(5, 5);
	}

	/** The stored notices as id=status. */
	private static List<String> stored() {
		List<String> rows = new ArrayList<String>();
		for (XLNoticeModel model : new DBManager().queryNoticeList()) {
			rows.add(model.getId() + "=" + model.readStatus);
		}
		return rows;
	}

	/** Pulls the list down and waits for the answer and the spinner's fixed two seconds. */
	private static void pull(ListView list) {
		// The wait below compares by identity: it ends once position 0 holds a new object, after
		// the adapter got the reloaded list.
		final Object shown = list.getCount() > 0 ? list.getItemAtPosition(0) : null;
		View swipe = list.getRootView().findViewById(R.id.swipe);
		AppRun.pull(swipe, 100, 130, 400, 800, 800);
		AppRun.waitFor(() -> list.getCount() > 0 && list.getItemAtPosition(0) != shown);
		// Runs the main looper two seconds ahead so the spinner's fixed delay has passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void noticesShowAndTapMarksReadAcrossReloads() throws Exception {
		XLMainActivity main = AppRun.login("student", "123456");
		// a notice stored on an earlier load that the server no longer lists
		XLNoticeModel gone = new XLNoticeModel();
		gone.setId("n0");
		gone.readStatus = "1";
		new DBManager().insertNoticeList(Arrays.asList(gone));

		ListView list = openNotices(main, 3);
		assertEquals(Arrays.asList("期末考试安排", "通知公告", "2024-12-20", "选课通知", "通知公告", "2024-09-01",
				"开学须知", "通知公告", "2024-08-25"), AppRun.texts(list));
		assertEquals(Arrays.asList(true, true, true), unread(list));
		// Only the listed notices stay stored, each new one unread (0); n0 from above is dropped.
		AppRun.waitFor(() -> stored().equals(Arrays.asList("n3=0", "n2=0", "n1=0")));

		list.performItemClick(list.getChildAt(1), 1, 1);
		OpenOtherUrlActivity page = AppRun.next((XLNoticeListActivity) list.getContext(), OpenOtherUrlActivity.class);
		assertEquals(AppRun.SITE + "/mobile/notice_detial.action?noticeId=n2", page.getIntent().getStringExtra("link"));
		assertEquals("选课通知", page.getIntent().getStringExtra("title"));
		// Only the tapped row turns read.
		assertEquals(Arrays.asList(true, false, true), unread(list));
		// the read mark shows, in another colour than an unread one
		assertEquals(0xff, Color.alpha(colour(list, 1)));
		assertNotEquals(colour(list, 0), colour(list, 1));

		pull(list);
		assertEquals(Arrays.asList(true, false, true), unread(list));
		// The reload keeps n2 read while the others stay unread.
		assertEquals(Arrays.asList("n3=0", "n2=1", "n1=0"), stored());
	}

	@Test
	public void storedRowsShowWithServerDownAndEmptyViewWithNone() throws Exception {
		XLMainActivity first = AppRun.login("student", "123456");
		AppRun.waitFor(() -> first.findViewById(R.id.tv_more) != null);
		// Stopped after Home has shown its sections, so only the notice list's own request fails,
		// with nothing stored yet.
		StubServer.stop();
		ListView list = openNotices(first, 0);
		View empty = list.getRootView().findViewById(R.id.empty_view);
		AppRun.waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals("网络开小差了", ((TextView) empty.findViewById(R.id.tv_empty)).getText().toString());

		// a load with the server up stores the notices (a new start: the stand-in forgets sessions)
		XLMainActivity main = AppRun.login("student", "123456");
		openNotices(main, 3);
		AppRun.waitFor(() -> stored().size() == 3);

		// With the server down again, the three stored notices show in the same order.
		StubServer.stop();
		list = openNotices(main, 3);
		assertEquals(Arrays.asList("期末考试安排", "通知公告", "2024-12-20", "选课通知", "通知公告", "2024-09-01",
				"开学须知", "通知公告", "2024-08-25"), AppRun.texts(list));
	}
}
