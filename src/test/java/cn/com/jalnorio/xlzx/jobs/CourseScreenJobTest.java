package cn.com.jalnorio.xlzx.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.jalnorio.xlzx.AppRun;
import cn.com.jalnorio.xlzx.R;
import cn.com.jalnorio.xlzx.ui.activity.XLFragmentChangeActivity;
import cn.com.jalnorio.xlzx.ui.activity.XLLoginActivity;

import com.zaldevo.base.download.MCDownloadQueue;
import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.model.MCBreakPointModel;
import com.zaldevo.imooc.logic.model.MCCourseModel;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.logic.save.MCSaveData;
import com.zaldevo.imooc.logic.service_.MCLearningRecordService;
import com.zaldevo.imooc.ui.SFPscreen.MCSFPImageBaseActivity;
import com.zaldevo.imooc.ui.SFPscreen.MCSFPScreenActivity;
import com.zaldevo.imooc.ui.index.MCFragmentChangeActivity;
import com.zaldevo.imooc.ui.index.MCMenuItemFragment;
import com.zaldevo.imooc.ui.note.MCAllNoteMenuFragment;
import com.zaldevo.imooc.ui.search.MCMyNoteSearchActivity;
import com.zaldevo.imooc.ui.showmooc.MCSFPListActivity;
import com.zaldevo.imooc.ui.showmooc.ShowSACActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.MediaHandlers;

/**
 * The base code's course screen, opened as the course list opens it, and the slide-out menu in its
 * host, each after login on the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseScreenJobTest {

	/** Runs the main looper with its clock, as the player and delayed loads move on with time, until done holds. */
	private static void run(BooleanSupplier done) throws InterruptedException {
		// Each turn moves the looper clock 100 ms and sleeps 100 ms, so both posted work and
		// background threads move on; it fails after 20 s.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	/** The breakpoint that the stand-in keeps for an item of the course, as the app asks for it. */
	private static String breakPoint(Context context, String itemId) {
		final String[] time = { null };
		new MCLearningRecordService().xl_getBreakPointPlay("c1", itemId,
				(result, list) -> time[0] = ((MCBreakPointModel) list.get(0)).getVideoTime(), context);
		AppRun.waitFor(() -> time[0] != null);
		return time[0];
	}

	/** Whether the menu's content area shows the text, and no other content's. */
	private static boolean shows(Activity host, int text) {
		// Comparing with a one-text list fails if text from another content is still shown in the
		// frame.
		return AppRun.texts(host.findViewById(R.id.content_frame)).equals(Arrays.asList(host.getString(text)));
	}

	private static void tap(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, position);
	}

	@Test
	public void courseScreenShowsItsChaptersAndPlaysAVideoSectionFromItsBreakpoint() throws Exception {
		Activity main = AppRun.login("student", "123456");
		// On Wi-Fi, where the course screen plays video without asking.
		ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		MCCourseModel course = new MCCourseModel();
		course.setId("c1");
		course.setName("计算机基础");
		Bundle bundle = new Bundle();
		bundle.putSerializable("course", course);
		Intent intent = new Intent(main, ShowSACActivity.class).putExtras(bundle);
		ActivityController<ShowSACActivity> controller = Robolectric.buildActivity(ShowSACActivity.class, intent).setup();
		final ShowSACActivity screen = controller.get();
		View root = screen.getWindow().getDecorView();
		AppRun.waitFor(() -> AppRun.texts(root).contains("1.3 操作演示") && AppRun.texts(root).contains("学分：4"));
		assertTrue(AppRun.texts(root).containsAll(Arrays.asList("1.1 计算机的发展", "1.2 计算机的组成")));

		// The video item plays in the screen's player: the segmented video that its presentation names.
		ListView chapters = (ListView) screen.findViewById(R.id.listview);
		tap(chapters, 2);
		// Over 3000 ms played, so the pause below saves a breakpoint of at least 3.
		run(() -> screen.mVideoFragment.isPlaying() && screen.mVideoFragment.getCurrentPosition() > 3000);
		assertEquals("1.3 操作演示", ((TextView) screen.findViewById(R.id.titleText)).getText().toString());
		assertTrue(MediaHandlers.requests.toString().contains("/videoForSeg/yunPan/c1i3.VIDEOSEGMENTS/360p_0.flv"));

		// Leaving saves the breakpoint, and the next play starts from it.
		controller.pause();
		AppRun.waitFor(() -> !breakPoint(screen, "i3").equals("0"));
		int saved = Integer.parseInt(breakPoint(screen, "i3"));
		assertTrue(saved >= 3);
		controller.resume();
		tap(chapters, 2);
		run(() -> screen.mVideoFragment.isPlaying());
		// The breakpoint is in seconds and the position in ms: a saved 4 needs a position of at
		// least 4000.
		assertTrue(screen.mVideoFragment.getCurrentPosition() >= saved * 1000);

		// A courseware item opens its screen, which loads the item's presentation from the store.
		tap(chapters, 0);
		MCSFPImageBaseActivity courseware = AppRun.next(screen, MCSFPImageBaseActivity.class);
		ListView nodes = (ListView) courseware.findViewById(R.id.section_list);
		run(() -> nodes.getAdapter().getCount() > 0);

		// The composer's note button opens the screen that MCCourseConst names for it, for the course.
		screen.findViewById(R.id.focus_img).performClick();
		screen.findViewById(R.id.composer_button_sleep).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Intent note = shadowOf(screen).getNextStartedActivity();
		assertEquals(MCMyNoteSearchActivity.class.getName(), note.getComponent().getClassName());
		assertEquals("c1", note.getStringExtra("courseId"));

		// The chapter download popup hands the ticked section to the download queue.
		screen.findViewById(R.id.download_img).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		tap((ListView) popup.getContentView().findViewById(R.id.listview), 0);
		popup.getContentView().findViewById(R.id.download_tv).performClick();
		AppRun.waitFor(() -> MCDownloadQueue.mDownloadTasks.containsKey("i1SFP"));
		// Only row 0 was ticked, so the video item i3 must not be queued.
		assertFalse(MCDownloadQueue.mDownloadTasks.containsKey("i3SFP"));
	}

	@Test
	public void coursewareListOpensTheScreenOfEachItem() throws Exception {
		Activity main = AppRun.login("student", "123456");
		// Course c2's courseware item lists its parts: the course screen opens their list.
		MCCourseModel course = new MCCourseModel();
		course.setId("c2");
		course.setName("高等数学");
		Bundle bundle = new Bundle();
		bundle.putSerializable("course", course);
		ActivityController<ShowSACActivity> controller = Robolectric.buildActivity(ShowSACActivity.class,
				new Intent(main, ShowSACActivity.class).putExtras(bundle)).setup();
		// made again from its saved state (as on a turn), the screen shows the chapters it loads
		controller.recreate();
		ShowSACActivity screen = controller.get();
		AppRun.waitFor(() -> AppRun.texts(screen.getWindow().getDecorView()).contains("1.1 函数与极限"));
		tap((ListView) screen.findViewById(R.id.listview), 0);
		MCSFPListActivity list = AppRun.next(screen, MCSFPListActivity.class);
		ListView items = (ListView) list.findViewById(R.id.sfp_listview);
		assertEquals(Arrays.asList("1.1.1 函数", "1.1.2 极限"), AppRun.texts(items));

		tap(items, 1);
		assertEquals(MCSFPScreenActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		tap(items, 0);
		// peek leaves the start in place for AppRun.next; the same intent is started again below
		// without its section.
		Intent opened = shadowOf(list).peekNextStartedActivity();
		MCSFPImageBaseActivity courseware = AppRun.next(list, MCSFPImageBaseActivity.class);
		ListView nodes = (ListView) courseware.findViewById(R.id.section_list);
		run(() -> nodes.getAdapter().getCount() > 0);
		// opened with no section, the screen loads the same presentation
		opened.removeExtra("section");
		ListView bare = (ListView) Robolectric.buildActivity(MCSFPImageBaseActivity.class, opened).setup().get()
				.findViewById(R.id.section_list);
		run(() -> bare.getAdapter().getCount() > 0);
	}

	@Test
	public void menuShowsTheUserAndSwitchesTheContentOrAsksForLogin() throws Exception {
		Activity main = AppRun.login("student", "123456");
		ActivityController<MCFragmentChangeActivity> controller = Robolectric.buildActivity(MCFragmentChangeActivity.class,
				new Intent(main, MCFragmentChangeActivity.class)).setup();
		// made again from its saved state, as after the process was ended
		controller.recreate();
		MCFragmentChangeActivity host = controller.get();
		// Logged in, the menu shows the nickname and hides the login picture.
		assertEquals(View.VISIBLE, host.findViewById(R.id.nickname).getVisibility());
		assertEquals("张同学", ((TextView) host.findViewById(R.id.nickname)).getText().toString());
		assertEquals(View.INVISIBLE, host.findViewById(R.id.login_pic).getVisibility());

		ListView menu = (ListView) host.findViewById(R.id.menu_lv);
		tap(menu, 1);
		AppRun.waitFor(() -> shows(host, R.string.no_question_label));
		assertTrue(AppRun.texts(host.findViewById(R.id.titleBar)).contains("我的答疑"));
		// each tap shows the chosen item's content, also one made before and the one shown
		tap(menu, 2);
		AppRun.waitFor(() -> shows(host, R.string.no_homework_label));
		tap(menu, 0);
		AppRun.waitFor(() -> shows(host, R.string.no_note_label));
		// Tapping the row already shown keeps its content.
		tap(menu, 0);
		AppRun.waitFor(() -> true);
		assertTrue(shows(host, R.string.no_note_label));

		// Logged out, a row opens the login screen instead of switching.
		MCSaveData.clearUser(host);
		host.sendBroadcast(new Intent(Contants.USER_LOGOUT_ACTION));
		AppRun.waitFor(() -> host.findViewById(R.id.login_pic).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, host.findViewById(R.id.nickname).getVisibility());
		tap(menu, 1);
		AppRun.next(host, XLLoginActivity.class);
		// The login screen opened instead, so the content is still the notes.
		assertTrue(shows(host, R.string.no_note_label));
	}

	/** The note list, also once the screen is made again (as on a rotation), opens the note search. */
	@Test
	public void aMenuWhoseViewIsNotShownCloses() {
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		// Added with no container, so the fragment has no view on screen.
		controller.get().getSupportFragmentManager().beginTransaction().add(new MCMenuItemFragment(), "menu").commit();
		controller.get().getSupportFragmentManager().executePendingTransactions();
		// The test passes only if ending the host with that fragment throws nothing.
		controller.pause().stop().destroy();
		assertTrue(controller.get().isDestroyed());
	}

	@Test
	public void noteListOpensTheNoteSearch() throws Exception {
		Activity main = AppRun.login("student", "123456");
		XLFragmentChangeActivity notes = Robolectric.buildActivity(XLFragmentChangeActivity.class,
				new Intent(main, XLFragmentChangeActivity.class).putExtra("type", "note")).setup().recreate().get();
		AppRun.waitFor(() -> true);
		// Exactly one child: the recreated screen keeps the restored note fragment and does not
		// add a second.
		assertEquals(1, ((ViewGroup) notes.findViewById(R.id.question_content)).getChildCount());
		assertTrue(notes.getSupportFragmentManager().findFragmentById(R.id.question_content) instanceof MCAllNoteMenuFragment);
		notes.findViewById(R.id.right_img).performClick();
		MCMyNoteSearchActivity search = AppRun.next(notes, MCMyNoteSearchActivity.class);
		((TextView) search.findViewById(R.id.search_content)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(search.getString(R.string.no_search_note_label), ((TextView) search.findViewById(R.id.no_info)).getText().toString());
	}
}
