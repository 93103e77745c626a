/*
 * Posted once per listener to call onPlaybackStateChange; the listener reads the player's state
 * when this runs, not when it was posted.
 */
package com.jalnorio.mediaplayer;

class PlaybackStateTask implements Runnable {
    final MediaPlayerImpl player;
    final JalnorioMediaPlayer.Listener listener;

    PlaybackStateTask(MediaPlayerImpl player, JalnorioMediaPlayer.Listener listener) {
        this.player = player;
        this.listener = listener;
    }
    @Override
    public void run() {
        listener.onPlaybackStateChange(player);
    }
}
