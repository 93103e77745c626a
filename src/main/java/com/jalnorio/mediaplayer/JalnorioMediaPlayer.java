/*
 * Declares the player contract: a source id or segment download task runner as input, plus quality
 * levels, seeking, buffering figures, playback rate and subtitles. Instances come from Factory,
 * which hands buffer thresholds to MediaPlayerImpl. Callers register Listener objects for state,
 * video size and subtitle events, and read the current PlayerState via getPlaybackState.
 */
package com.jalnorio.mediaplayer;

import android.content.Context;
import android.view.SurfaceHolder;

public interface JalnorioMediaPlayer {
    public static final String PlayerVersion = "android_1.4.5";
    public static final int UNKNOWN_TIME = -1;

    public static final class Factory {
        /** 缓冲到多少毫秒开始播放 */
        public static final int DEFAULT_MIN_BUFFER_MS = 500;
        /** 重新缓冲到多少毫秒开始播放*/
        public static final int DEFAULT_MIN_REBUFFER_MS = 5000;

        /**
         * The private constructor stops the holder from being instantiated, so only its static
         * methods are used.
         */
        private Factory() {}
        /**
         * Both millisecond thresholds go straight to MediaPlayerImpl without any check, so zero or
         * negative values reach it unchanged.
         */
        public static JalnorioMediaPlayer newInstance(Context context, int minBufferMs, int minRebufferMs) {
            return new MediaPlayerImpl(context,minBufferMs, minRebufferMs);
        }

        /**
         * Same as calling newInstance(context, 500, 5000).
         */
        public static JalnorioMediaPlayer newInstance(Context context) {
            return newInstance(context, DEFAULT_MIN_BUFFER_MS, DEFAULT_MIN_REBUFFER_MS);
        }
    }

    /**
     * Preparing and buffering each have a paused twin, so a pause during those phases is kept
     * apart from an ordinary Paused.
     */
    public static enum PlayerState {
        Idle,

        Preparing,
        PreparingPaused,
        PrepareError,
        Prepared,

        Buffering,
        BufferingPaused,
        PLAYING,
        Paused,

        PlaybackCompleted,
    }

    public int getCurrentQuality();

    public Object getDataSource();

    public void setDataSource(String sourceId);

    public void setDataSource(JalnorioSegDownloadTaskRunner dataSource);

    public void prepareAsync();

    public void pause();

    public void start();

    public void stop();

    public void release();

    public long getCurrentPosition();

    public void seekTo(long millis);

    public long getBufferedPosition();

    public long getDownloadSpeed();

    public int getAudioSessionId();

    public void setDisplay(SurfaceHolder sh);

    public void setScreenOnWhilePlaying(boolean screenOn);

    public boolean isPlaying();

    public PlayerState getPlaybackState();

    public void setServers(String[] urls);

    public void setSearchServers(String[] servers);

    public void setCurrentQuality(int quality, boolean keepPosition);

    public void setCurrentQuality(int quality);

    public String[] getQualityLevels();

    public long getDuration();

    public int getVideoWidth();

    public int getVideoHeight();

    public int getBufferPercentage();

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    public interface Listener {
        public void onPlaybackStateChange(JalnorioMediaPlayer player);

        public void onVideoSizeChanged(JalnorioMediaPlayer player);

        public void onSubtitle(JalnorioMediaPlayer player, String text);
    }

    public void setSubtitle(String text);

    public void setAllowNetworkLoading(boolean allowNetworkLoading);

    public boolean istAllowNetworkLoading();
    
    public void setPlayBackRate(double rate);
    
    public double getPlayBackRate();
}
