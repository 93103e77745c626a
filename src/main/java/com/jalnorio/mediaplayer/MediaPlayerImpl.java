/*
 * Drives playback of video described by a JSON manifest that a FetchThread loads either from
 * sourceUrl or through a JalnorioSegDownloadTaskRunner. prepareAsync starts the loader, and its
 * result is posted back to the main handler. parseManifest then picks a quality level and sets
 * Prepared, and start builds the renderers. Seeks and changes to surface, subtitle, quality and
 * rate all go through seekTo. seekTo records seekBasePosition and rebuilds the renderers from it.
 * The stored playerState is refined by getPlaybackState using exoPlayer's state code. Listeners
 * learn of changes only through tasks posted to the main handler, and each task reads the player
 * when it runs.
 */
package com.jalnorio.mediaplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.a.a.a.c.a_2;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

class MediaPlayerImpl implements com.a.a.a.c.f, JalnorioMediaPlayer, FetchThread.Callback {

    /**
     * Notify loops iterate over a snapshot, so a listener added or removed meanwhile doesn't
     * disturb the loop; adding the same listener twice keeps a single entry.
     */
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();

    // remote data source
    String sourceUrl = null; // url source
    /**
     * When set, this takes precedence over sourceUrl in getDataSource, createLoader, seekTo,
     * getBufferedPosition and getDownloadSpeed.
     */
    JalnorioSegDownloadTaskRunner downloader;
    String subtitleUrl = null;

    MirrorList servers;
    Context appContext;
    Handler mainHandler;
    /**
     * Lifecycle state written by setState; getPlaybackState refines Preparing and Prepared before
     * anyone sees it.
     */
    PlayerState playerState = PlayerState.Idle;
    /**
     * Last state sent to listeners; null makes the next notify fire whatever the state is.
     */
    PlayerState reportedState = null;
    PlayerSettings settings;

    FetchThread loader;
    Surface surface = null;
    SurfaceHolder surfaceHolder;

    VideoManifest manifest;
    ServerSelector searchServers;

    /**
     * Index into manifest.qualityLevels; when a runner is set, parseManifest trims the levels to
     * one, so it is 0.
     */
    int currentQualityIndex;
    /**
     * Position of the last seek; getCurrentPosition and getBufferedPosition measure time from here
     * and scale it by playbackRate.
     */
    long seekBasePosition = 0;

    int bufferSize; // in bytes
    ChunkCache memoryBuffer;
    MediaSampleSource segmentSource;
    com.a.a.a.ad subtitleSource;
    com.a.a.a.t videoRenderer = null;
    com.a.a.a.k audioRenderer = null;
    com.a.a.a.c.g subtitleRenderer = null;

    /**
     * -1 means no known size; updateKeepScreenOn needs both dimensions above zero.
     */
    int videoWidth = -1;
    int videoHeight = -1;

    boolean keepScreenOn = true;
    double playbackRate = 1;
    boolean networkLoadingAllowed = true;

    com.a.a.a.f exoPlayer;

    public MediaPlayerImpl(Context context, int minBufferMs, int minRebufferMs) {
        appContext = context.getApplicationContext();
        settings = PlayerSettings.getInstance(appContext);
        mainHandler = new Handler(context.getMainLooper());
        searchServers = settings.getSearchServers();

        // The buffer takes 50 MiB (52428800 bytes) or half the heap limit, whichever is smaller; a
        // 64 MiB heap limit gives 32 MiB.
        bufferSize = Math.min(50 * 1024 * 1024,  (int)(Runtime.getRuntime().maxMemory() / 2));
        memoryBuffer = new ChunkCache(bufferSize);
        exoPlayer = com.a.a.a.f.b.a(3, minBufferMs, minRebufferMs);
        exoPlayer.a(new PlayerStateListener(this));
    }


    @Override
    public void addListener(Listener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        this.listeners.remove(listener);
    }

    protected void notifyPlaybackStateChanged() {
        // Fires only when the derived state differs from the last one reported, so repeated calls
        // with no change post nothing.
        if (reportedState != getPlaybackState()) {
            reportedState = getPlaybackState();
            updateKeepScreenOn();
            for (Listener listener : listeners) {
                mainHandler.post(new PlaybackStateTask(this, listener));
            }
        }
    }

    protected void setState(PlayerState state) {
        // Listeners get the derived state rather than the stored one, so a stored Preparing may be
        // reported as PreparingPaused.
        this.playerState = state;
        notifyPlaybackStateChanged();
    }

    @Override
    public void setDataSource(String url) {
        this.sourceUrl = url;
    }

    @Override
    public Object getDataSource() {
        return downloader != null ? downloader : sourceUrl;
    }

    @Override
    public void setDataSource(JalnorioSegDownloadTaskRunner downloader) {
        this.downloader = downloader;
    }

    @Override
    public void setSubtitle(String url) {
        // Acts only on a real change, including a change to or from null. Clearing subtitleSource
        // and reseeking at the current position rebuilds the renderers with or without a subtitle
        // renderer.
        if ((subtitleUrl == null && url != null) || (subtitleUrl != null && !subtitleUrl.equals(url))) {
            subtitleUrl = url;
            subtitleSource = null;
            seekTo(getCurrentPosition());
        }
    }

    @Override
    public void setSearchServers(String[] servers) {
        searchServers = new ServerSelector(settings.getPrefs(), servers);
    }

    @Override
    public void setServers(String[] servers) {
        if (servers != null && servers.length > 0) {
            this.servers = new MirrorList(settings.getBlackList(), servers);
        } else {
            this.servers = null;
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        keepScreenOn = screenOn;
        updateKeepScreenOn();
    }

    void updateKeepScreenOn() {
        if (surfaceHolder != null) {
            // The screen stays on only while the flag is set, the derived state is PLAYING and
            // both video dimensions are positive; with no holder, nothing is set.
            surfaceHolder.setKeepScreenOn(keepScreenOn && getPlaybackState() == PlayerState.PLAYING && getVideoHeight() > 0 && getVideoWidth() > 0);
        }
    }

    // a new surface rebuilds the renderers at the current position; null detaches it from the video renderer
    public void setSurface(Surface surface) {
        if (this.surface != surface) {
            this.surface = surface;
            if (this.surface != null) {
                // The rebuilt renderers get this.surface in initRenderers under id 1, the same id
                // used below to pass null.
                seekTo(getCurrentPosition());
            } else if (videoRenderer != null) {
                exoPlayer.b(videoRenderer, 1, null);
            }
        }
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        surfaceHolder = holder;
        // A surface that is already valid is attached now; the callback is registered either way.
        if (surfaceHolder.getSurface().isValid()) {
            this.setSurface(surfaceHolder.getSurface());
        }
        surfaceHolder.addCallback(new SurfaceCallback(this));
        updateKeepScreenOn();
    }

    void initRenderers() {
        // The guard makes repeat calls do nothing until releaseRenderers or stop clears
        // segmentSource.
        if (segmentSource == null) {
            // The new source starts from seekBasePosition, so that field must be set before this
            // runs.
            segmentSource = new MediaSampleSource(seekBasePosition, this);
            videoRenderer = new com.a.a.a.t(
                    appContext, segmentSource, 1, -1, mainHandler,
                    new VideoRendererEventListener(this), 50);
            audioRenderer = new com.a.a.a.k(segmentSource);
            if (subtitleUrl != null) {
                // A subtitle source survives renderer rebuilds and is recreated only after
                // setSubtitle or stop clears it.
                if (subtitleSource == null) {
                    com.a.a.a.d.f dataSourceFactory = new com.a.a.a.d.f(appContext, "android_1.4.5");
                    subtitleSource = new com.a.a.a.ad(
                            Uri.parse(subtitleUrl), dataSourceFactory, com.a.a.a.x.a(null, "application/x-subrip", -1, -2L, null));
                }
                subtitleRenderer = new PlaybackTimeAdjuster(this, subtitleSource, this, null);
                // With a subtitle URL, three renderers are passed; without one, only video and
                // audio.
                exoPlayer.a(new com.a.a.a.af[] { videoRenderer, audioRenderer, subtitleRenderer });
            } else {
                exoPlayer.a(videoRenderer, audioRenderer);
            }
            exoPlayer.a(videoRenderer, 1, surface);
        }
    }

    // drops the current renderers and builds new ones from the seek position
    void releaseRenderers() {
        // With no current segmentSource, nothing is rebuilt here; start builds the renderers
        // later.
        if (segmentSource != null) {
            segmentSource = null;
            videoRenderer = null;
            audioRenderer = null;
            subtitleRenderer = null;
            initRenderers();
        }
    }

    @Override
    public void start() {
        // Ignored until parseManifest has reached Prepared; a finished playback rewinds to 0
        // before the renderers are built.
        if (playerState == PlayerState.Prepared) {
            if (getPlaybackState() == PlayerState.PlaybackCompleted) seekTo(0);
            initRenderers();
            exoPlayer.a(true);
        }
    }

    @Override
    public void prepareAsync() {
        // Ignored while a loader thread is still running.
        if (loader == null || !loader.isAlive()) {
            if (downloader != null) {
                loader = createLoader();
            } else if (sourceUrl != null && !sourceUrl.equals("")) {
                loader = createLoader();
            } else {
                // With neither a runner nor a non-empty URL, it returns without changing state.
                return;
            }
            setState(PlayerState.Preparing);
            loader.start();
        }
    }

    @Override
    public long getDuration() {
        // The manifest duration is multiplied by 1000 and rounded, so 12.3456 gives 12346; no
        // manifest or a negative duration gives -1.
        return manifest == null || manifest.duration < 0 ? -1 : Math.round(manifest.duration * 1000);
    }

    @Override
    public boolean isPlaying() {
        return getPlaybackState() == PlayerState.PLAYING || getPlaybackState() == PlayerState.Buffering || getPlaybackState() == PlayerState.BufferingPaused;
    }

    @Override
    public int getBufferPercentage() {
        long bufferedPosition = getBufferedPosition();
        long duration = getDuration();
        // For example, 30000 buffered of 120000 gives 25; an unknown or zero duration gives 0.
        return duration > 0 ? (int) (100 * bufferedPosition / duration) : 0;
    }

    @Override
    public long getBufferedPosition() {
        if (downloader == null) {
            // Same mapping as getCurrentPosition but with no cap at the duration; a runner reports
            // its own download position instead.
            return (long) ((exoPlayer.f() - seekBasePosition) * playbackRate + seekBasePosition);
        } else {
            return downloader.getDownloadPosition();
        }
    }

    long clampToDuration(long time) {
        // No cap applies while the duration is unknown or zero.
        return getDuration() > 0 ? Math.min(getDuration(), time) : time;
    }

    @Override
    public long getCurrentPosition() {
        // Time elapsed since seekBasePosition is scaled by playbackRate. With base 10000,
        // exoPlayer.e() at 14000 and rate 1.5: 4000 × 1.5 + 10000 = 16000, then capped at the
        // duration.
        return clampToDuration((long) ((exoPlayer.e() - seekBasePosition) * playbackRate + seekBasePosition));
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public PlayerState getPlaybackState() {
        if (playerState == PlayerState.Preparing) {
            // Preparing becomes PreparingPaused when network loading is off, unless the source is
            // a download runner.
            return istAllowNetworkLoading() || getDataSource() instanceof JalnorioSegDownloadTaskRunner ? PlayerState.Preparing : PlayerState.PreparingPaused;
        } else if (playerState == PlayerState.Prepared) {
            // Codes 2 and 3 map to Buffering while exoPlayer.b() is true (BufferingPaused under
            // the same network rule) and to Paused otherwise. Code 4 maps to PLAYING or Paused,
            // and 5 to PlaybackCompleted; any other code leaves Prepared.
            switch (exoPlayer.a()) {
                case 2:
                case 3:
                    return exoPlayer.b() ? (istAllowNetworkLoading() || getDataSource() instanceof JalnorioSegDownloadTaskRunner ? PlayerState.Buffering : PlayerState.BufferingPaused) : PlayerState.Paused;
                case 4:
                    return exoPlayer.b() ? PlayerState.PLAYING : PlayerState.Paused;
                case 5:
                    return PlayerState.PlaybackCompleted;
            }
        }
        return playerState;
    }

    @Override
    public String[] getQualityLevels() {
        // Null when there is no manifest or no levels.
        String[] levels = null;
        if (manifest != null && manifest.qualityLevels != null) {
            levels = new String[manifest.qualityLevels.length];
            for (int i = 0; i < levels.length; i++) {
                levels[i] = manifest.qualityLevels[i].displayQuality();
            }
        }
        return levels;
    }

    @Override
    public int getCurrentQuality() {
        return currentQualityIndex;
    }
    @Override
    public void setCurrentQuality(int index) {
        setCurrentQuality(index, false);
    }

    @Override
    public void setCurrentQuality(int qualityIndex, boolean useAsDefault) {
        // Needs a manifest, an index below the level count and an index different from the current
        // one.
        if (manifest != null && manifest.qualityLevels != null && qualityIndex < manifest.qualityLevels.length && qualityIndex != currentQualityIndex) {
            currentQualityIndex = qualityIndex;
            if (manifest.qualityLevels[currentQualityIndex].height <= 0) {
                // A level with no height clears the video size.
                onVideoSizeChanged(-1, -1);
            }
            // Reseeking rebuilds the renderers at the current position now that the index has
            // changed.
            seekTo(getCurrentPosition());
            if (useAsDefault) {
                SharedPreferences prefs = settings.getPrefs();
                SharedPreferences.Editor editor = prefs.edit();
                // parseManifest matches this saved label last, so it overrides the 360P default
                // next time.
                editor.putString("qualityLabel", manifest.qualityLevels[qualityIndex].displayQuality());
                editor.apply();
            }
        }
    }

    /**
     * Also called with -1, -1 by stop and for levels without a height.
     */
    void onVideoSizeChanged(int width, int height) {
        videoHeight = height;
        videoWidth = width;
        updateKeepScreenOn();
        for (Listener listener : listeners) {
            mainHandler.post(new VideoSizeTask(this, listener));
        }
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public double getPlayBackRate() {
        return playbackRate;
    }

    @Override
    public void setPlayBackRate(double rate) {
        // The rate must lie strictly between 0.1 and 10; other values are ignored.
        if(rate > 0.1 && rate < 10) {
            // The position is read under the old rate first, because the position formula scales
            // by playbackRate; reseeking then makes it the new base so the reported time doesn't
            // jump.
            long currentTime = getCurrentPosition();
            playbackRate = rate;
            seekTo(currentTime);
        }

    }

    @Override
    public long getDownloadSpeed() {
        if (downloader != null) {
            return downloader.getDownloadSpeed();
        }
        // Without a downloader this returns the segment source's loading speed.
        return segmentSource != null ? segmentSource.f() :0;
    }

    FetchThread createLoader() {
        // A runner takes precedence. The FetchThread gets the inverse of networkLoadingAllowed,
        // the same value setAllowNetworkLoading passes to setPaused.
        return downloader == null ?  new FetchThread(
                searchServers, servers, settings.getBlackList(),
                !networkLoadingAllowed, sourceUrl, this) :
        new DownloadFetchThread(
                downloader, this
        );
    }

    @Override
    public void pause() {
        exoPlayer.a(false);
    }

    @Override
    public void seekTo(long time) {
        long seekPos;
        if (downloader != null) {
            // With a runner, a seek can't pass what has been downloaded: a seek to 90000 with
            // 60000 downloaded lands at 60000.
            seekPos = Math.min(time, downloader.getDownloadPosition());
        } else {
            seekPos = clampToDuration(time);
        }
        // The base is set before releaseRenderers, which builds the new MediaSampleSource from it.
        seekBasePosition = seekPos;
        exoPlayer.c();
        exoPlayer.a(seekPos);
        releaseRenderers();
    }

    @Override
    public void stop() {
        // Only a running loader is cancelled; clearing the field makes any result it already
        // posted fail LoadResultTask's check.
        if (loader != null && loader.isAlive()) {
            loader.cancel();
            loader = null;
        }

        exoPlayer.c();
        exoPlayer.a(0L);
        sourceUrl = null;
        subtitleUrl = null;
        if (downloader != null) {
            try {
                downloader.closeReadFile();
            } catch (IOException e) {
                Log.e("JalnorioMediaPlayer", Log.getStackTraceString(e));
            }
            downloader = null;
        }
        manifest = null;
        seekBasePosition = 0;
        onVideoSizeChanged(-1, -1);
        segmentSource = null;
        subtitleSource = null;
        videoRenderer = null;
        audioRenderer = null;
        subtitleRenderer = null;
        searchServers = settings.getSearchServers();
        servers = null;
        // Resetting reportedState makes setState(Idle) notify listeners even if Idle was the last
        // state reported.
        reportedState = null;
        networkLoadingAllowed = true;
        setState(PlayerState.Idle);
    }

    @Override
    public void setAllowNetworkLoading(boolean allow) {
        if (networkLoadingAllowed != allow) {
            // Both the manifest loader and the segment source's loader are paused or resumed.
            // Listeners are told because getPlaybackState depends on this flag.
            networkLoadingAllowed = allow;
            if (loader != null) loader.setPaused(!allow);
            if (segmentSource != null && segmentSource.loader != null) segmentSource.loader.setPaused(!allow);
            notifyPlaybackStateChanged();
        }
    }

    @Override
    public boolean istAllowNetworkLoading() {
        return networkLoadingAllowed;
    }

    @Override
    public void release() {
        // stop runs only when the player isn't already Idle.
        if (playerState != PlayerState.Idle) stop();
        exoPlayer.d();
    }

    public ServerSelector getSearchServers() {
        return searchServers;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public Segment[] getSegments() {
        return manifest != null && manifest.qualityLevels.length >= currentQualityIndex ? manifest.qualityLevels[currentQualityIndex].segments : null;
    }

    public ChunkCache getMemoryBuffer() {
        return memoryBuffer;
    }

    public void parseManifest(byte[] buffer) {
        // A null buffer means the load produced no data, which is a prepare error; so is a
        // manifest with no levels.
        if (buffer == null) {
            setState(PlayerState.PrepareError);
        } else {
            try {
                manifest = new VideoManifest(new JSONObject(new String(buffer)));
                if (manifest.qualityLevels.length == 0) {
                    setState(PlayerState.PrepareError);
                } else {
                    if(downloader != null) {
                        //只保留当前需要下载的清晰度，避免下载其他清晰度流
                        if(downloader.progress.currentQuality >= manifest.qualityLevels.length) {
                            setState(PlayerState.PrepareError);
                            return;
                        }
                        manifest.qualityLevels = new StreamInfo[] { manifest.qualityLevels[downloader.progress.currentQuality] };
                    }

                    // The default is index 0, replaced by the first level labelled 360P, then by
                    // the level matching the saved qualityLabel. With levels 240P, 360P and 720P
                    // and a saved 720P, the result is 2; with nothing saved, it is 1.
                    currentQualityIndex = 0;
                    for (int i = 0; i < manifest.qualityLevels.length; i++) {
                        if (manifest.qualityLevels[i].displayQuality().equals("360P")) {
                            currentQualityIndex = i;
                            break;
                        }
                    }
                    SharedPreferences prefs = settings.getPrefs();
                    String qualityLabel = prefs.getString("qualityLabel", "");
                    for (int i = 0; i < manifest.qualityLevels.length; i++) {
                        if (qualityLabel.equals(manifest.qualityLevels[i].displayQuality())) {
                            currentQualityIndex = i;
                            break;
                        }
                    }
                    setState(PlayerState.Prepared);
                }
            } catch (JSONException e) {
                Log.d("JalnorioMediaPlayer", Log.getStackTraceString(e));
                setState(PlayerState.PrepareError);
            }
        }
    }


    @Override
    public void onResult(FetchThread loader, SegmentLoader.LoadResult loadEvent) {
        // The result is posted to the main handler, so parseManifest and the state changes run
        // there rather than on the caller's thread.
        mainHandler.post(new LoadResultTask(this, loader, loadEvent));
    }

    void notifySubtitle(String text) {
        for (Listener listener : listeners) {
            mainHandler.post(new SubtitleTask(this, listener, text));
        }
    }

    // strips {...} style tags from the first cue
    @Override
    public void a(List list) {
        // Later entries are ignored, and an empty list sends an empty string. The lazy regex
        // removes each brace group, so {b}Hi{/b} becomes Hi.
        if (list.size() > 0) {
            notifySubtitle(((a_2) list.get(0)).a.toString().replaceAll("\\{.*?\\}",""));
        } else {
            notifySubtitle("");
        }
    }
}
