/*
 * Logs in, opens settings from the Mine tab, and drives its dialogs, which are found by fragment
 * tag. The update answer comes from the CourseHandlers.version map: tests change the version,
 * content and force flag before checking. tearDown restores those values and starts the server
 * again after tests that stopped it. openSettings clears ActivityManager's stored instance first,
 * so the screen tracker belongs to this test's app. Dialog buttons are tapped only after a 250 ms
 * idle, and update checks are spaced more than 1 s apart.
 */
package cn.com.jalnorio.xlzx.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import cn.com.jalnorio.xlzx.AppRun;
import cn.com.jalnorio.xlzx.R;
import cn.com.jalnorio.xlzx.ui.activity.XLLoginActivity;
import cn.com.jalnorio.xlzx.ui.activity.XLMainActivity;
import cn.com.jalnorio.xlzx.ui.activity.XLSettingActivity;

import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.save.MCSaveData;
import com.zaldevo.imooc.ui.ActivityManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.CourseHandlers;
import stubserver.StubServer;

/** Settings from Mine: clearing the cache, the update check, a forced update, and logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

	/**
	 * Kept so the logout test can check that the main screen finishes too.
	 */
	private XLMainActivity main;

	@After
	public void tearDown() throws Exception {
		// Restores the version answer the other tests expect. The restart is for the forced-update
		// test, which stops the server.
		CourseHandlers.version.put("appVersion", "1.2.0907");
		CourseHandlers.version.put("enforeUpdate", 0L);
		CourseHandlers.version.put("content", "当前版本");
		StubServer.start();
	}

	private XLSettingActivity openSettings() throws Exception {
		// The screens' tracker watches the app that made it; each test runs a new app, so it gets a new one.
		Field tracker = ActivityManager.class.getDeclaredField("instance");
		tracker.setAccessible(true);
		tracker.set(null, null);
		main = AppRun.login("student", "123456");
		return settings(main);
	}

	/** Mine → settings. */
	static XLSettingActivity settings(XLMainActivity main) {
		main.findViewById(R.id.rb_mine).performClick();
		// The settings row exists only once the Mine tab has built its view.
		AppRun.waitFor(() -> main.findViewById(R.id.rl_setting) != null);
		main.findViewById(R.id.rl_setting).performClick();
		return AppRun.next(main, XLSettingActivity.class);
	}

	private static DialogFragment dialog(XLSettingActivity settings, String tag) {
		// The framework fragment manager holds the dialogs under string tags.
		return (DialogFragment) settings.getFragmentManager().findFragmentByTag(tag);
	}

	/** Taps a button of a dialog once the screen has set its listeners (200 ms after it shows). */
	private static void tap(DialogFragment dialog, int button) {
		// 250 ms of main-looper time passes the 200 ms after which the buttons get their
		// listeners.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		dialog.getView().findViewById(button).performClick();
		AppRun.waitFor(() -> true);
	}

	private static String text(XLSettingActivity settings, int id) {
		return ((TextView) settings.findViewById(id)).getText().toString();
	}

	/** Taps "check for update" (a second tap within 1 s counts as a double click) and waits for the answer. */
	private static void checkUpdate(XLSettingActivity settings) throws InterruptedException {
		// Waits more than 1 s since any earlier tap, so this tap is not counted as a double click.
		Thread.sleep(1100);
		ShadowToast.reset();
		settings.findViewById(R.id.update).performClick();
		// Either result ends the wait: a toast for no update, or the "update" dialog.
		AppRun.waitFor(() -> ShadowToast.getLatestToast() != null || dialog(settings, "update") != null);
	}

	@Test
	public void clearingTheCacheEmptiesTheFolders() throws Exception {
		// A 4096-byte file in APK_PATH, so the folder has content to clear.
		new File(Contants.APK_PATH).mkdirs();
		try (OutputStream out = new FileOutputStream(new File(Contants.APK_PATH, "old.apk"))) {
			out.write(new byte[4096]);
		}
		XLSettingActivity settings = openSettings();
		assertTrue(new File(Contants.IMAGE_PATH).list().length > 0);
		assertTrue(settings.getDatabasePath("studentapp_db_cache").exists());
		// After login the cache size shown is not the empty value "0.00KB".
		assertFalse(text(settings, R.id.clear_size).equals("0.00KB"));

		settings.findViewById(R.id.clear).performClick();
		AppRun.waitFor(() -> dialog(settings, "设置") != null);
		// Confirming in the "设置" dialog runs the clearing. The size then drops to "0.00KB" and the
		// folders and cache database are gone.
		tap(dialog(settings, "设置"), R.id.commit);
		AppRun.waitFor(() -> text(settings, R.id.clear_size).equals("0.00KB"));
		assertFalse(new File(Contants.APK_PATH).exists());
		assertFalse(new File(Contants.IMAGE_PATH).exists());
		assertFalse(settings.getDatabasePath("studentapp_db_cache").exists());
		assertNull(dialog(settings, "设置"));
	}

	@Test
	public void updateCheckSaysNoneOrShowsTheUpdate() throws Exception {
		XLSettingActivity settings = openSettings();
		checkUpdate(settings);
		assertEquals(settings.getString(R.string.no_update_label), ShadowToast.getTextOfLatestToast());
		assertNull(dialog(settings, "update"));

		// A higher version with new content, so the second check shows the dialog instead of a
		// toast.
		CourseHandlers.version.put("appVersion", "1.3.0");
		CourseHandlers.version.put("content", "新版本");
		checkUpdate(settings);
		DialogFragment update = dialog(settings, "update");
		assertTrue(AppRun.texts(update.getView()).contains("新版本"));
		// accepting closes the update dialog for the download's progress
		tap(update, R.id.commit);
		// Confirming removes the update dialog.
		assertFalse(update.isAdded());
	}

	@Test
	public void forcedUpdateStaysAndLeavesTheCacheTimerAlone() throws Exception {
		XLSettingActivity settings = openSettings();
		// An array, so the anonymous watcher can increment a count the test reads.
		final int[] recounts = {0};
		((TextView) settings.findViewById(R.id.clear_size)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			public void afterTextChanged(Editable s) { recounts[0]++; }
		});
		CourseHandlers.version.put("appVersion", "1.3.0");
		// A force flag of 1L makes the dialog one that cannot be cancelled.
		CourseHandlers.version.put("enforeUpdate", 1L);
		checkUpdate(settings);
		DialogFragment forced = dialog(settings, "update");
		assertFalse(forced.isCancelable());
		tap(forced, R.id.cancel);
		// Cancel on a forced update leaves the dialog in place.
		assertTrue(forced.isAdded());

		// the download fails with the server gone
		StubServer.stop();
		// Cleared so the next toast read is the one from the failed download.
		ShadowToast.reset();
		tap(forced, R.id.commit);
		AppRun.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(settings.getString(R.string.update_failed), ShadowToast.getTextOfLatestToast());
		// neither the cancel nor the failure reaches the 10 s cache-size timer
		assertEquals(0, recounts[0]);
		// After 10 s of main-looper time the cache size is recounted exactly once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(1, recounts[0]);
	}

	@Test
	public void logoutEndsOnTheLoginScreenWithTheUserGone() throws Exception {
		XLSettingActivity settings = openSettings();
		// The login token stored as "learloginType". AppRun.known checks that the site still knows
		// it.
		String token = MCSaveData.getUserInfo("learloginType", settings).toString();
		assertTrue(AppRun.known(token));
		// Logout finishes both the settings and main screens and starts login.
		settings.findViewById(R.id.logout).performClick();
		XLLoginActivity login = AppRun.next(settings, XLLoginActivity.class);
		assertTrue(main.isFinishing());
		assertTrue(settings.isFinishing());
		// The uid returns to the default, the token is emptied, and the "XKZX" file has no entries
		// left.
		assertEquals(Contants.DEFAULT_UID, MCSaveData.getUserInfo(Contants.UID, login));
		assertEquals("", MCSaveData.getUserInfo("learloginType", login));
		assertTrue(login.getSharedPreferences("XKZX", Context.MODE_PRIVATE).getAll().isEmpty());
		// the site was told
		AppRun.waitFor(() -> !AppRun.known(token));
	}
}
