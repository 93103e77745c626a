/*
 * Runs DownloadService under Robolectric with connected Wi-Fi, fetching a plain file and a
 * segmented video from the StubServer's media handlers, whose static settings slow, cut off or
 * ignore Range for bodies. A shared listener records state changes and task list changes in
 * events, and waitFor runs the main looper while the download threads work, so tests assert on the
 * order of those events and on the Range values logged in MediaHandlers.requests. Tests cover stop
 * and resume, a service restart from the saved resume file, retries after dropped bodies, a server
 * that ignores Range, and a truncated resume file; tearDown resets the settings and destroys the
 * service.
 */
package com.jalnorio.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.jalnorio.CompressionUtil;

import stubserver.MediaHandlers;
import stubserver.StubServer;

/**
 * The download service on Wi-Fi against the server stand-in's media.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * Local folder with the video's manifest and each level's flv segments, read to build the
     * expected stored bytes.
     */
    static final String MEDIA = "stubs/media/videoForSeg/yunPan/demo.VIDEOSEGMENTS/";
    /**
     * Passed to addVideoSegTask, and also the key the restarted service uses to find the saved
     * task.
     */
    static final String PATH = "videoForSeg/yunPan/demo.VIDEOSEGMENTS/meta.json";
    static final String FILE_URL = "http://stream.mirror.example/files/demo.mp4";

    Context context;
    ServiceController<DownloadService> controller;
    DownloadService service;
    /**
     * Gets "list" for each task list change and the state name for each state change; progress
     * callbacks add nothing.
     */
    final List<String> events = new ArrayList<>();
    final DownloadService.Listener listener = new DownloadService.Listener() {
        @Override
        public void onDownloadStateChanged(DownloadTask task) {
            events.add(task.getState().toString());
        }

        @Override
        public void onProgress(DownloadTask task) {
        }

        @Override
        public void onTaskListChanged() {
            events.add("list");
        }
    };

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        MediaHandlers.requests.clear();
        context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The Wi-Fi network is in place before startService, so the service is created while
        // connected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        startService();
    }

    @After
    public void tearDown() {
        // These settings are static, so they would carry into the next test; they go back to their
        // defaults here before the service is destroyed.
        MediaHandlers.bytesPerSecond = 0;
        MediaHandlers.dropAfter = -1;
        MediaHandlers.ignoresRange = false;
        controller.destroy();
    }

    /**
     * Also used to bring the service up a second time in the restart test; each call makes a new
     * instance and registers the listener on it again.
     */
    void startService() {
        controller = Robolectric.buildService(DownloadService.class).create();
        service = controller.get();
        service.addListener(listener);
    }

    /**
     * Fails after 30 s of wall time. Each round lets 20 ms of main looper time pass so posted
     * callbacks run, then sleeps 20 ms for the download threads.
     */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    boolean hasRequest(String part) {
        // Reads under the list's own lock, since requests may be added while it is read.
        synchronized (MediaHandlers.requests) {
            for (String request : MediaHandlers.requests) {
                if (request.contains(part)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gives the start of the last logged Range for this part, or -1 if there is none. For example,
     * a logged "/files/demo.mp4 bytes=30000-" yields 30000, because the regex keeps the digits
     * between bytes= and the dash.
     */
    long lastRangeStart(String part) {
        long start = -1;
        synchronized (MediaHandlers.requests) {
            for (String request : MediaHandlers.requests) {
                if (request.contains(part + " bytes=")) {
                    start = Long.parseLong(request.replaceAll(".*bytes=(\\d+)-.*", "$1"));
                }
            }
        }
        return start;
    }

    /** The block file holds the deflated manifest, then the level's segments one after another. */
    static void assertSegmentsStored(DownloadTask task, String level) throws Exception {
        // The expected bytes are segments 0, 1 and 2 of the level, joined in order.
        ByteArrayOutputStream segments = new ByteArrayOutputStream();
        for (int i = 0; i < 3; i++) {
            segments.write(Files.readAllBytes(new File(MEDIA + level + "_" + i + ".flv").toPath()));
        }
        // data_0 must end with exactly those segment bytes, and what comes before them must be as
        // long as the deflated meta.json.
        byte[] stored = Files.readAllBytes(new File(task.getDir(), "data_0").toPath());
        byte[] expected = segments.toByteArray();
        assertArrayEquals(expected, Arrays.copyOfRange(stored, stored.length - expected.length, stored.length));
        assertEquals(CompressionUtil.deflate(Files.readAllBytes(new File(MEDIA + "meta.json").toPath())).length,
                stored.length - expected.length);
    }

    @Test
    public void takesAnHttpTaskThroughStopStartAndDelete() throws Exception {
        // The body is slowed so that the stop lands before the end of the file, as the stoppedAt
        // check below requires.
        MediaHandlers.bytesPerSecond = 60000;
        final DownloadTask task = service.addHttpTask(FILE_URL);
        assertNotNull(task);
        assertTrue(Arrays.asList(service.getAllTasks()).contains(task));
        waitFor("running with bytes", () -> events.contains("Running") && task.getDownloadSize() > 0);
        // The foreground notification shows the drawable pinned to com.jalnorio.mediaplayer.R's id.
        assertEquals(com.jalnorio.mediaplayer.R.drawable.jalnorio_mediaplayer_buffering_anim,
                shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());

        service.stopTask(task);
        waitFor("Stopped", () -> events.contains("Stopped"));
        assertEquals(DownloadState.Stopped, task.getState());
        // A value strictly between 0 and the file length shows that the stop cut the download
        // partway.
        long stoppedAt = task.getDownloadSize();
        assertTrue(stoppedAt > 0 && stoppedAt < new File("stubs/media/files/demo.mp4").length());

        service.startTask(task);
        waitFor("Completed", () -> events.contains("Completed"));
        // The events must show list, then Running, Stopped, Running and Completed in that order,
        // with anything in between.
        assertTrue(events.toString(), events.toString().matches("\\[list, .*Running, .*Stopped, .*Running, .*Completed.*"));
        // Resumed where it stopped: the second request asked for the rest only.
        assertTrue(MediaHandlers.requests.toString(), lastRangeStart("/files/demo.mp4") >= stoppedAt);
        String path = service.getHttpFilePath(task);
        assertTrue(path.endsWith("file.mp4"));
        assertArrayEquals(Files.readAllBytes(new File("stubs/media/files/demo.mp4").toPath()),
                Files.readAllBytes(new File(path).toPath()));

        service.deleteTask(task);
        // Deletion is asynchronous: the test waits for an empty task list, then for a list event
        // after the first one, and only then checks that the folder is gone.
        waitFor("removed", () -> service.getAllTasks().length == 0);
        waitFor("list change", () -> events.lastIndexOf("list") > 0);
        assertFalse(new File(task.getDir()).exists());
    }

    @Test
    public void downloadsASegmentedVideoAcrossARestart() throws Exception {
        MediaHandlers.bytesPerSecond = 60000;
        // Slowed, so the wait for more than 100000 bytes ends mid-download; destroying the service
        // then must leave a resume file.
        DownloadTask first = service.addVideoSegTask(PATH, new String[] {"360P"});
        waitFor("part of the second segment", () -> first.getDownloadSize() > 100000);
        controller.destroy();
        assertTrue(new File(first.getDir(), "resume").exists());
        long saved = first.getDownloadSize();

        // The speed limit is removed and the log cleared, so hasRequest sees only the restarted
        // service's requests.
        MediaHandlers.bytesPerSecond = 0;
        MediaHandlers.requests.clear();
        startService();
        final DownloadTask task = service.getDownloadTaskByUrl(PATH);
        // The same id shows that the task was restored from disk, not added again.
        assertEquals(first.getId(), task.getId());
        waitFor("Completed", () -> task.getState() == DownloadState.Completed);
        // Went on from the saved place: no segment was fetched again from its start.
        assertFalse(hasRequest("360p_0.flv"));
        assertFalse(hasRequest("360p_1.flv bytes=0-"));
        assertTrue(task.getDownloadSize() > saved);
        assertEquals("360P", task.getCurrentQualityLabel());
        assertEquals(12000, task.getDownloadPosition());
        assertSegmentsStored(task, "360p");
    }

    @Test
    public void retriesASegmentWhenTheServerDrops() throws Exception {
        // Each body breaks off after 30000 bytes, so segment 0 has to be requested again from byte
        // 30000.
        MediaHandlers.dropAfter = 30000;
        final DownloadTask task = service.addVideoSegTask(PATH, new String[] {"240P"});
        waitFor("Completed", () -> task.getState() == DownloadState.Completed);
        assertTrue(hasRequest("240p_0.flv bytes=30000-"));
        assertSegmentsStored(task, "240p");
    }

    @Test
    public void resumesRightWhenTheServerIgnoresRange() throws Exception {
        // Each body breaks off once, and the retry from there gets 200 with the whole file.
        MediaHandlers.ignoresRange = true;
        MediaHandlers.dropAfter = 30000;
        // The retry from 30000 gets the whole body, yet the stored file must still equal the
        // source byte for byte.
        final DownloadTask file = service.addHttpTask(FILE_URL);
        waitFor("file Completed", () -> file.getState() == DownloadState.Completed);
        assertTrue(hasRequest("/files/demo.mp4 bytes=30000-"));
        assertArrayEquals(Files.readAllBytes(new File("stubs/media/files/demo.mp4").toPath()),
                Files.readAllBytes(new File(service.getHttpFilePath(file)).toPath()));

        MediaHandlers.dropAfter = 30000;
        final DownloadTask task = service.addVideoSegTask(PATH, new String[] {"240P"});
        waitFor("video Completed", () -> task.getState() == DownloadState.Completed);
        assertTrue(hasRequest("240p_0.flv bytes=30000-"));
        assertSegmentsStored(task, "240p");
    }

    @Test
    public void aResumeCutShortEndsTheDownloadThread() throws Exception {
        File dir = new File(context.getFilesDir(), "cut");
        dir.mkdirs();
        // The resume data is deflated JSON cut to half its length, so it cannot be read back
        // whole; the runner's thread still has to end, or waitFor fails after 30 s.
        byte[] resume = CompressionUtil.deflate("{\"url\":\"x\",\"downloadSize\":0,\"totalSize\":0}".getBytes());
        Files.write(new File(dir, "resume").toPath(), Arrays.copyOf(resume, resume.length / 2));
        HttpDownloadTaskRunner runner = new HttpDownloadTaskRunner(context, dir.getPath(), FILE_URL);
        runner.start();
        waitFor("the thread to end", () -> !runner.downloadThread.isAlive());
    }
}
