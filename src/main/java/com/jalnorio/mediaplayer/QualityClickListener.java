/*
 * Applies the quality picked in a dialog. The item index is used as the player's quality index,
 * and the label is set to that level's name before the controller is shown again.
 */
package com.jalnorio.mediaplayer;

import android.content.DialogInterface;

class  QualityClickListener implements DialogInterface.OnClickListener {
	public QualityClickListener(JalnorioMediaPlayerFragment source) {
		this.fragment=source;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Without a player the choice is ignored.
		if(null == fragment.mPlayer) {
			return;
		}
		
		fragment.mPlayer.setCurrentQuality(which, true);
		
		if(null != fragment.mQualityLevel) {
			fragment.mQualityLevel.setText(fragment.mPlayer.getQualityLevels()[which]);
		}
		
		fragment.showMediaController();
	}
	final JalnorioMediaPlayerFragment fragment;
}
