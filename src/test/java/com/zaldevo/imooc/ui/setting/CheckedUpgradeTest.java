/*
 * Runs CheckedUpgrade against the version data in StubServer's CourseHandlers.version and walks
 * three cases in one test. An unchanged version gives the no-update toast and leaves MCSaveData's
 * updated flag false. A version of 1.3.0 shows a cancelable dialog tagged update and sets the
 * flag. With enforeUpdate set to 1 the dialog cannot be cancelled, so cancel keeps it and sends
 * message 0 to the handler instead. Accepting then downloads xlzx.apk and starts the installer.
 */
package com.zaldevo.imooc.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.save.MCSaveData;
import com.zaldevo.imooc.logic.utils.Const;
import com.zaldevo.uikit.dialog.MCCommonDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.CourseHandlers;
import stubserver.StubServer;

/** The update check against the version in the stand-in's data, the app being 1.2.0907. */
@RunWith(RobolectricTestRunner.class)
public class CheckedUpgradeTest {

	private Activity activity;
	private final List<Integer> messages = new ArrayList<Integer>();
	/**
	 * Keeps the what of each message CheckedUpgrade sends; it runs on the main looper, so entries
	 * appear only when that looper is idled.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			messages.add(msg.what);
		}
	};

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		Const.SITE_LOCAL_URL = "http://learn.site.example";
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// The version map is static and shared, so it is reset here for any later test.
		CourseHandlers.version.put("appVersion", "1.2.0907");
		CourseHandlers.version.put("enforeUpdate", 0L);
	}

	/**
	 * Resets toasts so that an old one cannot end the wait, and starts a check. It then idles the
	 * main looper up to 1500 times, 10 ms apart (about 15 s), until a toast or the update dialog
	 * shows. It returns the dialog, or null if only a toast came.
	 */
	private MCCommonDialog check() throws InterruptedException {
		ShadowToast.reset();
		CheckedUpgrade.getInstance(activity, handler).checkedUpgrade(1);
		for (int i = 0; i < 1500 && ShadowToast.getLatestToast() == null && dialog() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return dialog();
	}

	private MCCommonDialog dialog() {
		return (MCCommonDialog) activity.getFragmentManager().findFragmentByTag("update");
	}

	@Test
	public void sameVersionUpdateAndForcedUpdate() throws Exception {
		assertNull(check());
		assertEquals(activity.getString(R.string.no_update_label), ShadowToast.getTextOfLatestToast());
		assertFalse(MCSaveData.getIsUpdated(activity));

		CourseHandlers.version.put("appVersion", "1.3.0");
		MCCommonDialog update = check();
		assertTrue(update.isCancelable());
		assertTrue(MCSaveData.getIsUpdated(activity));
		update.getView().findViewById(R.id.cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(dialog());

		CourseHandlers.version.put("enforeUpdate", 1L);
		MCCommonDialog forced = check();
		assertFalse(forced.isCancelable());
		forced.getView().findViewById(R.id.cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(forced.isAdded());
		assertEquals(0, (int) messages.get(0));

		// accepting downloads the package from the stand-in and hands it to the installer
		forced.getView().findViewById(R.id.commit).performClick();
		File apk = new File(Contants.APK_PATH, "xlzx.apk");
		Intent install = null;
		// Waits the same way for the next activity started on the application, which is the
		// install intent.
		for (int i = 0; i < 1500 && install == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
			install = shadowOf(activity.getApplication()).getNextStartedActivity();
		}
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(64 * 1024, apk.length());
	}
}
