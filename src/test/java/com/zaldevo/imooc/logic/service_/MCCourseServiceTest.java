/*
 * Tests MCCourseService against the StubServer, and the path that sends offline study records.
 * Answer keeps what one block call received. Its await idles the main looper for up to 1500 rounds
 * of 10 ms, about 15 s, and returns even when nothing came, so a missing answer shows up as a
 * NullPointerException in the assertion. setUp starts the server and sets the site URL before
 * RequestUrl.initUrl. The first test reads an item's sections, its video address and a missing
 * item. The second stores two offline records, fails to send them while the server is down, then
 * logs in and sends them.
 */
package com.zaldevo.imooc.logic.service_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.com.jalnorio.xlzx.model.XLUserModel;
import cn.com.jalnorio.xlzx.service.XLUserInfoService;

import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.base.model.MCXmlSectionModel;
import com.zaldevo.base.model.SFPScreenUrlModel;
import com.zaldevo.base.storage.MCUserDefaults;
import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.model.MCLearnOfflineRecord;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.utils.Const;
import com.zaldevo.imooc.logic.utils.RequestUrl;
import com.zaldevo.imooc.logic.whatydb.dao.base.OfflineDao;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The courseware presentation from the stand-in's cloud storage, and offline records sent again. */
@RunWith(RobolectricTestRunner.class)
public class MCCourseServiceTest {

	static final String YUNPAN_PATH = "http://storage.example/api/downloadbyte?token=";

	private final Context context = RuntimeEnvironment.getApplication();

	/** What one call handed to its block. */
	static class Answer implements MCAnalyzeBackBlock {
		MCServiceResult result;
		List list;

		@Override
		public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
			this.result = result;
			this.list = resultList;
		}

		Answer await() throws InterruptedException {
			// Stops as soon as result is set; the list may be set in the same call.
			for (int i = 0; i < 1500 && result == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			return this;
		}
	}

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// The site URL must be set before initUrl, which is called next.
		Const.SITE_LOCAL_URL = "http://learn.site.example";
		RequestUrl.initUrl();
	}

	@Test
	public void presentationOfTheCloudStorageIsReadIntoSections() throws Exception {
		// as MCSFPImageBaseActivity asks for item i1 of course c1 (XLCourseDetailToListActivity's extras)
		MCCourseService service = new MCCourseService();
		Answer sections = new Answer();
		// Arguments: user header, item cloud path, and the manifest address built from both.
		service.xlgetSFPSectionsByPath("xlzx/learn", "/course/c1/i1",
				YUNPAN_PATH + "xlzx/learn&path=/course/c1/i1/imsmanifest.xml", sections, context);
		assertEquals(MCResultCode.MC_RESULT_CODE_SUCCESS, sections.await().result.getResultCode());
		List<MCXmlSectionModel> list = sections.list;
		// Six nodes; the first is the parent, carrying the video path and the 12000 ms length.
		assertEquals(6, list.size());
		assertTrue(list.get(0).isParent());
		assertEquals("Data/video.flv", list.get(0).getVideoUrl());
		assertEquals(12000, list.get(0).getTime());
		assertTrue(list.get(2).isChapter);
		assertEquals(8000, list.get(2).getTime());
		MCXmlSectionModel slide = list.get(4);
		assertEquals("晶体管与集成电路", slide.getTitle());
		assertEquals(4000, slide.getTime());
		// The slide address is the prefix, the header, "&path=", the item path and
		// "/Data/slide2.png".
		assertEquals(YUNPAN_PATH + "xlzx/learn&path=/course/c1/i1/Data/slide2.png", slide.file);
		assertTrue(slide.isVideo_Image);

		// the screen then asks for the video's address and cuts it out of the answer
		Answer video = new Answer();
		// The cloud path and the video path join into "/course/c1/i1/Data/video.flv".
		service.getSfpVideoUrl("xlzx/learn", "/course/c1/i1/" + list.get(0).getVideoUrl(), video, context);
		assertEquals(200, video.await().result.getErrorcode());
		// The text after the first "videoURL": up to the next comma is still quoted. Removing the
		// quote before v and the one after the final n leaves
		// videoForSeg/yunPan/demo.VIDEOSEGMENTS/meta.json.
		String[] schedule = Const.SFP_VIDEO.split("\"videoURL\":");
		assertEquals("videoForSeg/yunPan/demo.VIDEOSEGMENTS/meta.json",
				schedule[1].split(",")[0].replace("\"v", "v").replace("n\"", "n"));
		// a screen recording's address reads the same way
		assertEquals("videoForSeg/yunPan/demo.VIDEOSEGMENTS/meta.json", new SFPScreenUrlModel()
				.modelWithData("{\"videoURL\":\"videoForSeg/yunPan/demo.VIDEOSEGMENTS/meta.json\"}").screenUrl);

		// the presentation's own address, its folder in lower case
		Answer mobile = new Answer();
		// The same presentation asked for by its own address, with "data" in lower case, must give
		// the same slide address.
		service.getSFPSectionsByMobileXml(YUNPAN_PATH + "xlzx/learn&path=/course/c1/i1/data/jalnorioPresentation.xml", mobile);
		assertEquals(slide.file, ((MCXmlSectionModel) mobile.await().list.get(4)).file);

		Answer missing = new Answer();
		service.xlgetSFPSectionsByPath("xlzx/learn", "/course/c1/i9",
				YUNPAN_PATH + "xlzx/learn&path=/course/c1/i9/imsmanifest.xml", missing, context);
		// Item i9 has no manifest, so reading fails; asking for its video gives error code 400.
		assertEquals(MCResultCode.MC_RESULT_CODE_FAILURE, missing.await().result.getResultCode());
		Answer noVideo = new Answer();
		service.getSfpVideoUrl("xlzx/learn", "/course/c1/i9/Data/video.flv", noVideo, context);
		assertEquals(400, noVideo.await().result.getErrorcode());
	}

	@Test
	public void offlineRecordIsStoredAndSentAgain() throws Exception {
		// as MCJsonPlayActivity stores a segmented video's record on leaving, twice while offline
		OfflineDao dao = new OfflineDao();
		// Two records for i1: the study times add up, 30 + 15 = 45, and the later record time,
		// 9000, is kept.
		dao.insertOffline(records("30", "5000"), "i1", false);
		dao.insertOffline(records("15", "9000"), "i1", false);
		assertEquals("45", dao.queryAll().get(0).getStudyTime());
		assertEquals("9000", dao.queryByCondition(true, null, "id=?", new String[] { "i1" }, null, null, null, null)
				.get(0).getRecordTime());

		// the server can't be reached: the record stays to be sent
		StubServer.stop();
		try {
			new MCLearningRecordService().updateStudyTime(context);
			for (int i = 0; i < 50; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			assertEquals("45", dao.queryAll().get(0).getStudyTime());
		} finally {
			// Restarted in finally, so the login below and later tests can reach the server.
			StubServer.start();
		}

		Answer login = new Answer();
		XLUserInfoService.getInstance().loginByJalnorio("student", "123456", login, context);
		XLUserModel user = (XLUserModel) login.await().list.get(0);
		// The token of the logged-in user is stored under learloginType before the record is sent.
		MCUserDefaults.getUserDefaults(context, Contants.USERINFO_FILE).putString("learloginType", user.unTyxlLoginToken);
		new MCLearningRecordService().updateStudyTime(context);
		// Sending resets the stored study time to "0" and keeps the record time.
		for (int i = 0; i < 1500 && !"0".equals(dao.queryAll().get(0).getStudyTime()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("0", dao.queryAll().get(0).getStudyTime());
		assertEquals("9000", dao.queryAll().get(0).getRecordTime());
	}

	/**
	 * Builds a one-record list for c1 and i1 with the given study and record times.
	 */
	private static List<MCLearnOfflineRecord> records(String studyTime, String recordTime) {
		MCLearnOfflineRecord record = new MCLearnOfflineRecord();
		record.setRecordTime(recordTime);
		record.setCourseId("c1");
		record.setId("i1");
		record.setUserId("student");
		record.setTotalTime("12");
		record.setType(0);
		record.setStudyTime(studyTime);
		List<MCLearnOfflineRecord> list = new ArrayList<MCLearnOfflineRecord>();
		list.add(record);
		return list;
	}
}
