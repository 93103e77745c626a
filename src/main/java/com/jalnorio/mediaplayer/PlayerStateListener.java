package com.jalnorio.mediaplayer;

import com.a.a.a.e_2;

/**
 * Passes every engine state change on as a recomputation of the derived state; error events are
 * ignored.
 */
class PlayerStateListener implements com.a.a.a.f.c  {
    final MediaPlayerImpl player;

    PlayerStateListener(MediaPlayerImpl player) {
        this.player = player;
    }
    @Override
    public void a(e_2 error) {

    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        player.notifyPlaybackStateChanged();
    }

    @Override
    public void a() {

    }
}
