/*
 * Shows a still image in an ImageView while presenting the player view interface, and reports
 * itself as not a video. setVideoPath loads the image and start does nothing, while seek, pause,
 * suspend, resume, timing queries and release are forwarded to the player view given at
 * construction. getCurrentView returns null, so callers must not rely on a view from it.
 */
package com.jalnorio.view;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

public class JalnorioImageViewPlayerView extends JalnorioMediaPlayerView {

    private ImageView mImageView;
    private JalnorioMediaPlayerView mp4_surface_view;

    public JalnorioImageViewPlayerView(final Activity activity, JalnorioMediaPlayerView mp4_surface_view, ImageView mImageView) {
        super(activity);
        this.mImageView = mImageView;
        this.mp4_surface_view = mp4_surface_view;
        initVideoViewListener();
    }

    /**
     * white background for the image
     */
    private void initVideoViewListener() {
        mImageView.setBackgroundColor(Color.WHITE);
    }

    /**
     * Releases the wrapped player view; the image stays as it is.
     */
    @Override
    public void release() {
        mp4_surface_view.release();
    }

    @Override
    public void setVideoPath(String imageUrl) {
        // The path is parsed as a URI and set directly on the ImageView; the wrapped player is not
        // touched.
        mImageView.setImageURI(Uri.parse(imageUrl));
    }

    @Override
    public void seekTo(int timeSpine) {
        mp4_surface_view.seekTo(timeSpine);
    }

    @Override
    public void pause() {
        mp4_surface_view.pause();
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        mp4_surface_view.setVideoPath("CLEAR_URL"); //释放显示的内容
        mp4_surface_view.release();
    }

    @Override
    public View getCurrentView() {
        return null;
    }

    @Override
    public void suspend() {
        mp4_surface_view.suspend();
    }

    @Override
    public void resume() {

        mp4_surface_view.resume();
    }

    @Override
    public int getDuration() {
        return mp4_surface_view.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mp4_surface_view.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        return mp4_surface_view.isPlaying();
    }

    @Override
    public void setZOrderMediaOverlay(boolean isOnTop) {
        mp4_surface_view.setZOrderMediaOverlay(isOnTop);
    }

    @Override
    public boolean isVideoType() {
        return false;

    }

}
