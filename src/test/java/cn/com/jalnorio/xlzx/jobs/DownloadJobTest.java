package cn.com.jalnorio.xlzx.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.jalnorio.xlzx.AppRun;
import cn.com.jalnorio.xlzx.R;
import cn.com.jalnorio.xlzx.ui.activity.XLCourseDetailToListActivity;
import cn.com.jalnorio.xlzx.ui.activity.XLFragmentChangeActivity;
import cn.com.jalnorio.xlzx.ui.activity.XLMainActivity;

import com.jalnorio.media.JalnorioMediaPlayerCommonFragment;
import com.jalnorio.mediaplayer.JalnorioJsonPlayPlayerFragment;
import com.jalnorio.mediaplayer.JalnorioMediaPlayer;
import com.zaldevo.base.define.MCBaseDefine.MCDownloadNodeType;
import com.zaldevo.base.download.MCDownloadHelper;
import com.zaldevo.base.download.MCDownloadQueue;
import com.zaldevo.base.download.MCDownloadTask;
import com.zaldevo.base.download.MCDownloadVideoNode;
import com.zaldevo.imooc.logic.model.MCLearnOfflineRecord;
import com.zaldevo.imooc.logic.whatydb.dao.base.OfflineDao;
import com.zaldevo.imooc.ui.SFPscreen.MCSFPImageBaseActivity;
import com.zaldevo.imooc.ui.SFPscreen.MCSFPScreenActivity;
import com.zaldevo.imooc.ui.download.DownloadSectionsActivity;
import com.zaldevo.imooc.ui.download.MCJsonPlayActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import stubserver.MediaHandlers;
import stubserver.StubServer;

/**
 * Issue 15: downloads queued from a course's chapter list, the download lists (Mine's "my cache"
 * and a course's sections), pause and resume, delete, and offline play.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {

	@Before
	public void setUp() throws Exception {
		// Each test is a new app process: no download service bound and no download queue yet.
		MCDownloadHelper.isBind = false;
		// Statics live on from test to test in one JVM, so the bound service and the queue's tasks
		// are reset here.
		MCDownloadHelper.mService = null;
		MCDownloadQueue.mDownloadTasks.clear();
		// Clearing the singleton by reflection makes the next getInstance build a fresh queue.
		Field queue = MCDownloadQueue.class.getDeclaredField("instance");
		queue.setAccessible(true);
		queue.set(null, null);
		// The phone is on Wi-Fi (downloads run only there) with room for downloads.
		network(true);
		// With Robolectric's 4096-byte blocks, 1 << 20 blocks are 4 GB and 1 << 19 free blocks are
		// 2 GB. The cache screen therefore reads 2.00GB used and 2.00GB left.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		// Only the pause test slows the media; the other tests run at this rate.
		MediaHandlers.bytesPerSecond = 0;
	}

	@Test
	public void queuedSectionsDownloadPauseResumeDeleteAndPlayOffline() throws Exception {
		// Slow media, so that a download can be paused on its way.
		MediaHandlers.bytesPerSecond = 20000;
		XLMainActivity main = AppRun.login("student", "123456");
		queue(main, 0, 1);
		// Chapter rows 0 and 1 are queued under these keys.
		MCDownloadTask one = MCDownloadQueue.mDownloadTasks.get("i1SFP");
		MCDownloadTask two = MCDownloadQueue.mDownloadTasks.get("i2SFP");

		// Mine → my cache: the course with its two sections, downloading, and the space used.
		ListView courseList = myCache(main);
		Activity cache = (Activity) courseList.getContext();
		List<String> course = AppRun.texts(courseList.getChildAt(0));
		assertEquals("计算机基础", course.get(0));
		// The third text is the number of sections queued for the course.
		assertEquals("2", course.get(2));
		assertEquals(View.VISIBLE, courseList.getChildAt(0).findViewById(R.id.downloading_img).getVisibility());
		assertEquals("已用2.00GB，剩余2.00GB", ((TextView) cache.findViewById(R.id.sdcard_space)).getText().toString());

		// The course's sections with their progress; pausing one stops it while the other finishes.
		DownloadSectionsActivity sections = sections(courseList);
		ListView sectionList = (ListView) sections.findViewById(R.id.mListView);
		// Wait until the second section has bytes, so the tap below pauses a running download.
		AppRun.waitFor(() -> sectionList.getAdapter().getCount() == 2 && two.getNode().downloadSize > 0);
		// The control's level is 2 while the section downloads; pausing turns it to 1.
		assertEquals(2, row(sectionList, "1.2 计算机的组成").findViewById(R.id.download_controll).getBackground().getLevel());
		sectionList.performItemClick(row(sectionList, "1.2 计算机的组成"), sectionList.getPositionForView(row(sectionList, "1.2 计算机的组成")), 0);
		AppRun.waitFor(() -> one.getNode().isDownloadOver());
		// Downloads run on their own threads in real time. The sleep gives a running download time
		// to grow, so an unchanged size proves the pause.
		long paused = two.getNode().downloadSize;
		Thread.sleep(2000);
		advance(400);
		assertEquals(paused, two.getNode().downloadSize);
		assertFalse(two.getNode().isDownloadOver());
		View pausedRow = row(sectionList, "1.2 计算机的组成");
		assertEquals(1, pausedRow.findViewById(R.id.download_controll).getBackground().getLevel());

		// Resuming finishes it; both lists show the finished sections.
		sectionList.performItemClick(pausedRow, sectionList.getPositionForView(pausedRow), 0);
		AppRun.waitFor(() -> two.getNode().isDownloadOver());
		advance(400);
		// Row order is not part of the check, so the rows are sorted. Each section is 206.18KB.
		assertEquals("[1.1 计算机的发展, 206.18KB, 1.2 计算机的组成, 206.18KB]", sorted(sectionList));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		course = AppRun.texts(courseList.getChildAt(0));
		// 2 × 206.18KB = 412.36KB, the course's total.
		assertEquals("412.36KB", course.get(3));
		// The downloading mark hides once no section of the course is still downloading.
		assertEquals(View.INVISIBLE, courseList.getChildAt(0).findViewById(R.id.downloading_img).getVisibility());

		// With the stand-in stopped, the finished courseware plays from its download.
		StubServer.stop();
		View rowOne = row(sectionList, "1.1 计算机的发展");
		sectionList.performItemClick(rowOne, sectionList.getPositionForView(rowOne), 0);
		MCSFPImageBaseActivity play = AppRun.next(sections, MCSFPImageBaseActivity.class);
		JalnorioMediaPlayerCommonFragment video = (JalnorioMediaPlayerCommonFragment) play.getFragmentManager()
				.findFragmentById(R.id.fm_video_screen);
		// A position past 2000 ms shows the video actually advancing.
		waitClock(() -> video.getVideoView().getCurrentPosition() > 2000);

		// Edit: select the second section and delete it, its files included.
		File dir = new File(two.getNode().filename);
		// The courseware folder sits two levels above its xml file.
		File ware = new File(two.getNode().getWareXmlPath()).getParentFile().getParentFile();
		assertTrue(dir.exists() && ware.exists());
		// Edit mode makes a row tap select the section instead of pausing or playing it.
		sections.findViewById(R.id.right_tv).performClick();
		advance(100);
		View selected = row(sectionList, "1.2 计算机的组成");
		sectionList.performItemClick(selected, sectionList.getPositionForView(selected), 0);
		sections.findViewById(R.id.delete_tv).performClick();
		advance(300);
		DialogFragment confirm = (DialogFragment) sections.getFragmentManager().findFragmentByTag("删除");
		confirm.getDialog().findViewById(R.id.commit).performClick();
		// Deletion runs off the main thread, so the test waits for the folder to go.
		AppRun.waitFor(() -> !dir.exists());
		assertFalse(ware.exists());
		// Only the first section's task is left in the queue.
		assertEquals("[i1SFP]", MCDownloadQueue.mDownloadTasks.keySet().toString());
		advance(100);
		assertEquals("[1.1 计算机的发展, 206.18KB]", AppRun.texts(sectionList).toString());
	}

	@Test
	public void segmentedVideoPlaysOfflineFromItsRecordAndTheRecordIsSentWhenTheNetworkIsBack() throws Exception {
		XLMainActivity main = AppRun.login("student", "123456");
		// A course video downloaded as a segmented video: the download list's video branch. Nothing in
		// the app queues one (the chapter lists queue courseware), so it goes to the queue here.
		MCDownloadVideoNode node = new MCDownloadVideoNode();
		node.setSectionId("i3");
		node.setCourseId("c1");
		node.setCourseName("计算机基础");
		node.setSectionName("1.3 操作演示");
		node.nodeType = MCDownloadNodeType.MC_VIDEO_TYPE;
		node.downloadUrl = "videoForSeg/yunPan/c1i3.VIDEOSEGMENTS/meta.json";
		// Adding a task before the download service is bound would not start it.
		AppRun.waitFor(() -> MCDownloadHelper.mService != null);
		assertTrue(MCDownloadQueue.getInstance().addDownloadTask(node));
		AppRun.waitFor(() -> node.isDownloadOver());

		// The finished video is listed (its file is the download task's folder).
		DownloadSectionsActivity sections = sections(myCache(main));
		ListView sectionList = (ListView) sections.findViewById(R.id.mListView);
		assertEquals("[1.3 操作演示, 206.18KB]", AppRun.texts(sectionList).toString());

		// With the stand-in stopped it plays from the download, and leaving stores where it was; with
		// no network at all the next play warns, starts there, and keeps the time studied offline.
		StubServer.stop();
		OfflineDao dao = new OfflineDao();
		// The first play starts near 0 because no offline record exists yet.
		assertTrue(playOffline(sections, sectionList, false) < 1000);
		long stopped = Long.parseLong(dao.queryAll().get(0).getRecordTime());
		// About two seconds of play are stored as the position on leaving.
		assertTrue(stopped > 1500);
		network(false);
		// Without any network the player resumes at the stored position or later.
		assertTrue(playOffline(sections, sectionList, true) >= stopped);
		MCLearnOfflineRecord record = dao.queryAll().get(0);
		// The second play adds its own roughly two seconds to the stored position.
		assertTrue(Long.parseLong(record.getRecordTime()) > stopped + 1500);
		assertTrue(Long.parseLong(record.getStudyTime()) > 0);

		// When the network is back the offline study time is sent, and the record keeps none.
		StubServer.start();
		network(true);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// After sending, the record's study time is reset to "0".
		AppRun.waitFor(() -> "0".equals(dao.queryAll().get(0).getStudyTime()));
	}

	@Test
	public void aDownloadedVideoItemPlaysOfflineFromTheDownloadList() throws Exception {
		XLMainActivity main = AppRun.login("student", "123456");
		queue(main, 2);
		MCDownloadTask three = MCDownloadQueue.mDownloadTasks.get("i3SFP");
		AppRun.waitFor(() -> three.getNode().isDownloadOver());
		DownloadSectionsActivity sections = sections(myCache(main));
		ListView sectionList = (ListView) sections.findViewById(R.id.mListView);
		// Wait for the single finished section to be drawn.
		AppRun.waitFor(() -> sectionList.getChildCount() == 1);

		// Its screen shows the presentation's slide beside the video, which plays from the download.
		StubServer.stop();
		sectionList.performItemClick(sectionList.getChildAt(0), 0, 0);
		MCSFPScreenActivity play = AppRun.next(sections, MCSFPScreenActivity.class);
		JalnorioMediaPlayerCommonFragment video = (JalnorioMediaPlayerCommonFragment) play.getFragmentManager()
				.findFragmentById(R.id.fm_video_screen);
		waitClock(() -> video.getVideoView().getCurrentPosition() > 2000);
		PlaybackJobTest.showsSlide(play, PlaybackJobTest.RED);
	}

	@Test
	public void onAMobileConnectionADownloadWaitsUntilTheSettingAllowsIt() throws Exception {
		XLMainActivity main = AppRun.login("student", "123456");
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		// Only a mobile connection is active, so the Wi-Fi-only setting holds the download.
		shadowOf(connectivity).setActiveNetworkInfo(mobile);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		queue(main, 0);
		MCDownloadTask one = MCDownloadQueue.mDownloadTasks.get("i1SFP");
		// After 1.5 seconds on mobile, not one byte has arrived.
		advance(1500);
		assertEquals(0, one.getNode().downloadSize);

		// Mine → settings: allow mobile networks for play and download.
		SettingsJobTest.settings(main).findViewById(R.id.wifi_switch).performClick();
		AppRun.waitFor(() -> one.getNode().isDownloadOver());
	}

	/** Learn → the first course's chapter list: Download, tick the rows, commit; the queue takes them. */
	private static void queue(XLMainActivity main, int... rows) {
		XLCourseDetailToListActivity chapters = ChapterJobTest.chapters(main);
		ListView items = ChapterJobTest.items(chapters);
		chapters.findViewById(R.id.tv_download).performClick();
		// Rows show their check boxes only after Download is tapped.
		AppRun.waitFor(() -> items.getChildAt(0).findViewById(R.id.check).getVisibility() == View.VISIBLE);
		// Each row may appear only once. A second tap unticks it, and the wait for rows.length
		// tasks would time out.
		for (int row : rows) {
			((CheckBox) items.getChildAt(row).findViewById(R.id.check)).performClick();
		}
		chapters.findViewById(R.id.commit).performClick();
		// The commit queues one task per ticked row.
		AppRun.waitFor(() -> MCDownloadQueue.mDownloadTasks.size() == rows.length);
	}

	/** Mine → my cache: its course list, once it shows the one course. */
	private static ListView myCache(XLMainActivity main) {
		main.findViewById(R.id.rb_mine).performClick();
		// The Mine tab's views exist only after the tab is shown.
		AppRun.waitFor(() -> main.findViewById(R.id.rl_download) != null);
		main.findViewById(R.id.rl_download).performClick();
		XLFragmentChangeActivity cache = AppRun.next(main, XLFragmentChangeActivity.class);
		// The course list is the second child of the mListView group.
		ListView courseList = (ListView) ((ViewGroup) cache.findViewById(R.id.mListView)).getChildAt(1);
		AppRun.waitFor(() -> courseList.getAdapter() != null && courseList.getAdapter().getCount() == 1);
		return courseList;
	}

	/** The course's downloaded sections, from its row in my cache. */
	private static DownloadSectionsActivity sections(ListView courseList) {
		courseList.performItemClick(courseList.getChildAt(0), 0, 0);
		return AppRun.next((Activity) courseList.getContext(), DownloadSectionsActivity.class);
	}

	/**
	 * Plays the first row (after the warning that a screen with no network shows) for two seconds
	 * and leaves; the position it started at.
	 */
	private static long playOffline(DownloadSectionsActivity sections, ListView sectionList, boolean warned) throws Exception {
		sectionList.performItemClick(sectionList.getChildAt(0), 0, 0);
		// Gives a warning dialog time to show before it is looked up.
		advance(300);
		if (warned) {
			DialogFragment warning = (DialogFragment) sections.getFragmentManager().findFragmentByTag("设置");
			warning.getDialog().findViewById(R.id.commit).performClick();
		}
		// Robolectric records the started activity but does not launch it, so it is built below
		// from that intent.
		AppRun.waitFor(() -> shadowOf(sections).peekNextStartedActivity() != null);
		Intent intent = shadowOf(sections).getNextStartedActivity();
		assertEquals(MCJsonPlayActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<MCJsonPlayActivity> controller = Robolectric.buildActivity(MCJsonPlayActivity.class, intent).setup();
		JalnorioMediaPlayer player = ((JalnorioJsonPlayPlayerFragment) controller.get().getFragmentManager()
				.findFragmentById(R.id.json_fragment)).getMediaPlayer();
		waitClock(() -> player.getPlaybackState() == JalnorioMediaPlayer.PlayerState.PLAYING);
		long start = player.getCurrentPosition();
		// 1.5 s of real time plus 2 s of looper clock keep the player going for about two seconds.
		Thread.sleep(1500);
		advance(2000);
		// Leaving goes through pause, where the position is stored; the advance lets that store
		// finish.
		controller.pause();
		advance(1200);
		controller.stop().destroy();
		return start;
	}

	private static void network(boolean wifi) {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, wifi, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
		// With no mobile network, Wi-Fi is the only connection the app can see.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// When off, there is no active network at all.
		shadowOf(connectivity).setActiveNetworkInfo(wifi ? info : null);
	}

	/** Runs the main looper with its clock for the time given, as the player's timers need. */
	private static void advance(long millis) throws InterruptedException {
		// Steps of 20 ms move the looper clock and real time together, so background threads and
		// main-looper timers keep pace. A length that is not a multiple of 20 runs one step
		// longer; a length of 0 runs nothing.
		for (long t = 0; t < millis; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** Like AppRun.waitFor, with the main looper's clock running. */
	private static void waitClock(BooleanSupplier done) throws InterruptedException {
		// Gives up after 20 seconds of real time.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			advance(20);
		}
	}

	/** The texts of the list's rows, the rows in order of their texts. */
	private static String sorted(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// A row's texts are joined with ", " before the rows are sorted.
			rows.add(String.join(", ", AppRun.texts(list.getChildAt(i))));
		}
		Collections.sort(rows);
		return rows.toString();
	}

	/** The row of the list that shows the text. */
	private static View row(ListView list, String text) {
		// The first row showing the text wins. With no match, the error lists every row's texts.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppRun.texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text + " in " + AppRun.texts(list));
	}
}
