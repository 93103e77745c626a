/*
 * Posted once per listener to call onVideoSizeChanged; the listener reads the size from the player
 * when this runs.
 */
package com.jalnorio.mediaplayer;

class VideoSizeTask implements Runnable {
    final MediaPlayerImpl player;
    final JalnorioMediaPlayer.Listener listener;

    VideoSizeTask(MediaPlayerImpl player, JalnorioMediaPlayer.Listener listener) {
        this.player = player;
        this.listener = listener;
    }
    @Override
    public void run() {
        listener.onVideoSizeChanged(player);
    }
}
