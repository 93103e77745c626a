package com.jalnorio.mediaplayer;

import android.view.SurfaceHolder;

/**
 * Hands the display's surface to the player when it is created or changes, and takes it away when
 * it is destroyed.
 */
class SurfaceCallback implements SurfaceHolder.Callback {
    final MediaPlayerImpl player;

    SurfaceCallback(MediaPlayerImpl player) {
        this.player = player;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        player.setSurface(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Called on every change, so setSurface gets the same surface again and must cope with
        // that.
        player.setSurface(holder.getSurface());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The surface is gone once this returns, so the player has to drop it now.
        player.setSurface(null);
    }
}
