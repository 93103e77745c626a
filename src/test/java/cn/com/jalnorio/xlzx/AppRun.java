package cn.com.jalnorio.xlzx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.jalnorio.xlzx.ui.activity.XLLoginActivity;
import cn.com.jalnorio.xlzx.ui.activity.XLMainActivity;

import com.zaldevo.base.download.MCDownloadService;
import com.zaldevo.base.storage.MCUserDefaults;
import com.zaldevo.imooc.logic.contants.Contants;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Runs the app as a user reaches its jobs under Robolectric: the server stand-in, the site address
 * stored as the app's own setting, the app's start, the launcher screen, and login.
 */
public final class AppRun {

	/** The site that the stand-in serves; stubs/hosts maps it to this machine. */
	public static final String SITE = "http://learn.site.example";

	/**
	 * Only static helpers; never instantiated.
	 */
	private AppRun() {
	}

	/** Starts the stand-in, stores the site address, and starts the app again so that it reads it. */
	public static Application startApp() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		MCUserDefaults settings = MCUserDefaults.getUserDefaults(app, Contants.USERINFO_FILE);
		// An address already stored is kept.
		if (settings.getString(Contants.LEARNSPACEADDRESS).isEmpty()) {
			settings.putString(Contants.ADDRESS, SITE);
			settings.putString(Contants.LEARNSPACEADDRESS, SITE);
		}
		// Android binds the app's own download service; Robolectric binds what it is handed.
		MCDownloadService service = Robolectric.buildService(MCDownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MCDownloadService.class),
				service.onBind(new Intent(app, MCDownloadService.class)));
		// The setting and binding above must be in place before this call.
		app.onCreate();
		return app;
	}

	/** The launcher screen, opened from the app's launch intent. */
	public static XLLoginActivity launch() throws Exception {
		Application app = startApp();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup runs create, start and resume, so the screen is showing.
		return Robolectric.buildActivity(XLLoginActivity.class, intent).setup().get();
	}

	/** Types the account into the login screen, taps login, and opens the main screen that it starts. */
	public static XLMainActivity login(String loginId, String password) throws Exception {
		XLLoginActivity login = launch();
		type(login, loginId, password);
		// Fails by assertion if login starts another screen, or by timeout if none.
		return next(login, XLMainActivity.class);
	}

	/** Types the account into the login screen and taps login. */
	public static void type(XLLoginActivity login, String loginId, String password) {
		((TextView) login.findViewById(R.id.et_user)).setText(loginId);
		((TextView) login.findViewById(R.id.et_psd)).setText(password);
		login.findViewById(R.id.bt_login_xnkj).performClick();
	}

	/** Waits for the screen that {@code from} starts, checks its class, and opens it. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// peek leaves the intent queued for getNextStartedActivity below.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent.getComponent());
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper, as the app's answers arrive on it, until done holds (at most 15 s). */
	public static void waitFor(BooleanSupplier done) {
		// A zero step runs only messages already due; the looper's clock never moves, so delayed
		// ones wait.
		waitUntil(done, 15000, Duration.ZERO, 10);
	}

	/**
	 * As waitFor, with the main looper's clock following the real one, so that delayed messages
	 * and timers (loads posted for later, the player's ticks) run as time passes (at most 20 s).
	 */
	public static void waitWithClock(BooleanSupplier done) {
		waitUntil(done, 20000, Duration.ofMillis(20), 20);
	}

	/** Runs the main looper, its clock moved on by step each round, every pause ms until done holds. */
	private static void waitUntil(BooleanSupplier done, long timeout, Duration step, long pause) {
		// The timeout is wall time, not looper time.
		long end = System.currentTimeMillis() + timeout;
		// done is checked first, so a condition already true skips the loop and goes straight to
		// the final idle.
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idleFor(step);
			try {
				Thread.sleep(pause);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// A last idle runs what the step that met the condition posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether the site still takes the login token. */
	public static boolean known(String token) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(AppRun.SITE + "/mobile/user_info.action").openConnection();
			// Output makes this a POST whose body is the form field below.
			c.setDoOutput(true);
			c.getOutputStream().write(("unTyxlLoginToken=" + token).getBytes(StandardCharsets.UTF_8));
			try (Scanner answer = new Scanner(c.getInputStream(), "UTF-8")) {
				// The \A delimiter reads the whole answer as one token; an empty answer throws
				// NoSuchElementException.
				return answer.useDelimiter("\\A").next().startsWith("{\"result\":200");
			}
		} catch (IOException e) {
			// Unchecked, so callers inside lambdas need no throws clause.
			throw new UncheckedIOException(e);
		}
	}

	/** Pulls a view as a finger does: down at the first y, through the others, up at the last. */
	public static void pull(View view, int... ys) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			// Needs two or more ys for both a down and an up; a single value sends only a down.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Events 20 ms apart from one start time, x fixed at 100.
			MotionEvent event = MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/** The texts that a view shows, in screen order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// Invisible and gone views are skipped with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out; order is depth-first in child order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
