/*
 * Drives each service singleton (login, user info, courses, home page) the way the screens call
 * it: every call hands its outcome to a callback block, and the test checks what the StubServer
 * started before each test answers. Answer keeps what the block received, and await runs the main
 * looper until the block has fired, so assertions read only after the asynchronous call is done.
 * The login helper stores the chosen site's token and switches both URL sets to that site's
 * domain, so the user, course and home tests call it before the service under test.
 */
package cn.com.jalnorio.xlzx.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.com.jalnorio.xlzx.model.XLChapterListModel;
import cn.com.jalnorio.xlzx.model.XLCourseListModel;
import cn.com.jalnorio.xlzx.model.XLCourseTitleModel;
import cn.com.jalnorio.xlzx.model.XLHomePageTitleModel;
import cn.com.jalnorio.xlzx.model.XLMineModel;
import cn.com.jalnorio.xlzx.model.XLNoticeModel;
import cn.com.jalnorio.xlzx.model.XLPersonModel;
import cn.com.jalnorio.xlzx.model.XLScoreListModel;
import cn.com.jalnorio.xlzx.model.XLScoreTitleModel;
import cn.com.jalnorio.xlzx.model.XLUserModel;
import cn.com.jalnorio.xlzx.util.XLRequestUrl;

import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.base.storage.MCUserDefaults;
import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.utils.Const;
import com.zaldevo.imooc.logic.utils.RequestUrl;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Each service of the app against the server stand-in, as the screens call them. */
@RunWith(RobolectricTestRunner.class)
public class XLServicesTest {

	/**
	 * Every service call receives this application context; login also writes the chosen site's
	 * token into user defaults through it.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** What one call handed to its block. */
	private static class Answer implements MCAnalyzeBackBlock {
		/**
		 * Stays null until the block runs, and await treats null as not yet answered; if no answer
		 * comes, await still returns and the caller fails with a NullPointerException on
		 * getResultCode.
		 */
		MCServiceResult result;
		/**
		 * A raw List as the block hands it; each test casts the entries to the model that its
		 * service returns.
		 */
		List list;

		@Override
		public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
			this.result = result;
			this.list = resultList;
		}

		/**
		 * Tries up to 1500 times: each try idles the main looper so posted callbacks run, then
		 * sleeps 10 ms, which bounds the wait near 15 s. It returns itself either way, so callers
		 * chain .result or .list.
		 */
		Answer await() throws InterruptedException {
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
		// Before any login, requests go to this default domain; login later moves them to the
		// domain the chosen site reports.
		useSite("http://learn.site.example");
	}

	/** As the app does once a site is known: the site address, then the URL sets rebuilt. */
	private static void useSite(String domain) {
		// The domain is set first and both URL sets are rebuilt after it, matching the app's order
		// once a site is known.
		Const.SITE_LOCAL_URL = domain;
		XLRequestUrl.initUrl();
		RequestUrl.initUrl();
	}

	/**
	 * Logs in, requires success and exactly the given number of site entries, then adopts entry 0
	 * as the chosen site. For example, student answers one entry, so sites is 1, and that entry's
	 * token is stored under learloginType in the user info file.
	 */
	private XLUserModel login(String loginId, String password, int sites) throws Exception {
		Answer login = new Answer();
		XLUserInfoService.getInstance().loginByJalnorio(loginId, password, login, context);
		assertEquals(MCResultCode.MC_RESULT_CODE_SUCCESS, login.await().result.getResultCode());
		assertEquals(sites, login.list.size());
		XLUserModel user = (XLUserModel) login.list.get(0);
		// as XLLoginActivity.afterChoiceSite keeps the chosen site's login
		MCUserDefaults.getUserDefaults(context, Contants.USERINFO_FILE).putString("learloginType", user.unTyxlLoginToken);
		// From here on, later service calls in the same test go to the chosen site's domain.
		useSite(user.siteModel.domain);
		return user;
	}

	@Test
	public void loginAnswersOneEntryPerSiteOfTheUser() throws Exception {
		// Uses loginList rather than login, so the teacher's two entries can be read without
		// storing a token or switching the site.
		List sites = loginList("teacher", "abc123");
		assertEquals(2, sites.size());
		assertEquals("http://branch.site.example", ((XLUserModel) sites.get(1)).siteModel.domain);
		XLUserModel user = login("student", "123456", 1);
		assertEquals("http://learn.site.example", user.siteModel.domain);
		assertEquals("learnspace", user.siteModel.learnspaceCode);
		assertEquals("张同学", user.nickName);
	}

	/**
	 * Returns the list without checking the result code or storing anything, so the active site
	 * stays the one set in setUp.
	 */
	private List loginList(String loginId, String password) throws Exception {
		Answer login = new Answer();
		XLUserInfoService.getInstance().loginByJalnorio(loginId, password, login, context);
		return login.await().list;
	}

	@Test
	public void wrongPasswordFailsAndUnknownUserIsEmpty() throws Exception {
		Answer wrong = new Answer();
		XLUserInfoService.getInstance().loginByJalnorio("student", "654321", wrong, context);
		// A wrong password and an unknown user answer different codes: FAILURE for the first,
		// EMPTY for the second.
		assertEquals(MCResultCode.MC_RESULT_CODE_FAILURE, wrong.await().result.getResultCode());
		Answer unknown = new Answer();
		XLUserInfoService.getInstance().loginByJalnorio("nobody", "123456", unknown, context);
		assertEquals(MCResultCode.MC_RESULT_CODE_EMPTY, unknown.await().result.getResultCode());
	}

	@Test
	public void unreachableServerIsANetworkFailure() throws Exception {
		// The server is stopped so the connection fails; the finally block starts it again even if
		// an assertion fails.
		StubServer.stop();
		try {
			Answer login = new Answer();
			XLUserInfoService.getInstance().loginByJalnorio("student", "123456", login, context);
			assertEquals(MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE, login.await().result.getResultCode());
		} finally {
			StubServer.start();
		}
	}

	@Test
	public void userInfoAndMineMenu() throws Exception {
		login("student", "123456", 1);
		Answer info = new Answer();
		XLUserInfoService.getInstance().getUserInfo(info, context);
		XLPersonModel person = (XLPersonModel) info.await().list.get(0);
		assertEquals("student", person.userId);
		// dataList holds groups of rows, so get(1).get(0) is the first row of the second group.
		assertEquals("计算机应用", person.dataList.get(1).get(0).content);
		Answer menu = new Answer();
		XLUserInfoService.getInstance().getMineMenu(menu, context);
		XLMineModel mine = (XLMineModel) menu.await().list.get(0);
		assertEquals("student", mine.dataList.get(0).get(0).desc);
		assertEquals("我的信箱", mine.dataList.get(1).get(0).content);
	}

	@Test
	public void courseServiceListsTypesCoursesChaptersAndScores() throws Exception {
		login("student", "123456", 1);
		XLCourseService courses = XLCourseService.getInstance();
		Answer types = new Answer();
		courses.getCourseTitle(types, context);
		assertEquals("success", types.await().result.getResultDesc());
		assertEquals("选修课", ((XLCourseTitleModel) types.list.get(1)).getTitle());

		Answer required = new Answer();
		// Type 1, page 1 holds two courses; page 2 shows the end of paging as the EMPTY code, not
		// as a success with an empty list.
		courses.getCourseList("1", 1, required, context);
		assertEquals(2, required.await().list.size());
		assertEquals("高等数学", ((XLCourseListModel) required.list.get(1)).getCourseName());
		Answer nextPage = new Answer();
		courses.getCourseList("1", 2, nextPage, context);
		assertEquals(MCResultCode.MC_RESULT_CODE_EMPTY, nextPage.await().result.getResultCode());

		Answer chapters = new Answer();
		courses.getChapterCourseList("c1", chapters, context);
		XLChapterListModel chapter = (XLChapterListModel) chapters.await().list.get(0);
		assertEquals("video_video", chapter.list.get(1).itemType);
		Answer missing = new Answer();
		// An unknown course id answers EMPTY as well.
		courses.getChapterCourseList("c9", missing, context);
		assertEquals(MCResultCode.MC_RESULT_CODE_EMPTY, missing.await().result.getResultCode());

		Answer semesters = new Answer();
		courses.getScoreTitle(semesters, context);
		// Semesters come in the order the server sends them; here the first entry is s2, not s1.
		assertEquals("s2", ((XLScoreTitleModel) semesters.await().list.get(0)).semesterId);
		Answer scores = new Answer();
		courses.getScoreList("discover", "1", "s1", scores, context);
		assertEquals(1, scores.await().list.size());
		assertEquals("76.5分", ((XLScoreListModel) scores.list.get(0)).courseScore);
	}

	@Test
	public void homePageSectionsAreServedAndCached() throws Exception {
		login("student", "123456", 1);
		XLHomePageService home = XLHomePageService.getInstance();
		Answer title = new Answer();
		// The home page calls take only the block, with no context, unlike the other services.
		home.getHomePageTitle(title);
		XLHomePageTitleModel layout = (XLHomePageTitleModel) title.await().list.get(0);
		assertEquals("成绩查询", layout.getContent_title().get(2).getTitle());
		// Besides answering, the title call writes the layout to homeTitle.txt under IMAGE_PATH.
		assertTrue(new File(Contants.IMAGE_PATH + "/homeTitle.txt").exists());
		Answer notices = new Answer();
		home.getNoticeTitle(notices);
		assertEquals("期末考试安排", ((XLNoticeModel) notices.await().list.get(0)).getTitle());
		Answer online = new Answer();
		home.getOnlineCourseTitle(online);
		assertEquals(3, online.await().list.size());
		Answer scores = new Answer();
		home.getScoreTitle(scores);
		assertEquals("85分", ((XLScoreListModel) scores.await().list.get(0)).courseScore);
	}
}
