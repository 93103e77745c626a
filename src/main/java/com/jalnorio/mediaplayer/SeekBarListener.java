/*
 * Connects the seek bar to the fragment's player. While a drag is in progress, mDragging is true,
 * pending show_progress messages are removed, and both time labels follow the thumb. The actual
 * seek happens only on release, after which the fragment's progress display is refreshed.
 */
package com.jalnorio.mediaplayer;

import android.view.View;
import android.widget.SeekBar;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final JalnorioMediaPlayerFragment fragment;

    SeekBarListener(JalnorioMediaPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        fragment.showMediaController();
        fragment.mDragging = true;
        // Removes pending show_progress messages so the controller stays visible while the bar is
        // dragged.
        fragment.mHandler.removeMessages(JalnorioMediaPlayerFragment.FragmentHandler.show_progress);
        if (fragment.mSeekInfo != null) {
            fragment.mSeekInfo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fragment.mPlayer == null) {
            return;
        }

        // Only changes made by the user show the controller again; programmatic updates leave it
        // as it is.
        if (fromUser) {
            fragment.showMediaController();
        }

        // Progress is taken as parts per thousand of the duration; for example, a 120000 ms
        // duration with progress 250 gives 30000 ms.
        long newPosition = (fragment.mPlayer.getDuration() * seekBar.getProgress()) / 1000L;
        if (fragment.mCurrentTime != null) {
            fragment.mCurrentTime.setText(fragment.stringForTime(newPosition));
        }
        if (fragment.mSeekInfo != null) {
            fragment.mSeekInfo.setText(fragment.stringForTime(newPosition));
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (fragment.mPlayer == null) {
            return;
        }

        fragment.mDragging = false;
        long newPosition = (fragment.mPlayer.getDuration() * seekBar.getProgress()) / 1000L;
        // Seeks once on release to the position the labels were showing.
        fragment.mPlayer.seekTo(newPosition);

        if (fragment.mSeekInfo != null) {
            fragment.mSeekInfo.setVisibility(View.GONE);
        }
        fragment.setProgress();
    }
}
