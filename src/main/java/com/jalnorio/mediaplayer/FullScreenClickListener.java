/*
 * On click, asks the fragment's full-screen handler to toggle full-screen mode and then has the
 * fragment update to match; clicks do nothing while no handler is set.
 */
package com.jalnorio.mediaplayer;

import android.view.View;

class FullScreenClickListener implements View.OnClickListener {

    final JalnorioMediaPlayerFragment fragment;

    FullScreenClickListener(JalnorioMediaPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.mFullScreenHandler == null) {
            return;
        }

        fragment.mFullScreenHandler.toggleFullScreen();
        fragment.updateFullScreen();
    }
}
