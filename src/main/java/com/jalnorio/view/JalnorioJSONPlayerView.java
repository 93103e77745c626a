/*
 * Adapts a JalnorioMediaPlayer to the player view interface: it draws onto the SurfaceView it is
 * given and turns player state changes into mPlayerViewListener callbacks. The constructor creates
 * the player, registers this object as its listener and attaches the surface; if creation throws,
 * mPlayer stays null. setVideoPath or setDataSource set a source and start asynchronous
 * preparation, and the later Prepared state yields onPrepared. Only setVideoPath, setDataSource
 * and start test for a missing player; the remaining methods assume it was created.
 */
package com.jalnorio.view;

import android.app.Activity;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import com.jalnorio.mediaplayer.JalnorioMediaPlayer;
import com.jalnorio.mediaplayer.JalnorioSegDownloadTaskRunner;

/**
 * Wraps JalnorioMediaPlayer and turns its state changes into callbacks on mPlayerViewListener.
 */
public class JalnorioJSONPlayerView extends JalnorioMediaPlayerView implements JalnorioMediaPlayer.Listener {
    private static final String TAG = "JalnorioJSONPlayerView";
    private SurfaceView json_surface_view;

    private JalnorioMediaPlayer mPlayer;

    /**
     * Leaves the player and surface null, so setVideoPath, setDataSource and start do nothing.
     */
    public JalnorioJSONPlayerView() {
    }

    public JalnorioJSONPlayerView(final Activity activity, SurfaceView json_surface_view) {
        this.json_surface_view = json_surface_view;
        try {
            mPlayer = JalnorioMediaPlayer.Factory.newInstance(activity);
            mPlayer.addListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The surface holder is attached only when the player was created.
        if(mPlayer != null) {
            mPlayer.setDisplay(this.json_surface_view.getHolder());
        }
    }


    @Override
    public void release() {
        mPlayer.release();
    }

    @Override
    public void setVideoPath(String videoPath) {
        if(mPlayer != null) {
            mPlayer.setDataSource(videoPath);
            // prepareAsync returns before the player is ready; readiness arrives later as the
            // Prepared state in onPlaybackStateChange.
            mPlayer.prepareAsync();
        }
    }

    /**
     * Takes a segment download runner as the source in place of a path and follows the same
     * preparation flow.
     */
    public void setDataSource(JalnorioSegDownloadTaskRunner downloader) {
        if(mPlayer != null) {
            mPlayer.setDataSource(downloader);
            mPlayer.prepareAsync();
        }
    }

    @Override
    public void seekTo(int timeSpine) {
        mPlayer.seekTo(timeSpine);
    }

    @Override
    public void pause() {
        mPlayer.pause();
    }

    @Override
    public void start() {
        if(mPlayer != null) {
            mPlayer.start();
        }
    }

    @Override
    public void stop() {
        mPlayer.stop();
    }

    @Override
    public View getCurrentView() {
        return this.json_surface_view;
    }

    @Override
    public void suspend() {
    }

    @Override
    public void resume() {

    }

    @Override
    public int getDuration() {
        // The player's value is narrowed to int to fit the view interface.
        return (int) (mPlayer.getDuration());
    }

    @Override
    public int getCurrentPosition() {
        return (int) (mPlayer.getCurrentPosition());
    }

    @Override
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    @Override
    public void setZOrderMediaOverlay(boolean isOnTop) {
    }

    @Override
    public void onPlaybackStateChange(JalnorioMediaPlayer player) {
        // Each check reads the state from mPlayer rather than from the player argument.
        Log.d(TAG, mPlayer.getPlaybackState().toString());
        // Mapping: Prepared gives onPrepared, Buffering or Preparing give onBuffering,
        // PlaybackCompleted gives onCompletion, PLAYING gives onBufferComplete; every other state
        // produces no callback.
        if(mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Prepared){
            if(mPlayerViewListener!=null){
                mPlayerViewListener.onPrepared();
            }
        }
        if(mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Buffering || mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Preparing){
            if(mPlayerViewListener!=null){
                mPlayerViewListener.onBuffering();
            }
        }

        if(mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.PlaybackCompleted){
            if(mPlayerViewListener!=null){
                mPlayerViewListener.onCompletion();
            }
        }
        // There is no separate playing callback, so entering PLAYING is reported as
        // onBufferComplete, which closes an earlier onBuffering.
        if(mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.PLAYING){
            if(mPlayerViewListener!=null){
                mPlayerViewListener.onBufferComplete();
            }
        }
    }

    @Override
    public void onVideoSizeChanged(JalnorioMediaPlayer player) {

    }

    @Override
    public void onSubtitle(JalnorioMediaPlayer jalnorioMediaPlayer, String s) {

    }
}
