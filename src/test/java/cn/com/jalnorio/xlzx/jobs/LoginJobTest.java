/*
 * Robolectric tests drive the login screen through AppRun against StubServer, which is stopped
 * after every test. The first seeds stored addresses for one site, logs in, and checks that the
 * loading dialog, the switch to the main screen, the request URL and the saved user data all
 * follow the answer's site. The second gets a choice of sites, picks the second, and checks that
 * the choice outlives a restart. The third runs failure cases in order on one login screen and
 * expects a toast each time, with no screen change.
 */
package cn.com.jalnorio.xlzx.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.widget.ListView;

import cn.com.jalnorio.xlzx.AppRun;
import cn.com.jalnorio.xlzx.R;
import cn.com.jalnorio.xlzx.ui.activity.XLLoginActivity;
import cn.com.jalnorio.xlzx.ui.activity.XLMainActivity;
import cn.com.jalnorio.xlzx.ui.view.LoadingDialog;
import cn.com.jalnorio.xlzx.util.XLRequestUrl;

import com.zaldevo.base.storage.MCUserDefaults;
import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.save.MCSaveData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Issue 8: log in, choose a site, reach the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

	/**
	 * The Robolectric application, used to read and seed the preference files that the login
	 * writes.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void stop() {
		// Runs after each test, including the failure test, which has already stopped the server
		// itself before its last case.
		StubServer.stop();
	}

	@Test
	public void logsInToTheOneSiteAndItsRequestsGoThere() throws Exception {
		// the app last pointed at the other site: the answer's site takes over
		MCUserDefaults settings = MCUserDefaults.getUserDefaults(app, Contants.USERINFO_FILE);
		// Seeds a host different from the one asserted below, so a passing URL check proves the
		// login answer replaced the stored addresses.
		settings.putString(Contants.ADDRESS, "http://branch.site.example");
		settings.putString(Contants.LEARNSPACEADDRESS, "http://branch.site.example/learnspace");
		XLLoginActivity login = AppRun.launch();
		AppRun.type(login, "student", "123456");
		// Taken right after typing, before the answer is handled, so it must still be the loading
		// dialog and showing.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof LoadingDialog && loading.isShowing());
		AppRun.next(login, XLMainActivity.class);
		// The same dialog object must be dismissed by the time the main screen has started.
		assertFalse(loading.isShowing());
		assertTrue(login.isFinishing());
		assertEquals("http://learn.site.example/mobile/main_toMain.action", XLRequestUrl.getInstance().GET_HOME_PAGE_TITLE);
		// The login id lands in the "XKZX" preference file, separate from the MCSaveData store
		// read on the next line.
		assertEquals("student", app.getSharedPreferences("XKZX", Context.MODE_PRIVATE).getString("loginId", null));
		assertEquals("张同学", MCSaveData.getUserInfo(Contants.NICKNAME, app));
	}

	@Test
	public void picksOneOfSeveralSitesAndTheNextStartGoesThere() throws Exception {
		XLLoginActivity login = AppRun.launch();
		AppRun.type(login, "teacher", "abc123");
		// The wait ends once the latest dialog is no longer the loading one, which is the site
		// chooser replacing it.
		AppRun.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof LoadingDialog));
		Dialog sites = ShadowDialog.getLatestDialog();
		// The dialog's texts in order are its title and then the two sites, so list position 1 is
		// the second site.
		assertEquals("[选择站点, 学习中心, 分校学习中心]", AppRun.texts(sites.getWindow().getDecorView()).toString());
		// Position 1 picks the branch site, whose host the URL assertions below expect.
		shadowOf((ListView) sites.findViewById(R.id.listview)).performItemClick(1);
		AppRun.next(login, XLMainActivity.class);
		assertEquals("http://branch.site.example/mobile/main_toMain.action", XLRequestUrl.getInstance().GET_HOME_PAGE_TITLE);
		// After a fresh start the URL still points at the branch site, so the choice was stored
		// and not just held in memory.
		AppRun.startApp();
		assertEquals("http://branch.site.example/mobile/main_toMain.action", XLRequestUrl.getInstance().GET_HOME_PAGE_TITLE);
	}

	@Test
	public void eachFailureShowsItsMessageOnTheLoginScreen() throws Exception {
		XLLoginActivity login = AppRun.launch();
		// Each case is user, password and expected toast. The order matters: the server is needed
		// for the first three and is stopped only for the last.
		String[][] cases = {{"", "123456", "用户名和密码不能为空"}, {"student", "654321", "账号密码错误"},
				{"nobody", "123456", "未找到账号信息"}, {"student", "123456", "网络连接失败"}};
		for (String[] c : cases) {
			if (c[2].equals("网络连接失败")) {
				StubServer.stop();
			}
			// Cleared so the wait below sees only this case's toast and not the previous one.
			ShadowToast.reset();
			AppRun.type(login, c[0], c[1]);
			AppRun.waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			// Any loading dialog from this attempt must be closed again after the failure.
			assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		}
		// After all four failures the login screen is still open and has started nothing.
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
