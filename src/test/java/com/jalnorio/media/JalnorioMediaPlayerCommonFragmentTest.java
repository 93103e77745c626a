package com.jalnorio.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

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
import org.robolectric.annotation.Config;

import com.jalnorio.SurfaceHolderShadow;

import stubserver.StubServer;

/**
 * The embedded player as the courseware screen drives it, on the server stand-in's video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SurfaceHolderShadow.class)
public class JalnorioMediaPlayerCommonFragmentTest {
    JalnorioMediaPlayerCommonFragment fragment;
    final List<Long> totals = new ArrayList<>();
    final List<Integer> positions = new ArrayList<>();
    final List<Integer> seeks = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        fragment = new JalnorioMediaPlayerCommonFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @After
    public void tearDown() {
        fragment.release();
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    @Test
    public void playsFromTheSavedTimeAndReportsTheTimes() throws Exception {
        fragment.setMCTimeListener(new MCTimeInterface() {
            @Override
            public void getTimeTotal(long timeTotal) {
            }

            @Override
            public void getSFPTimeTotal(long timePosition) {
                totals.add(timePosition);
            }

            @Override
            public void getJsonTimeTotal(long timePosition) {
            }
        });
        fragment.setSeekToHandler(time -> seeks.add(time));
        fragment.setOnBufferingUpdate(time -> positions.add(time));
        fragment.setSeekTime("5");
        fragment.play("videoForSeg/yunPan/demo.VIDEOSEGMENTS/meta.json");
        waitFor("positions past 6 s", () -> !positions.isEmpty() && positions.get(positions.size() - 1) > 6000);
        assertEquals("[12000]", totals.toString());
        assertEquals("[5000]", seeks.toString());
        assertTrue(positions.get(0) >= 5000);
        assertTrue(fragment.getVideoView().isPlaying());

        fragment.toggleFullScreen();
        assertTrue(fragment.isFullScreen());
    }
}
