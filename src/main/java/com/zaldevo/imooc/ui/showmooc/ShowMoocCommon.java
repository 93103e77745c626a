/*
 * Static helpers shared by the study screens. The timers keep per-section state in two maps keyed
 * by section id: startRecordTimer makes a timer and model, the timer's ticks and stopRecordTimer
 * send elapsed seconds through saveStudyTime, and updateTimeInfo adds the course and the total
 * length in between. Every report resets the start time, so each one covers only the time since
 * the one before. The rest opens a section's web page or shows the unread notice point.
 */
package com.zaldevo.imooc.ui.showmooc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaldevo.base.define.MCBaseDefine.MCMediaType;
import com.zaldevo.base.network.MCNetwork;
import com.zaldevo.imooc.logic.manager.MCManager;
import com.zaldevo.imooc.logic.model.MCCourseModel;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.model.MCTimerModel;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.service_.MCLearningRecordService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 学习界面共用的部分：点击记录、学习计时和跳转。
 * 计时按小节进行：开始后每MCTimerModel.getDelay()毫秒把这段学习时长传给服务器，停止时传最后一段；
 * 没有网络时不传，时长一直累计到停止。停止后studyTime为最后一段的秒数，flag表示它是否已经传出
 */
public class ShowMoocCommon {

	/**
	 * 最后一次停止计时时学习时长是否已传给服务器
	 */
	public static boolean flag;
	/**
	 * 最后一次停止计时时这一段的学习时长，秒
	 */
	public static String studyTime = "0";

	/**
	 * A key is present exactly while a section is being timed; stopRecordTimer removes it.
	 */
	private static Map<String, MCTimerModel> timerModels = new HashMap<String, MCTimerModel>();
	private static Map<String, MCMediaType> mediaTypes = new HashMap<String, MCMediaType>();
	/**
	 * The application context from the last start call; both the ticks and stopRecordTimer use it
	 * to check the network.
	 */
	private static Context mContext;
	/**
	 * The Timer thread posts each tick here, so the maps are read and changed on the main thread
	 * only.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper());

	private static final MCAnalyzeBackBlock EMPTY_BLOCK = new MCAnalyzeBackBlock() {
		@Override
		public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
		}
	};

	public static void saveClickRecord(MCSectionModel section, Context context) {
		new MCLearningRecordService().saveClickRecord(section.getCourseId(), section.getId(), EMPTY_BLOCK, context);
	}

	/**
	 * 按小节的类型开始计时，没有类型的按视频算
	 */
	public static void startRecordTimerNew(MCSectionModel section, Context context) {
		startRecordTimer(section.getId(), section.getType() == null ? MCMediaType.MC_VIDEO_TYPE : section.getType(),
				context);
		// After startRecordTimer the model exists, whether new or already running, so this get is
		// not null.
		timerModels.get(section.getId()).setCourseId(section.getCourseId());
	}

	/**
	 * 已在计时的小节只改类型，计时照旧
	 */
	public static void startRecordTimer(final String id, MCMediaType type, Context context) {
		mContext = context.getApplicationContext();
		mediaTypes.put(id, type);
		// A repeated start for the same id changes only the media type and keeps the running timer
		// and its start time.
		if (timerModels.containsKey(id)) {
			return;
		}
		MCTimerModel model = new MCTimerModel();
		model.setStartTime(System.currentTimeMillis());
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The key is checked again because a tick can already be queued when stop
						// removes the model. With no network the tick sends nothing and leaves the
						// start time alone, so time accumulates: with a 60 s delay, two offline
						// ticks followed by an online one send about 180 s.
						if (timerModels.containsKey(id) && MCNetwork.checkedNetwork(mContext)) {
							saveStudyTime(id, timerModels.get(id));
						}
					}
				});
			}
		};
		Timer timer = new Timer();
		// The first report comes one delay after the start, then one every delay.
		timer.schedule(task, model.getDelay(), model.getDelay());
		model.setTimer(timer);
		model.setTask(task);
		timerModels.put(id, model);
	}

	/**
	 * 停止计时，有网络时把最后一段传给服务器
	 */
	public static void stopRecordTimer(String id) {
		// Removing the model first makes any tick that is already queued skip it.
		MCTimerModel model = timerModels.remove(id);
		if (model == null) {
			return;
		}
		model.getTimer().cancel();
		flag = MCNetwork.checkedNetwork(mContext);
		if (flag) {
			studyTime = saveStudyTime(id, model);
		} else {
			// Offline, the last stretch is only recorded here; e.g. start 10 000 ms and stop 75
			// 500 ms give "65", because the division truncates.
			studyTime = String.valueOf((model.getStopTime() - model.getStartTime()) / 1000);
		}
		mediaTypes.remove(id);
	}

	/**
	 * 计时所属的课程，以及播放器（视频总时长从播放器取）或没有播放器的课件的总时长（毫秒，Long）
	 */
	public static void updateTimeInfo(String id, String courseId, Object player) {
		MCTimerModel model = timerModels.get(id);
		if (model != null) {
			model.setCourseId(courseId);
			// A Long is a total length in milliseconds; any other value is kept as the player the
			// total is read from.
			if (player instanceof Long) {
				model.setTotalTime((Long) player);
			} else {
				model.setPlayer(player);
			}
		}
	}

	/**
	 * 把从上次开始到现在的学习时长传给服务器，并从现在重新计；返回传出的秒数
	 */
	private static String saveStudyTime(String id, MCTimerModel model) {
		// The stop time is read once, so the seconds sent and the new start time agree exactly.
		long now = model.getStopTime();
		String time = String.valueOf((now - model.getStartTime()) / 1000);
		model.setStartTime(now);
		new MCLearningRecordService().saveTimeRecord(model.getCourseId(), id, time,
				String.valueOf(model.getTotalTime() / 1000), mediaTypes.get(id), EMPTY_BLOCK, mContext);
		return time;
	}

	/**
	 * 课程有未读通知时显示提示点
	 */
	public static void setNoticPointVisible(String courseId, ImageView pointView, RelativeLayout buttonsWrapper,
			Context context) {
		Integer count = MCManager.mUnReadMsgNum == null ? null : MCManager.mUnReadMsgNum.get(courseId);
		// A missing map, a missing course or a count of 0 or less all hide the point.
		pointView.setVisibility(count != null && count > 0 ? View.VISIBLE : View.GONE);
	}

	public static void goToHomeworkFromSection(MCCourseModel course, MCSectionModel section, Context context) {
		openSectionPage(section, context);
	}

	public static void goToSelfTestFromSection(MCCourseModel course, MCSectionModel section, Context context) {
		openSectionPage(section, context);
	}

	public static void goToThemeForumFromSection(MCCourseModel course, MCSectionModel section, Context context) {
		openSectionPage(section, context);
	}

	/**
	 * 作业、自测和主题讨论都是小节地址上的网页，用浏览器打开
	 */
	private static void openSectionPage(MCSectionModel section, Context context) {
		// The three goTo methods differ in name only; each opens the section's media URL with
		// ACTION_VIEW and ignores the course.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(section.getMediaUrl())));
	}
}
