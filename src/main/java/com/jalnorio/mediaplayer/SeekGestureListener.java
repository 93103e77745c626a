/*
 * Turns touches on the video view into controller toggles and horizontal seek gestures. A press
 * toggles the controller and records the start point and playback position. A mainly horizontal
 * move past a threshold starts a seek preview, and lifting the finger seeks to it. Every event
 * returns true, so the view keeps receiving the rest of the gesture.
 */
package com.jalnorio.mediaplayer;

import android.view.MotionEvent;
import android.view.View;

class SeekGestureListener implements View.OnTouchListener {

    final JalnorioMediaPlayerFragment fragment;

    long startPosition;
    float startX;
    float startY;
    float currentX;
    float currentY;
    boolean seeking;
    long seekTarget;

    SeekGestureListener(JalnorioMediaPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (fragment.mPlayer == null) {
            return true;
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (fragment.mMediaControllerView != null) {
                // A press hides a visible controller once playback is past Idle and Preparing;
                // otherwise it shows the controller.
                if (fragment.mMediaControllerView.getVisibility() == View.VISIBLE
                        && fragment.mPlayer.getPlaybackState() != JalnorioMediaPlayer.PlayerState.Idle
                        && fragment.mPlayer.getPlaybackState() != JalnorioMediaPlayer.PlayerState.Preparing) {
                    fragment.hideMediaController();
                } else {
                    fragment.showMediaController();
                }
            }
            // Coordinates are scaled by 200, so each pixel moved stands for 200 ms; dragging 50 px
            // right moves the target 10000 ms forward.
            startX = event.getX() * 200.0f;
            startY = event.getY() * 200.0f;
            startPosition = fragment.mPlayer.getCurrentPosition();
            seeking = false;
            break;
        case MotionEvent.ACTION_MOVE:
            currentX = event.getX() * 200.0f;
            currentY = event.getY() * 200.0f;
            // Seeking starts only after 15 px of horizontal travel (3000 scaled units), with more
            // horizontal than vertical movement, and never while the player is Idle or Preparing.
            if (!seeking && Math.abs(currentX - startX) >= 3000.0f
                    && Math.abs(currentX - startX) > Math.abs(currentY - startY)
                    && fragment.mPlayer.getPlaybackState() != JalnorioMediaPlayer.PlayerState.Idle
                    && fragment.mPlayer.getPlaybackState() != JalnorioMediaPlayer.PlayerState.Preparing) {
                seeking = true;
            }
            if (seeking) {
                // The target is clamped between 0 and the duration; starting at 5000 ms and
                // dragging 40 px left gives 0 rather than -3000.
                seekTarget = (long) Math.min(fragment.mPlayer.getDuration(),
                        Math.max(0L, startPosition + currentX - startX));
                if (fragment.mSeekInfo != null) {
                    fragment.mSeekInfo.setVisibility(View.VISIBLE);
                    fragment.mSeekInfo.setText(fragment.stringForTime((int) seekTarget));
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            currentX = event.getX() * 200.0f;
            currentY = event.getY() * 200.0f;
            // On release, the seek is made only if the finger still ends at least 5 px (1000
            // units) from where it started, so returning to the start point cancels the gesture.
            if (seeking && Math.abs(currentX - startX) >= 1000.0f) {
                seekTarget = (long) Math.min(fragment.mPlayer.getDuration(),
                        Math.max(0L, startPosition + currentX - startX));
                fragment.mPlayer.seekTo(seekTarget);
            }
            if (fragment.mSeekInfo != null) {
                fragment.mSeekInfo.setVisibility(View.GONE);
            }
            break;
        default:
            break;
        }

        return true;
    }
}
