/*
 * On click, shows an untitled dialog that lists the player's quality labels and hands the choice
 * to the fragment's qualityDialogListener.
 */
package com.jalnorio.mediaplayer;

import android.app.AlertDialog;
import android.view.View;

class QualityDialogListener implements View.OnClickListener {
    final JalnorioMediaPlayerFragment fragment;

    QualityDialogListener(JalnorioMediaPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The dialog opens only when there are at least two levels to choose from; with no player,
        // no levels or a single level, the click does nothing.
        if (fragment.mPlayer != null && fragment.mPlayer.getQualityLevels() != null && fragment.mPlayer.getQualityLevels().length >= 2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            builder.setTitle((CharSequence) null);
            builder.setItems(fragment.mPlayer.getQualityLevels(), fragment.qualityDialogListener);
            builder.show();
        }
    }
}
