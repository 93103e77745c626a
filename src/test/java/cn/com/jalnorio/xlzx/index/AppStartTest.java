/*
 * Checks the app's start as the launcher would do it. The running Application must be
 * XLMainApplication, and the package's launch intent must name XLLoginActivity. That activity is
 * then built through setup(), and its user and password fields are read. With nothing stored both
 * fields are empty. With a loginId and password written first to the "XKZX" preferences, the
 * fields show them.
 */
package cn.com.jalnorio.xlzx.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import cn.com.jalnorio.xlzx.R;
import cn.com.jalnorio.xlzx.ui.activity.XLLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts as Android starts it: its Application, then the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private XLLoginActivity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails here, before any screen is built, if the manifest's launcher entry points to a
		// different activity.
		assertEquals(XLLoginActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(XLLoginActivity.class, intent).setup().get();
	}

	private static String text(XLLoginActivity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void startsToAnEmptyLoginFormOnTheReleasedSitesProfile() {
		assertTrue(app instanceof XLMainApplication);
		XLLoginActivity login = launch();
		assertEquals("", text(login, R.id.et_user));
		assertEquals("", text(login, R.id.et_psd));
	}

	@Test
	public void startsToTheLoginFormWithTheStoredAccount() {
		// commit() writes the values synchronously, so they are in place before launch() builds
		// the screen.
		app.getSharedPreferences("XKZX", Context.MODE_PRIVATE).edit()
				.putString("loginId", "student1").putString("password", "secret").commit();
		XLLoginActivity login = launch();
		assertEquals("student1", text(login, R.id.et_user));
		assertEquals("secret", text(login, R.id.et_psd));
	}
}
