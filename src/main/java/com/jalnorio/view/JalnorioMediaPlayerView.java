package com.jalnorio.view;

import android.app.Activity;
import android.view.View;

/**
 * A player as the course screens hold it: playback calls on a path, the view that shows it, and
 * mPlayerViewListener told when it is prepared, buffering, playing again or completed.
 */
public abstract class JalnorioMediaPlayerView {

    /**
     * Null until setPlayerViewListener is called; a later call replaces the earlier listener.
     */
    protected PlayerViewListener mPlayerViewListener;

    public JalnorioMediaPlayerView() {
    }

    /**
     * The activity is not kept here; subclasses take what they need of it.
     */
    public JalnorioMediaPlayerView(Activity activity) {
    }

    public void setPlayerViewListener(PlayerViewListener listener) {
        mPlayerViewListener = listener;
    }

    public abstract void release();

    public abstract void setVideoPath(String videoPath);

    public abstract void seekTo(int timeSpine);

    public abstract void pause();

    public abstract void start();

    public abstract void stop();

    public abstract View getCurrentView();

    public abstract void suspend();

    public abstract void resume();

    public abstract int getDuration();

    public abstract int getCurrentPosition();

    public abstract boolean isPlaying();

    public abstract void setZOrderMediaOverlay(boolean isOnTop);

    /**
     * False for a player that shows a still image instead of a video.
     */
    public boolean isVideoType() {
        return true;
    }

    public interface PlayerViewListener {

        public void onPrepared();

        public void onBuffering();

        public void onCompletion();

        /**
         * Pairs with onBuffering: buffering has ended and playback goes on.
         */
        public void onBufferComplete();
    }
}
