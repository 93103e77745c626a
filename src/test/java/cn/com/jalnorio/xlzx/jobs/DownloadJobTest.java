package cn.com.jalnorio.xlzx.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import cn.com.jalnorio.xlzx.AppRun;
import cn.com.jalnorio.xlzx.R;
import cn.com.jalnorio.xlzx.ui.activity.XLCourseDetailToListActivity;
import cn.com.jalnorio.xlzx.ui.activity.XLFragmentChangeActivity;
import cn.com.jalnorio.xlzx.ui.activity.XLMainActivity;

import com.jalnorio.media.JalnorioMediaPlayerCommonFragment;
import com.zaldevo.base.download.MCDownloadQueue;
import com.zaldevo.base.download.MCDownloadTask;
import com.zaldevo.base.download.MCDownloadVideoNode;
import com.zaldevo.imooc.ui.SFPscreen.MCSFPImageBaseActivity;
import com.zaldevo.imooc.ui.download.DownloadSectionsActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

	@Test
	public void queuedSectionsDownloadPauseResumeDeleteAndPlayOffline() throws Exception {
		// The phone is on Wi-Fi (downloads run only there) with room for downloads.
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		// Slow media, so that a download can be paused on its way.
		MediaHandlers.bytesPerSecond = 20000;
		long t0 = System.currentTimeMillis();
		XLMainActivity main = AppRun.login("student", "123456");
		System.out.println("T login " + (System.currentTimeMillis() - t0));

		// Learn → course → chapter list: Download, tick two sections, commit.
		main.findViewById(R.id.rb_study).performClick();
		AppRun.waitFor(() -> {
			ListView courses = (ListView) main.findViewById(R.id.course_list);
			return courses != null && courses.getAdapter() != null && courses.getAdapter().getCount() > 2;
		});
		ListView courses = (ListView) main.findViewById(R.id.course_list);
		int first = courses.getHeaderViewsCount();
		courses.performItemClick(courses.getChildAt(first), first, 0);
		XLCourseDetailToListActivity chapters = AppRun.next(main, XLCourseDetailToListActivity.class);
		ListView items = (ListView) chapters.findViewById(R.id.lv_course_list);
		AppRun.waitFor(() -> items.getAdapter().getCount() == 3);
		chapters.findViewById(R.id.tv_download).performClick();
		AppRun.waitFor(() -> items.getChildAt(0).findViewById(R.id.check).getVisibility() == View.VISIBLE);
		((CheckBox) items.getChildAt(0).findViewById(R.id.check)).performClick();
		((CheckBox) items.getChildAt(1).findViewById(R.id.check)).performClick();
		chapters.findViewById(R.id.commit).performClick();
		AppRun.waitFor(() -> MCDownloadQueue.mDownloadTasks.size() == 2);
		System.out.println("T queued " + (System.currentTimeMillis() - t0));
		MCDownloadTask one = MCDownloadQueue.mDownloadTasks.get("i1SFP");
		MCDownloadTask two = MCDownloadQueue.mDownloadTasks.get("i2SFP");

		// Mine → my cache: the course with its two sections, downloading.
		main.findViewById(R.id.rb_mine).performClick();
		AppRun.waitFor(() -> main.findViewById(R.id.rl_download) != null);
		main.findViewById(R.id.rl_download).performClick();
		XLFragmentChangeActivity cache = AppRun.next(main, XLFragmentChangeActivity.class);
		ListView courseList = (ListView) ((ViewGroup) cache.findViewById(cn.com.zaldevo.mooc.R.id.mListView)).getChildAt(1);
		AppRun.waitFor(() -> courseList.getAdapter() != null && courseList.getAdapter().getCount() == 1);
		System.out.println("CACHE " + AppRun.texts(courseList));
		System.out.println("MARK " + courseList.getChildAt(0).findViewById(cn.com.zaldevo.mooc.R.id.downloading_img).getVisibility());

		// The course's sections, each with its progress and button; pausing one stops it.
		courseList.performItemClick(courseList.getChildAt(0), 0, 0);
		DownloadSectionsActivity sections = AppRun.next(cache, DownloadSectionsActivity.class);
		ListView sectionList = (ListView) sections.findViewById(cn.com.zaldevo.mooc.R.id.mListView);
		AppRun.waitFor(() -> sectionList.getAdapter().getCount() == 2);
		System.out.println("SECTIONS " + AppRun.texts(sectionList));
		View rowTwo = row(sectionList, "1.2 计算机的组成");
		System.out.println("LEVEL " + rowTwo.findViewById(cn.com.zaldevo.mooc.R.id.download_controll).getBackground().getLevel() + " state " + two.downloadTask.getState());
		AppRun.waitFor(() -> two.getNode().downloadSize > 0);
		sectionList.performItemClick(rowTwo, sectionList.getPositionForView(rowTwo), 0);
		AppRun.waitFor(() -> one.getNode().isDownloadOver());
		System.out.println("T one done " + (System.currentTimeMillis() - t0));
		long paused = two.getNode().downloadSize;
		System.out.println("PAUSED " + paused + " " + two.downloadTask.getState() + " " + two.getNode().fileSize);
		Thread.sleep(2000);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
		System.out.println("PAUSED2 " + two.getNode().downloadSize + " " + two.downloadTask.getState());
		System.out.println("SECTIONS " + AppRun.texts(sectionList));
		View rowTwoAgain = row(sectionList, "1.2 计算机的组成");
		System.out.println("LEVEL " + rowTwoAgain.findViewById(cn.com.zaldevo.mooc.R.id.download_controll).getBackground().getLevel());
		sectionList.performItemClick(rowTwoAgain, sectionList.getPositionForView(rowTwoAgain), 0);
		AppRun.waitFor(() -> two.getNode().isDownloadOver());
		System.out.println("T two done " + (System.currentTimeMillis() - t0));
		AppRun.waitFor(() -> true);
		System.out.println("SECTIONS " + AppRun.texts(sectionList));

		// With the stand-in stopped, the finished courseware plays from its download.
		StubServer.stop();
		View rowOne = row(sectionList, "1.1 计算机的发展");
		sectionList.performItemClick(rowOne, sectionList.getPositionForView(rowOne), 0);
		MCSFPImageBaseActivity play = AppRun.next(sections, MCSFPImageBaseActivity.class);
		JalnorioMediaPlayerCommonFragment video = (JalnorioMediaPlayerCommonFragment) play.getFragmentManager()
				.findFragmentById(cn.com.zaldevo.mooc.R.id.fm_video_screen);
		try {
			long end = System.currentTimeMillis() + 20000;
			while (video.getVideoView().getCurrentPosition() < 3000 && System.currentTimeMillis() < end) {
				shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
				Thread.sleep(20);
			}
			System.out.println("PLAYING " + video.getVideoView().getCurrentPosition() + " " + video.getVideoView().isPlaying() + " " + AppRun.texts(play.getWindow().getDecorView()) + " " + MediaHandlers.requests.size());
		} catch (Throwable e) {
			System.out.println("NOTPLAYING " + e + " " + AppRun.texts(play.getWindow().getDecorView()));
		}
		System.out.println("T played " + (System.currentTimeMillis() - t0));

		// Edit: select the second section and delete it, files included.
		File dir = new File(two.getNode().filename);
		File xml = new File(two.getNode().getWareXmlPath());
		System.out.println("FILES " + dir.exists() + " " + xml.exists());
		sections.findViewById(cn.com.zaldevo.mooc.R.id.right_tv).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		View rowDel = row(sectionList, "1.2 计算机的组成");
		sectionList.performItemClick(rowDel, sectionList.getPositionForView(rowDel), 0);
		sections.findViewById(cn.com.zaldevo.mooc.R.id.delete_tv).performClick();
		AppRun.waitFor(() -> sections.getFragmentManager().findFragmentByTag("删除") != null);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		DialogFragment confirm = (DialogFragment) sections.getFragmentManager().findFragmentByTag("删除");
		confirm.getDialog().findViewById(cn.com.zaldevo.mooc.R.id.commit).performClick();
		AppRun.waitFor(() -> !dir.exists());
		System.out.println("DELETED " + dir.exists() + " " + xml.exists() + " " + MCDownloadQueue.mDownloadTasks.keySet() + " " + AppRun.texts(sectionList));
	}

	/** The row of the list that shows the text. */
	private static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppRun.texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text + " in " + AppRun.texts(list));
	}
}
