/*
 * Shows a single section's video in a landscape, full-screen player. onCreate reads the cloud
 * link, header and path, or a local xml path, from the intent extras, then posts message 0 after
 * 300 ms. The handler asks the course service for the section list, from the local xml or from the
 * remote path, with this activity as the callback. OnAnalyzeBackBlock plays local lists at once;
 * for remote lists it first fetches an SFP video URL and rewrites the first model's video URL.
 * playSection collects the child sections, plays the first one and starts time recording.
 */
package com.zaldevo.imooc.ui.download;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import cn.com.zaldevo.mooc.R;

import com.jalnorio.media.JalnorioMediaPlayerCommonFragment;
import com.jalnorio.media.JalnorioMediaPlayerCommonFragment.FullScreenHandler;
import com.jalnorio.media.JalnorioMediaPlayerMP4Fragment;
import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.base.model.MCXmlSectionModel;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.service_.MCBaseService;
import com.zaldevo.imooc.logic.service_.MCCourseService;
import com.zaldevo.imooc.logic.service_.MCCourseServiceInterface;
import com.zaldevo.imooc.logic.utils.Const;
import com.zaldevo.imooc.logic.utils.StringUtils;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;
import com.zaldevo.imooc.ui.showmooc.ShowMoocCommon;
import com.zaldevo.uikit.toast.MCToast;

import java.util.ArrayList;
import java.util.List;

public class XLSingleScreenActivity extends MCBaseActivity implements
		MCAnalyzeBackBlock, FullScreenHandler {

	private JalnorioMediaPlayerCommonFragment playerFragment;
	private JalnorioMediaPlayerMP4Fragment fm_video_screen;

	private String link;
	private boolean local;
	public String path;
	public String header;
	private boolean isXL;
	protected String xmlPath;
	/**
	 * 是否为离线数据
	 */
	private boolean isLocal;
	protected MCCourseServiceInterface service;
	protected List<MCXmlSectionModel> childSections = new ArrayList<MCXmlSectionModel>();

	protected String sectionId;
	protected String courseId;
	protected MCSectionModel section;
	/**
	 * Sum of the times of models treated as parents in playSection; recording starts only when it
	 * is positive.
	 */
	private Long totalTime = 0l;
	private String DEBUG_VIDEO_PATH = "/storage/emulated/0/Android/data/com.example.app/Mooc/video/ff808081587765b601588578e94c007b/10video.mp4";
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 picks the local xml lookup or the remote lookup according to isLocal.
			if (msg.what == 0) {
				if (isLocal) {

					service.xlgetLocalSFPSectionsByPath(sectionId, xmlPath,
							XLSingleScreenActivity.this,
							XLSingleScreenActivity.this);
				} else {
					service.xlgetSFPSectionsByPath(header, link, path,
							XLSingleScreenActivity.this,
							XLSingleScreenActivity.this);
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_screen_activity);
		service = new MCCourseService();
		playerFragment = (JalnorioMediaPlayerCommonFragment) getFragmentManager()
				.findFragmentById(R.id.fm_video_screen1);
		playerFragment.setFullScreenHandler(this);
		playerFragment.toggleFullScreen();
		if (getIntent().getExtras() != null) {
			isXL = getIntent().getExtras().getBoolean("isXL");
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Assumes the extras bundle is present; the isXL check above guards only its own read.
		link = getIntent().getExtras().getString("cloudPath");
		header = getIntent().getExtras().getString("header");
		path = getIntent().getStringExtra("path");
		isLocal = getIntent().getBooleanExtra("isLocal", false);
		if (isLocal) {
			xmlPath = getIntent().getStringExtra("xmlPath");
			courseId = getIntent().getStringExtra("courseId");
			sectionId = getIntent().getStringExtra("sectionId");
			mHandler.sendEmptyMessageDelayed(0, 300);
		} else if (sectionId != null && section != null && courseId != null) {
			sectionId = section.getId();
			courseId = section.getCourseId();
			mHandler.sendEmptyMessageDelayed(0, 300);
		} else {
			// Fallback path: the "local" extra decides isLocal, and both ids become empty strings.
			local = getIntent().getBooleanExtra("local", false);
			xmlPath = getIntent().getStringExtra("xmlPath");
			if (local) {
				isLocal = true;
			} else {
				isLocal = false;
			}
			sectionId = "";
			courseId = "";
			if (section == null) {
				section = new MCSectionModel();
			}
			mHandler.sendEmptyMessageDelayed(0, 300);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Pauses only when playback is running, so a paused player is left as it is.
		if (playerFragment != null && playerFragment.isPlaying()) {
			playerFragment.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		playerFragment.release();
		super.onDestroy();
	}

	@Override
	public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
		// Success with a non-empty list plays it; success with an empty list, an empty result code
		// or any other code shows a toast.
		if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_SUCCESS) {
			if (resultList != null && resultList.size() > 0) {
				final List<MCXmlSectionModel> modelList = resultList;
				if (isLocal) {
					playSection(modelList);
				} else {
					// Remote video location is the cloud link plus "/" plus the first model's
					// video url, e.g. link L and url a.xml give L/a.xml.
					String url = link + "/"
							+ modelList.get(0).getVideoUrl();
					new MCCourseService().getSfpVideoUrl(header, url,
							new MCAnalyzeBackBlock() {

								@Override
								public void OnAnalyzeBackBlock(
										MCServiceResult result, List resultList) {
									// Any result other than refused goes on to rewrite the URL and
									// play.
									if (result.getErrorcode() != MCBaseService.RESULT_REFUSED) {
										// Takes the text after the first "videoURL": key up to the
										// next comma, then strips the quote before a leading v and
										// after a trailing n, e.g. "video.json" becomes
										// video.json.
										String[] fields = Const.SFP_VIDEO
												.split("\"videoURL\":")[1]
												.split(",");
										modelList
												.get(0)
												.setVideoUrl(
														fields[0]
																.replace("\"v",
																		"v")
																.replace("n\"",
																		"n"));
										playSection(modelList);
									}
								}
							}, MoocApplication.getInstance());
				}

			} else {
				MCToast.show(this, "没有节 点信息");
			}
		} else if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_EMPTY) {
			MCToast.show(this, "节点信息不存在！");
		} else {
			MCToast.show(this, "未知错误！");
		}
	}

	public void playSection(List<MCXmlSectionModel> modelList) {
		List<MCXmlSectionModel> list = new ArrayList<MCXmlSectionModel>();
		// Each model is set as non-parent and as its own parent model before the check below.
		for (MCXmlSectionModel model : modelList) {
			model.setParent(false);
			model.setParentModel(model);

			// Child models are queued for playback, and those with a thumbnail also go into the
			// local list; parent models add their time to totalTime.
			if (!model.isParent()) {
				childSections.add(model);
				if (!TextUtils.isEmpty(model.getThumbImage())) {
					list.add(model);
				}
			} else {
				totalTime += model.getTime();
			}

		}
		// Only the first child section is played; an empty child list shows the no-video toast
		// instead.
		if (childSections.size() > 0) {
			startNewVideo(childSections.get(0));
			startRecord();
		} else {
			MCToast.show(this, "暂无视频!");
		}
	}

	private void startNewVideo(MCXmlSectionModel model) {
		// The video URL is encoded with StringUtils.encodeUrl before being handed to the player.
		playerFragment.play(StringUtils.encodeUrl(model.getVideoUrl()));
	}

	private void startRecord() {
		if (totalTime > 0) {
			ShowMoocCommon.updateTimeInfo(sectionId,
					courseId, totalTime);
		}
	}

	@Override
	public void afterToggleFullScreen(
			JalnorioMediaPlayerCommonFragment videoFragment) {
		// Leaving full screen closes the activity, since this screen has no windowed layout.
		if (!videoFragment.isFullScreen()) {
			finish();
		}
	}

}
