/*
 * Tests the download queue together with the app's MCDownloadService. The service is bound through
 * Robolectric, so a bindService call on the application gets the binder of the instance built in
 * setUp. Connected Wi-Fi is set before each test. tearDown undoes the process-wide statics: the
 * helper's bind flag and service, the static task map, and the queue singleton reset by
 * reflection, so the next test starts unbound with an empty queue. One test checks that early
 * helper calls bind once. The other queues two items of a course and follows them through
 * download, pause, delete, resume, completion and reload from the stored table.
 */
package com.zaldevo.base.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.jalnorio.download.DownloadState;
import com.zaldevo.base.define.MCBaseDefine.MCDownloadNodeType;
import com.zaldevo.imooc.logic.manager.MCManager;
import com.zaldevo.imooc.logic.model.MCChapterAndSectionModel;
import com.zaldevo.imooc.logic.model.MCCourseModel;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.service_.MCCourseService;
import com.zaldevo.imooc.logic.service_.MCDownloadService;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.MediaHandlers;
import stubserver.StubServer;

/**
 * The download queue with the app's download service: courseware items chosen on a course's chapter
 * list download from the stand-in, and pause, resume and delete by section reach the service.
 */
@RunWith(RobolectricTestRunner.class)
public class MCDownloadQueueTest {

	/**
	 * Prefix of the storage download address; checked appends a user header and a path parameter
	 * to it.
	 */
	static final String YUNPAN_PATH = "http://storage.example/api/downloadbyte?token=";

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Controller of the service instance whose binder bind requests receive.
	 */
	private ServiceController<com.zaldevo.base.download.MCDownloadService> service;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		MediaHandlers.requests.clear();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks a connected Wi-Fi network as the active one before each test.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// the system binds the app's download service: here the one Robolectric created
		service = Robolectric.buildService(com.zaldevo.base.download.MCDownloadService.class).create();
		// Maps an intent for MCDownloadService to the binder of the created instance, so
		// bindService with that intent connects to it.
		shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(context, com.zaldevo.base.download.MCDownloadService.class),
				new ComponentName(context, com.zaldevo.base.download.MCDownloadService.class), service.get().onBind(null));
	}

	@After
	public void tearDown() throws Exception {
		// Returns the throttle to 0, the value the main test switches to before waiting for its
		// download to finish.
		MediaHandlers.bytesPerSecond = 0;
		service.destroy();
		// the binding and the queue are the process's: they go with this test's service and database
		MCDownloadHelper.isBind = false;
		MCDownloadHelper.mService = null;
		MCDownloadQueue.mDownloadTasks.clear();
		// The singleton field is nulled by reflection so getInstance builds a fresh queue;
		// renaming the field makes this throw NoSuchFieldException.
		Field instance = MCDownloadQueue.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/**
	 * Same polling as elsewhere, with a 30 s limit. It advances the main looper 20 ms per round so
	 * results posted to the main thread arrive.
	 */
	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** An item of the chapter list ticked for download, as XLCourseDetailToListActivity builds it. */
	static MCChapterAndSectionModel checked(String itemId, String title, String type) {
		// The header serves both as cloudUserName and inside the address: for i1 the xmlPath ends
		// in "xlzx/learn&path=/course/c1/i1/Data/jalnorioPresentation.xml".
		String header = "xlzx/learn";
		String cloudPath = "/course/c1/" + itemId;
		MCSectionModel section = new MCSectionModel();
		section.setId(itemId);
		section.setName(title);
		MCChapterAndSectionModel model = new MCChapterAndSectionModel();
		model.setSection(section);
		model.download_Type = type;
		// The queue keys these tasks as section id plus "SFP", e.g. i1SFP, as the lookups below
		// rely on.
		model.downloadType = MCDownloadNodeType.MC_SFP_TYPE;
		model.xmlPath = YUNPAN_PATH + header + "&path=" + cloudPath + "/Data/jalnorioPresentation.xml";
		model.cloudPath = cloudPath;
		model.cloudUserName = header;
		return model;
	}

	/**
	 * The one-element array lets the block hand back its list. The method returns whatever was set
	 * when the service call returns, so it returns null if the block runs later.
	 */
	static List sections(String courseId, Context context) {
		final List[] list = { null };
		// This is the imported logic-layer MCDownloadService, not the bound service class named in
		// full above.
		new MCDownloadService().getAllDownloadSectionByCourseId(MCDownloadNodeType.MC_SFP_AND_VIDEO_TYPE, courseId,
				new MCAnalyzeBackBlock() {
					@Override
					public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
						list[0] = resultList;
					}
				}, context);
		return list[0];
	}

	@Test
	public void earlyCallsBindOnceAndALaterCallbackRunsAtOnce() throws Exception {
		MCDownloadHelper.getInstance();
		MCDownloadHelper.getInstance();
		// Two getInstance calls before binding finish must leave a single bound connection.
		assertEquals(1, shadowOf((Application) context).getBoundServiceConnections().size());
		waitFor("the service bound", () -> MCDownloadHelper.isBind);
		final boolean[] called = { false };
		// The callback is checked right after the call, with no looper pumping, so once bound it
		// must run on the calling thread.
		MCDownloadHelper.initWithCallBack(() -> called[0] = true);
		assertTrue(called[0]);
	}

	@Test
	public void courseItemsDownloadWithPauseResumeAndDelete() throws Exception {
		// Initializing the manager binds the download service.
		MCManager.initialize(context);
		waitFor("the service bound", () -> MCDownloadHelper.isBind);
		// Throttles the server so both items are still in flight when pause and delete happen.
		MediaHandlers.bytesPerSecond = 100000;

		MCCourseModel course = new MCCourseModel();
		course.setId("c1");
		course.setName("计算机基础");
		List<MCChapterAndSectionModel> checkedList = new ArrayList<MCChapterAndSectionModel>();
		checkedList.add(checked("i1", "1.1 计算机的发展", "video_image"));
		checkedList.add(checked("i2", "1.2 计算机的组成", "video_video"));
		final MCServiceResult[] queued = { null };
		new MCCourseService().addCheckSFPToDownloadQueueNew(course, checkedList, new MCAnalyzeBackBlock() {
			@Override
			public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
				queued[0] = result;
			}
		}, context);
		waitFor("queued", () -> queued[0] != null);
		// Checks the result description returned once both items are queued.
		assertEquals("已加入缓存队列", queued[0].getResultDesc());
		MCDownloadQueue queue = MCDownloadQueue.getInstance();
		final MCDownloadTask first = MCDownloadQueue.mDownloadTasks.get("i1SFP");
		MCDownloadTask second = MCDownloadQueue.mDownloadTasks.get("i2SFP");
		// The download table now holds both sections of course c1.
		assertEquals(2, sections("c1", context).size());

		// the local presentation points at the downloaded slides and the item's segmented video
		String xml = new String(Files.readAllBytes(new File(first.getNode().getWareXmlPath()).toPath()), StandardCharsets.UTF_8);
		assertTrue(xml, xml.contains("<video>videoForSeg/yunPan/demo.VIDEOSEGMENTS/meta.json</video>"));
		assertTrue(xml, xml.contains("/i1/slide2.png</file>"));
		// The folder two levels above the presentation XML must hold more than three entries.
		assertTrue(new File(first.getNode().getWareXmlPath()).getParentFile().getParentFile().list().length > 3);

		// Waits until i1 has received bytes and i2 counts as downloading, so both really run at
		// the same time.
		waitFor("both running", () -> first.getNode().downloadSize > 0 && queue.isTaskDownloading(second));
		assertTrue(queue.isCourseDownloading("c1"));
		queue.insertTaskFromDownloadingToPause("i1SFP");
		waitFor("paused", () -> first.downloadTask.getState() == DownloadState.Stopped);
		long paused = first.getNode().downloadSize;
		// This supplier fixes its deadline when it is built, so waitFor simply passes 800 ms;
		// downloadSize must not grow meanwhile.
		waitFor("a while", new BooleanSupplier() {
			long end = System.currentTimeMillis() + 800;

			@Override
			public boolean getAsBoolean() {
				return System.currentTimeMillis() > end;
			}
		});
		assertEquals(paused, first.getNode().downloadSize);
		assertFalse(queue.isTaskDownloading(first));

		// Folder and XML path are read before the delete, because the task leaves the map
		// afterwards.
		String secondDir = second.downloadTask.getDir();
		String secondXml = second.getNode().getWareXmlPath();
		queue.deleteTaskBySectionId("i2SFP");
		// Removal at the service happens later, so the test waits until the task id is no longer
		// known there.
		waitFor("deleted", () -> MCDownloadHelper.mService.getDownloadTaskById(second.getNode().taskId) == null);
		assertNull(MCDownloadQueue.mDownloadTasks.get("i2SFP"));
		assertEquals(1, sections("c1", context).size());
		assertFalse(new File(secondXml).exists());
		// The data folder disappears after the XML, hence the separate wait.
		waitFor("its data gone", () -> !new File(secondDir).exists());

		MediaHandlers.bytesPerSecond = 0;
		// Unthrottled now, the resumed i1 runs to the end.
		queue.insertTaskFromPauseToDownloading("i1SFP");
		waitFor("finished", () -> first.getNode().isDownloadOver());
		// The stored row for the finished item is an MCDownloadVideoNode marked as complete.
		MCDownloadVideoNode stored = (MCDownloadVideoNode) sections("c1", context).get(0);
		assertTrue(stored.isDownloadOver());
		// No task of either type is counted as downloading any more.
		assertEquals(0, queue.getDownloadingSize(MCDownloadNodeType.MC_SFP_AND_VIDEO_TYPE));
		assertTrue(MediaHandlers.requests.contains("stream.mirror.example /videoForSeg/yunPan/demo.VIDEOSEGMENTS/meta.json"));

		// on the next start the queue comes back from the download table, matched to the service's task
		MCDownloadQueue.mDownloadTasks.clear();
		Field instance = MCDownloadQueue.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		MCDownloadQueue.getInstance();
		MCDownloadTask restored = MCDownloadQueue.mDownloadTasks.get("i1SFP");
		assertTrue(restored.getNode().isDownloadOver());
		assertEquals(DownloadState.Completed, restored.downloadTask.getState());
		assertEquals(1, MCDownloadQueue.mDownloadTasks.size());
	}
}
