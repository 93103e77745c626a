/*
 * Plays a downloaded video in landscape, always in the player's full screen mode, and closes the
 * screen when the player leaves that mode. The section, its ids and the file come from intent
 * extras; the section's saved time becomes the seek point before play starts. onResume and onPause
 * pass the section and course ids to the shared course code, and onDestroy releases the player.
 */
package com.zaldevo.imooc.ui.download;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import cn.com.zaldevo.mooc.R;

import com.jalnorio.media.JalnorioMediaPlayerCommonFragment;
import com.jalnorio.media.JalnorioMediaPlayerCommonFragment.FullScreenHandler;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.showmooc.ShowMoocCommon;

/**
 * 离线播放已下载的mp4视频，全屏横屏播放
 */
public class OfflinePlayerActivity extends MCBaseActivity implements FullScreenHandler {

	private JalnorioMediaPlayerCommonFragment video;
	private String sectionId;
	private String courseId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline_player_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// The player fragment comes from the layout through the framework fragment manager, which
		// is why this screen is not a support activity.
		video = (JalnorioMediaPlayerCommonFragment) getFragmentManager()
				.findFragmentById(R.id.mp4_fragment);
		video.setFullScreenHandler(this);
		// The player runs full screen only; afterToggleFullScreen closes the screen when it leaves.
		video.toggleFullScreen();
		MCSectionModel section = (MCSectionModel) getIntent().getSerializableExtra("section");
		sectionId = getIntent().getStringExtra("sectionid");
		courseId = getIntent().getStringExtra("courseid");
		// The seek time is set before play, so playback begins at the section's saved point.
		video.setSeekTime(section.getTime());
		video.play(getIntent().getStringExtra("filename"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The ids were read in onCreate, which runs before the first onResume.
		ShowMoocCommon.updateTimeInfo(sectionId, courseId, video.getVideoView());
	}

	/**
	 * The record timer started by the download list stops while the video is not on screen.
	 */
	@Override
	protected void onPause() {
		// Pauses only a playing video, so a paused one is left as it is.
		if (video.isPlaying()) {
			video.pause();
		}
		ShowMoocCommon.stopRecordTimer(sectionId);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The player is released before the activity ends.
		video.release();
		super.onDestroy();
	}

	@Override
	public void afterToggleFullScreen(JalnorioMediaPlayerCommonFragment videoFragment) {
		if (!videoFragment.isFullScreen()) {
			finish();
		}
	}
}
