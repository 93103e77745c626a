/*
 * Toggles playback on click: pauses the fragment's player if it is playing and otherwise starts
 * it, then shows the controller again; clicks are ignored while there is no player.
 */
package com.jalnorio.mediaplayer;

import android.view.View;

class PlayPauseListener implements View.OnClickListener {

    final JalnorioMediaPlayerFragment fragment;

    PlayPauseListener(JalnorioMediaPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.mPlayer == null) {
            return;
        }

        if (fragment.mPlayer.isPlaying()) {
            fragment.mPlayer.pause();
        } else {
            fragment.mPlayer.start();
        }
        fragment.showMediaController();
    }
}
