/*
 * Shows the fragment's media controller on every touch of the view it is attached to, and returns
 * true so the touch counts as handled.
 */
package com.jalnorio.mediaplayer;

import android.view.MotionEvent;
import android.view.View;

class ControllerTouchListener implements View.OnTouchListener {

    final JalnorioMediaPlayerFragment fragment;

    ControllerTouchListener(JalnorioMediaPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        fragment.showMediaController();

        return true;
    }
}
