/*
 * Opens course items from ChapterJobTest's chapter list and drives the media player fragment
 * inside each screen, using a shared Robolectric clock. Helpers open a row's screen as far as
 * resumed, read the player's position, and wait while advancing the clock until the player reaches
 * a position or a slide colour shows. Leaving a screen runs it through pause, stop and destroy;
 * the tests expect the breakpoint and learning record to be saved then. A later open of the same
 * row is checked against what was saved. Every test starts and ends from ChapterJobTest's fresh
 * state.
 */
package cn.com.jalnorio.xlzx.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import cn.com.jalnorio.xlzx.AppRun;
import cn.com.jalnorio.xlzx.ui.activity.XLCourseDetailToListActivity;

import com.jalnorio.media.AnnProgress;
import com.jalnorio.media.JalnorioMediaPlayerCommonFragment;
import com.jalnorio.media.model.SFPMediaLineModel;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.ui.SFPscreen.MCSFPImageBaseActivity;
import com.zaldevo.imooc.ui.SFPscreen.MCSFPScreenActivity;
import com.zaldevo.imooc.ui.download.XLSingleScreenActivity;

import java.util.function.IntPredicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.com.zaldevo.mooc.R;

/** Issue 14: the courseware and video screens, their breakpoints and learning records. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobTest {

	/** The colours of the stand-in's slides of item i1 at 0, 4 and 8 s. */
	static final int RED = 0xffc83c3c, GREEN = 0xff3ca03c, BLUE = 0xff3c5ac8;

	/**
	 * Both annotations on one method reset state before each test and again after it.
	 */
	@Before
	@After
	public void freshStart() {
		// Reuses ChapterJobTest's reset through a new instance of that test class.
		new ChapterJobTest().freshStart();
	}

	/** Taps the row and opens the screen that the list starts, as far as resumed. */
	static <T extends Activity> ActivityController<T> open(XLCourseDetailToListActivity list, int row, Class<T> type) {
		ChapterJobTest.tap(list, row);
		// The intent is the one the list started for this screen type, and setup takes the
		// activity through create, start and resume.
		return Robolectric.buildActivity(type, ChapterJobTest.started(list, type)).setup();
	}

	static JalnorioMediaPlayerCommonFragment player(Activity screen, int id) {
		// Looks the player up by its container id in the activity's framework fragment manager.
		return (JalnorioMediaPlayerCommonFragment) screen.getFragmentManager().findFragmentById(id);
	}

	static int position(Activity screen) {
		// The position in milliseconds of the player in R.id.fm_video_screen.
		return player(screen, R.id.fm_video_screen).getVideoView().getCurrentPosition();
	}

	/** Plays until the position holds. */
	static void playUntil(Activity screen, IntPredicate at) {
		// Both conditions must hold at once, so a paused player at the right position does not end
		// the wait.
		AppRun.waitWithClock(() -> player(screen, R.id.fm_video_screen).isPlaying() && at.test(position(screen)));
	}

	/** The colour of the slide shown, 0 while none. */
	static int slide(Activity screen) {
		ImageView image = (ImageView) screen.findViewById(R.id.fm_image_ppt);
		// Samples the pixel at (10, 10). The colours all have alpha 0xff, so none of them can
		// equal the 0 returned when no bitmap is shown.
		return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(10, 10) : 0;
	}

	static void showsSlide(Activity screen, int colour) {
		AppRun.waitWithClock(() -> slide(screen) == colour);
	}

	static void leave(ActivityController<?> screen) {
		// Pausing, stopping and destroying are the steps these tests rely on to save the
		// breakpoint and record. The settle lets that work finish before the next open.
		screen.pause().stop().destroy();
		ChapterJobTest.settle();
	}

	/** A swipe across the slide, by dx. */
	static void swipe(Activity screen, float dx) {
		// Down, a halfway move and up within 20 ms at a fixed point. A negative dx flicks left to
		// the next slide and a positive dx flicks back.
		long t = SystemClock.uptimeMillis();
		float x = 400, y = 700;
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	@Test
	public void playsFromTheSavedBreakpointWithItsSlideAndLeavingSavesTheNext() throws Exception {
		XLCourseDetailToListActivity list = ChapterJobTest.chapters();
		ActivityController<MCSFPImageBaseActivity> first = open(list, 0, MCSFPImageBaseActivity.class);
		// Past 4.5 s the 4 s slide (GREEN) is current, and leaving should save a breakpoint of at
		// least 4.
		playUntil(first.get(), at -> at > 4500);
		showsSlide(first.get(), GREEN);
		leave(first);

		ActivityController<MCSFPImageBaseActivity> next = open(list, 0, MCSFPImageBaseActivity.class);
		// The saved breakpoint comes back in the section extra as seconds in a string.
		String breakpoint = ((MCSectionModel) next.get().getIntent().getSerializableExtra("section")).getTime();
		assertTrue(breakpoint, Integer.parseInt(breakpoint) >= 4);
		playUntil(next.get(), at -> at > 0);
		// The breakpoint is in seconds and the position in milliseconds. For "4", playback must
		// resume at 4000 ms or later.
		assertTrue(position(next.get()) >= Integer.parseInt(breakpoint) * 1000);
		showsSlide(next.get(), GREEN);
		leave(next);
	}

	@Test
	public void aSeekSavesARecordThatTheProgressBarThenDraws() throws Exception {
		XLCourseDetailToListActivity list = ChapterJobTest.chapters();
		ActivityController<MCSFPImageBaseActivity> first = open(list, 0, MCSFPImageBaseActivity.class);
		playUntil(first.get(), at -> at > 3000);
		SeekBar bar = (SeekBar) player(first.get(), R.id.fm_video_screen).getView().findViewById(R.id.mediacontroller_seekbar);
		long t = SystemClock.uptimeMillis();
		// A point 75% along the track inside the padding. For the 12 s item asserted below, that
		// is 9 s, hence the wait for 9000 and the 8 s slide (BLUE).
		float x = bar.getPaddingLeft() + 0.75f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
		playUntil(first.get(), at -> at >= 9000);
		showsSlide(first.get(), BLUE);
		leave(first);

		ActivityController<MCSFPImageBaseActivity> next = open(list, 0, MCSFPImageBaseActivity.class);
		AnnProgress progress = (AnnProgress) next.get().findViewById(R.id.progress_sfp);
		// The progress bar's segments arrive after opening, so the list is awaited before being
		// read.
		AppRun.waitWithClock(() -> !progress.sfpShowInfoList.isEmpty());
		SFPMediaLineModel studied = progress.sfpShowInfoList.get(0);
		assertEquals(0, studied.startIndex);
		// The segment starts at 0 and ends between 2 and 8, short of the 9 s seek target.
		assertTrue(studied.endIndex >= 2 && studied.endIndex < 9);
		assertEquals(12, studied.duration);
		leave(next);
	}

	@Test
	public void swipesAndTheDrawersChaptersMoveThroughTheSlides() throws Exception {
		XLCourseDetailToListActivity list = ChapterJobTest.chapters();
		ActivityController<MCSFPImageBaseActivity> screen = open(list, 0, MCSFPImageBaseActivity.class);
		MCSFPImageBaseActivity slides = screen.get();
		playUntil(slides, at -> at > 0);
		showsSlide(slides, RED);
		// Paused so that only the swipes move the position.
		player(slides, R.id.fm_video_screen).pause();
		assertTrue(position(slides) < 4000);
		// two flicks to the next slide in a row, then one back
		swipe(slides, -300);
		// A left flick jumps exactly to the next slide's start: 4000, then 8000. A right flick
		// from 8000 returns to 4000.
		assertEquals(4000, position(slides));
		swipe(slides, -300);
		assertEquals(8000, position(slides));
		showsSlide(slides, BLUE);
		swipe(slides, 300);
		assertEquals(4000, position(slides));
		showsSlide(slides, GREEN);

		ListView chapters = (ListView) slides.findViewById(R.id.section_list);
		// Opens the drawer that holds the chapter list.
		slides.findViewById(R.id.panelHandle).performClick();
		AppRun.waitFor(() -> chapters.getChildCount() == 2);
		assertEquals("[第一节 早期的计算机, 第二节 现代计算机]", AppRun.texts(chapters).toString());
		((EditText) slides.findViewById(R.id.ev_search)).setText("早期");
		// Searches for the text typed into the search field. The first row must then be the
		// matching chapter.
		slides.findViewById(R.id.tv_search).performClick();
		AppRun.waitFor(() -> true);
		assertEquals("第一节 早期的计算机", AppRun.texts(chapters).get(0));
		// Choosing the first chapter seeks back to 0 and its RED slide.
		chapters.performItemClick(chapters.getChildAt(0), 0, 0);
		assertEquals(0, position(slides));
		showsSlide(slides, RED);
		leave(screen);
	}

	@Test
	public void theVideoScreensPlayTheirItems() throws Exception {
		XLCourseDetailToListActivity list = ChapterJobTest.chapters();
		ActivityController<MCSFPScreenActivity> screen = open(list, 1, MCSFPScreenActivity.class);
		playUntil(screen.get(), at -> at > 1000);
		showsSlide(screen.get(), RED);
		// The thumbnail gallery fills once its two entries load.
		AppRun.waitFor(() -> ((Gallery) screen.get().findViewById(R.id.hlv_thumbnail)).getAdapter().getCount() == 2);
		leave(screen);

		ActivityController<XLSingleScreenActivity> single = open(list, 2, XLSingleScreenActivity.class);
		// The single-screen activity uses a differently named player container.
		JalnorioMediaPlayerCommonFragment video = player(single.get(), R.id.fm_video_screen1);
		AppRun.waitWithClock(() -> video.isPlaying() && video.getVideoView().getCurrentPosition() > 1000);
		assertTrue(video.isFullScreen());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, single.get().getRequestedOrientation());
		// Leaving full screen on this screen finishes the activity instead of returning to a
		// smaller player.
		video.toggleFullScreen();
		assertTrue(single.get().isFinishing());
		leave(single);
	}
}
