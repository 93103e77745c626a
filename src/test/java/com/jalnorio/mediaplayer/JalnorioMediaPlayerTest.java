/*
 * Runs the player end to end against the StubServer. Each test sets a data source, calls
 * prepareAsync and start, then polls through waitFor. waitFor advances the Robolectric main looper
 * so posted callbacks run, and it reads the recorded state list and the renderer counters. The
 * listener from setUp appends every playback state to states, so order checks compare indexes in
 * that list. Player preferences are cleared before each test and the player is released after it.
 * One test downloads the 240P level and plays it with the server stopped, and the last hosts the
 * fragment in an Activity to check network and brightness handling.
 */
package com.jalnorio.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.jalnorio.download.DownloadState;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.MediaHandlers;
import stubserver.StubServer;

/**
 * The player on the server stand-in's segmented video (12 s, levels 360p and 240p, three 4 s
 * segments each), with the engine stand-in taking the samples.
 */
@RunWith(RobolectricTestRunner.class)
public class JalnorioMediaPlayerTest {
    /**
     * Manifest path of the segmented video; the first test expects it to be requested from the
     * mirror host after a server lookup.
     */
    static final String PATH = "videoForSeg/yunPan/demo.VIDEOSEGMENTS/meta.json";

    Context context;
    JalnorioMediaPlayer player;
    /**
     * Starts empty for each test, because JUnit builds a new instance per test method. Tests read
     * it only inside waitFor or after it returns.
     */
    final List<JalnorioMediaPlayer.PlayerState> states = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Empties the shared request log, so request checks only see this test's traffic.
        MediaHandlers.requests.clear();
        context = RuntimeEnvironment.getApplication();
        // Removes any stored qualityLabel, such as the 240P saved by the quality switch test, so
        // each test starts with empty settings; the first test expects 360P.
        PlayerSettings.getInstance(context).getPrefs().edit().clear().commit();
        player = JalnorioMediaPlayer.Factory.newInstance(context);
        // The only listener hook that is used records each state in arrival order; video size and
        // subtitle events are ignored.
        player.addListener(new JalnorioMediaPlayer.Listener() {
            @Override
            public void onPlaybackStateChange(JalnorioMediaPlayer p) {
                states.add(p.getPlaybackState());
            }

            @Override
            public void onVideoSizeChanged(JalnorioMediaPlayer p) {
            }

            @Override
            public void onSubtitle(JalnorioMediaPlayer p, String text) {
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        player.release();
        // Starts the server again after tests such as playsADownloadOffline have stopped it.
        StubServer.start();
    }

    /**
     * Polls for up to 20 s. Each round advances the main looper by 20 ms of shadow time, so queued
     * and delayed messages run, then sleeps 20 ms of real time so loader threads make progress.
     * fail throws, which ends the loop.
     */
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

    /**
     * start is called only once Prepared appears in states, and the method returns once PLAYING
     * has been recorded; both checks use contains, so an earlier entry in the same test also
     * satisfies them.
     */
    void prepareAndPlay() throws InterruptedException {
        player.prepareAsync();
        waitFor("Prepared", () -> states.contains(JalnorioMediaPlayer.PlayerState.Prepared));
        player.start();
        waitFor("PLAYING", () -> states.contains(JalnorioMediaPlayer.PlayerState.PLAYING));
    }

    /**
     * The cast exposes the renderer fields and seekBasePosition; it throws ClassCastException if
     * the factory returns another class.
     */
    MediaPlayerImpl impl() {
        return (MediaPlayerImpl) player;
    }

    @Test
    public void streamsFromTheMirror() throws Exception {
        player.setDataSource(PATH);
        prepareAndPlay();
        // The first recorded state is Preparing, so prepareAsync reports it before any other
        // state.
        assertEquals(JalnorioMediaPlayer.PlayerState.Preparing, states.get(0));
        assertTrue(states.toString(), states.indexOf(JalnorioMediaPlayer.PlayerState.Prepared) < states.indexOf(JalnorioMediaPlayer.PlayerState.PLAYING));
        // 12000 ms is the 12 s video, three 4 s segments.
        assertEquals(12000, player.getDuration());
        assertEquals("360P", player.getQualityLevels()[player.getCurrentQuality()]);

        // Waiting until 1.5 s has played gives the renderers time to take at least 25 video and 40
        // audio samples.
        waitFor("position past 1.5 s", () -> player.getCurrentPosition() > 1500);
        // The FLV tags reached the engine as samples: the AVC and AAC configs as formats, frames as samples.
        assertEquals("video/avc", impl().videoRenderer.format.mime);
        // 480 by 360 come from the AVC configuration of the 360p level.
        assertEquals(480, player.getVideoWidth());
        assertEquals(360, player.getVideoHeight());
        assertEquals("audio/mp4a-latm", impl().audioRenderer.format.mime);
        assertEquals(44100, impl().audioRenderer.format.sampleRate);
        assertTrue(impl().videoRenderer.sampleCount >= 25);
        assertTrue(impl().audioRenderer.sampleCount >= 40);
        // Log entries read "host path": the server list lookup on one host, then the manifest
        // fetched from the mirror.
        assertTrue(MediaHandlers.requests.contains("1.servers.example /search_servers"));
        assertTrue(MediaHandlers.requests.contains("stream.mirror.example /" + PATH));
    }

    @Test
    public void seeksSwitchesQualityAndChangesSpeed() throws Exception {
        player.setDataSource(PATH);
        prepareAndPlay();

        // Into the third segment: the parser jumps to the key frame at 9 s of its index.
        player.seekTo(9000);
        // Waits for PLAYING with at least one video sample taken, then checks the first sample
        // time in milliseconds within 100 ms of 9000.
        waitFor("playing after seek", () -> player.getPlaybackState() == JalnorioMediaPlayer.PlayerState.PLAYING
                && impl().videoRenderer.sampleCount > 0);
        assertEquals(9000, impl().videoRenderer.firstSampleTimeUs / 1000, 100);
        long position = player.getCurrentPosition();
        // The position must lie in [9000, 10000).
        assertTrue(position >= 9000 && position < 10000);
        // 9000 / 4000 = 2 with integer division, so the seek lands in file 360p_2, the third
        // segment. notFromStart demands a ranged request that does not start with the first 1 MiB,
        // i.e. a read from inside the file.
        assertTrue(hasRequest("360p_2.flv bytes=", true));

        player.seekTo(2000);
        waitFor("playing again", () -> player.getPlaybackState() == JalnorioMediaPlayer.PlayerState.PLAYING);
        // Index 1 of the quality levels is 240P.
        player.setCurrentQuality(1, true);
        // A width of 320 marks samples from the 240p level.
        waitFor("240p samples", () -> player.getVideoWidth() == 320 && impl().videoRenderer.sampleCount > 0
                && player.getPlaybackState() == JalnorioMediaPlayer.PlayerState.PLAYING);
        assertEquals(240, player.getVideoHeight());
        // The switch saved the label of the new level in the player settings.
        assertEquals("240P", PlayerSettings.getInstance(context).getPrefs().getString("qualityLabel", ""));
        // The first 240p sample must lie within 1100 ms of seekBasePosition, so playback continues
        // near where the switch was made rather than from the start.
        assertTrue(Math.abs(impl().videoRenderer.firstSampleTimeUs / 1000 - impl().seekBasePosition) < 1100);
        // The position is about 2 s, and 2000 / 4000 = 0, so the 240p data comes from file 240p_0;
        // any range counts here.
        assertTrue(hasRequest("240p_0.flv", false));

        player.setPlayBackRate(2);
        waitFor("playing at 2x", () -> player.getPlaybackState() == JalnorioMediaPlayer.PlayerState.PLAYING);
        long from = player.getCurrentPosition();
        long wall = System.currentTimeMillis();
        // Measures position against one second of wall time at rate 2.
        waitFor("a second of wall time", () -> System.currentTimeMillis() - wall >= 1000);
        long played = player.getCurrentPosition() - from;
        long elapsed = System.currentTimeMillis() - wall;
        // Playback should advance about twice the wall time, accepted between 1.6 and 2.4 times:
        // for 1020 ms elapsed, between 1632 and 2448 ms.
        assertTrue("played " + played + " ms in " + elapsed, played > elapsed * 1.6 && played < elapsed * 2.4);
    }

    /**
     * Runs under the list's lock. With notFromStart set, a request ending in bytes=0-1048575 (the
     * first 1048576 bytes) does not count.
     */
    boolean hasRequest(String part, boolean notFromStart) {
        synchronized (MediaHandlers.requests) {
            for (String request : MediaHandlers.requests) {
                if (request.contains(part) && (!notFromStart || !request.endsWith("bytes=0-1048575"))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void missingManifestIsAPrepareError() throws Exception {
        // This manifest is not on the server, so preparation ends in PrepareError, which must also
        // be the last recorded state.
        player.setDataSource("videoForSeg/yunPan/none.VIDEOSEGMENTS/meta.json");
        player.prepareAsync();
        waitFor("PrepareError", () -> player.getPlaybackState() == JalnorioMediaPlayer.PlayerState.PrepareError);
        assertEquals(JalnorioMediaPlayer.PlayerState.PrepareError, states.get(states.size() - 1));
    }

    @Test
    public void playsADownloadOffline() throws Exception {
        String dir = context.getFilesDir() + "/offline";
        // Only the 240P level is downloaded, into the app's files folder.
        JalnorioSegDownloadTaskRunner runner = new JalnorioSegDownloadTaskRunner(context, dir, PATH, new String[] {"240P"});
        runner.start();
        waitFor("download", () -> runner.getDownloadState() == DownloadState.Completed);
        // The runner is closed before the server goes down.
        runner.close();
        // With the server stopped and the log emptied, the final check of zero requests shows that
        // playback read only the stored files.
        StubServer.stop();
        MediaHandlers.requests.clear();

        // Built without levels, this runner opens what the earlier runner stored in the same
        // folder.
        JalnorioSegDownloadTaskRunner stored = new JalnorioSegDownloadTaskRunner(context, dir, PATH);
        player.setDataSource(stored);
        prepareAndPlay();
        // Only the downloaded level is offered.
        assertEquals(1, player.getQualityLevels().length);
        assertEquals("240P", player.getQualityLevels()[0]);
        waitFor("position past 1 s", () -> player.getCurrentPosition() > 1000 && player.getVideoWidth() == 320);
        // 8500 / 4000 = 2, the third segment, which starts at 8000. The first sample is expected
        // at 8000 ms within 100 ms, not at the 8500 asked for.
        player.seekTo(8500);
        waitFor("playing the last segment", () -> player.getPlaybackState() == JalnorioMediaPlayer.PlayerState.PLAYING
                && player.getCurrentPosition() > 8600);
        assertEquals(8000, impl().videoRenderer.firstSampleTimeUs / 1000, 100);
        assertEquals(0, MediaHandlers.requests.size());
    }

    @Test
    public void theJsonFragmentFollowsTheNetworkAndBrightensFromTheSystemLevel() throws Exception {
        // setup runs the Activity through create, start and resume, so the fragment can be added
        // at once.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        JalnorioJsonPlayPlayerFragment fragment = new JalnorioJsonPlayPlayerFragment();
        // commitNow attaches the fragment synchronously, so its media player exists on the next
        // line.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertTrue(fragment.getMediaPlayer().istAllowNetworkLoading());
        // The network goes away during play: loading stops.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Without an active network the broadcast reports loss; idle lets the fragment's receiver
        // handle it before the check.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment.getMediaPlayer().istAllowNetworkLoading());

        // The window follows the system brightness, 102 of 255; a swipe up brightens from there.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        // 102 / 255 = 0.4, and a slide of 0.1 raises it to 0.5, the window brightness checked with
        // a tolerance of 0.01.
        fragment.changeBrightnessSlide(0.1f);
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0.01f);
        // Destroying the Activity also tears down the fragment and its player.
        controller.destroy();
    }
}
