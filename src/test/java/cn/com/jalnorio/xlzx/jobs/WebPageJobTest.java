package cn.com.jalnorio.xlzx.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.jalnorio.xlzx.AppRun;
import cn.com.jalnorio.xlzx.R;
import cn.com.jalnorio.xlzx.ui.activity.XLFragmentChangeActivity;
import cn.com.jalnorio.xlzx.ui.activity.XLLoginActivity;
import cn.com.jalnorio.xlzx.ui.activity.XLMainActivity;

import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.save.MCSaveData;
import com.zaldevo.imooc.logic.utils.OpenOtherUrlActivity;
import com.zaldevo.imooc.ui.download.DownloadFragment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

/**
 * In-app web pages: a page opens from a home shortcut, and its WebViewClient acts on the page's links.
 * Robolectric's WebView loads nothing, so the test stands in for it: it fetches the page loaded from
 * the server stand-in, hands its title to the chrome client, and follows a link of the page through
 * the app's own WebViewClient (shouldOverrideUrlLoading), as a tap on the link does.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageJobTest {

	@After
	public void stopServer() {
		// Each test logs in against the server, which is stopped after it.
		StubServer.stop();
	}

	/** Taps the home shortcut with this title; the page screen it opens. */
	private static OpenOtherUrlActivity openShortcut(XLMainActivity main, String title) {
		GridView grid = (GridView) main.findViewById(R.id.scrollView_gv);
		// The shortcuts fill the grid after the home data comes in.
		AppRun.waitFor(() -> grid.getChildCount() > 0);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View shortcut = grid.getChildAt(i);
			// Every tile whose title matches is tapped; the tap goes to check_bg, not to the tile.
			if (title.equals(((TextView) shortcut.findViewById(R.id.tv_scroll_title)).getText().toString())) {
				shortcut.findViewById(R.id.check_bg).performClick();
			}
		}
		return AppRun.next(main, OpenOtherUrlActivity.class);
	}

	private static WebView webView(Activity page) {
		return (WebView) page.findViewById(R.id.wb_pictxt);
	}

	/** Fetches the page that the WebView loads and hands its title to the chrome client; the page's HTML. */
	private static String load(WebView webView) throws Exception {
		ShadowWebView shadow = shadowOf(webView);
		// Robolectric's WebView loads nothing, so the test fetches the last loaded URL from the
		// server itself.
		InputStream in = new URL(shadow.getLastLoadedUrl()).openStream();
		ByteArrayOutputStream html = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			html.write(buffer, 0, n);
		}
		in.close();
		// Decoded as UTF-8 so the Chinese titles compare equal.
		String page = html.toString("UTF-8");
		// The lazy group stops at the first </title>; on a page with no title, group(1) throws
		// IllegalStateException.
		Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(page);
		title.find();
		// Given as the WebView reports a title; the screen shows it in webview_title.
		shadow.getWebChromeClient().onReceivedTitle(webView, title.group(1));
		return page;
	}

	/** Follows the page's link that shows this text, as the WebView hands a tapped link to its client. */
	private static String follow(WebView webView, String page, String text) {
		// Takes only links written as <a href="...">text</a> with the text exactly as given.
		Matcher link = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(text) + "</a>").matcher(page);
		assertTrue(link.find());
		// The href is unescaped as in HTML, then resolved against the loaded page, so relative
		// links work.
		String url = URI.create(shadowOf(webView).getLastLoadedUrl()).resolve(link.group(1).replace("&amp;", "&")).toString();
		// The return value isn't checked here; aPlainLinkLoadsInPlace checks it.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
		return url;
	}

	@Test
	public void aHomeShortcutOpensItsPageWithItsTitle() throws Exception {
		OpenOtherUrlActivity page = openShortcut(AppRun.login("student", "123456"), "教学计划");
		// The shortcut loads plan.action on the logged-in site.
		assertEquals(AppRun.SITE + "/mobile/plan.action", shadowOf(webView(page)).getLastLoadedUrl());
		load(webView(page));
		assertEquals("教学计划", ((TextView) page.findViewById(R.id.webview_title)).getText().toString());
	}

	@Test
	public void aDownloadCourseLinkOpensTheDownloadList() throws Exception {
		OpenOtherUrlActivity page = openShortcut(AppRun.login("student", "123456"), "教学计划");
		follow(webView(page), load(webView(page)), "下载课程");
		XLFragmentChangeActivity list = AppRun.next(page, XLFragmentChangeActivity.class);
		assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.question_content) instanceof DownloadFragment);
	}

	@Test
	public void aLogoutLinkReturnsToTheLoginScreenWithTheStoredUserCleared() throws Exception {
		OpenOtherUrlActivity page = openShortcut(AppRun.login("student", "123456"), "联系客服");
		// The user is stored before the link, so the check after it shows the clearing.
		assertEquals("student", MCSaveData.getUserInfo(Contants.UID, page));
		String token = MCSaveData.getUserInfo("learloginType", page).toString();
		follow(webView(page), load(webView(page)), "退出登录");
		assertEquals(Contants.DEFAULT_UID, MCSaveData.getUserInfo(Contants.UID, page));
		assertTrue(page.isFinishing());
		AppRun.next(page, XLLoginActivity.class);
		// the site was told, with the token that the user had
		AppRun.waitFor(() -> !AppRun.known(token));
	}

	@Test
	public void aPlainLinkLoadsInPlace() throws Exception {
		OpenOtherUrlActivity page = openShortcut(AppRun.login("student", "123456"), "教学计划");
		String url = follow(webView(page), load(webView(page)), "学习指南");
		assertEquals(url, shadowOf(webView(page)).getLastLoadedUrl());
		// A plain link starts no screen.
		assertNull(shadowOf(page).getNextStartedActivity());
		assertFalse(page.isFinishing());
		load(webView(page));
		assertEquals("学习指南", ((TextView) page.findViewById(R.id.webview_title)).getText().toString());

		// The client takes a plain link (it loads it) and a ##### link (the browser opens it): the
		// WebView loads neither again, so the browser is not opened again when such a page finishes.
		WebViewClient client = shadowOf(webView(page)).getWebViewClient();
		// true: the client loads the link itself, and the WebView doesn't load it again.
		assertTrue(client.shouldOverrideUrlLoading(webView(page), url));
		// With "#####" the client starts an ACTION_VIEW intent for the browser; it still answers
		// true.
		assertTrue(client.shouldOverrideUrlLoading(webView(page), url + "#####" + url));
		assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
	}
}
