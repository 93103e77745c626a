/*
 * Plays an offline video whose segments come from a download task, and saves the playback position
 * to the offline record table. onCreate reads the section, course, file, name and task ids from
 * the intent extras, binds the download service when a task id is present, and loads the last
 * saved position for the section from the dao. When the service connects, the task's segment
 * runner becomes the player's data source. onResume starts the player and seeks to the saved
 * position; onPause captures position and duration and writes them a second later as a single
 * record.
 */
package com.zaldevo.imooc.ui.download;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import cn.com.zaldevo.mooc.R;

import com.jalnorio.download.DownloadService;
import com.jalnorio.download.DownloadTask;
import com.jalnorio.download.DownloadTaskRunner;
import com.jalnorio.mediaplayer.JalnorioJsonPlayPlayerFragment;
import com.jalnorio.mediaplayer.JalnorioMediaPlayer;
import com.jalnorio.mediaplayer.JalnorioSegDownloadTaskRunner;
import com.jalnorio.quantity.Quantity;
import com.zaldevo.base.download.MCDownloadService;
import com.zaldevo.base.log.MCLog;
import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.model.MCLearnOfflineRecord;
import com.zaldevo.imooc.logic.proxy.MCResourceProxy;
import com.zaldevo.imooc.logic.whatydb.dao.base.OfflineDao;
import com.zaldevo.imooc.ui.showmooc.ShowMoocCommon;
import com.zaldevo.uikit.toast.MCToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线json格式下载视频播放类
 */
public class MCJsonPlayActivity extends Activity implements
		JalnorioJsonPlayPlayerFragment.FullScreenHandler,
		JalnorioJsonPlayPlayerFragment.ControllerViewHideShowListener {
	/**
	 * Set in onServiceConnected and cleared on disconnect; onDestroy unbinds only while it is
	 * non-null.
	 */
	private DownloadService downloadService;
	// 数据更新
	private OfflineDao dao = new OfflineDao();
	/**
	 * Holds the rows found for this section in onCreate; the delayed save in onPause later
	 * overwrites its contents.
	 */
	List<MCLearnOfflineRecord> records = new ArrayList<MCLearnOfflineRecord>();
	// 播放参数
	private JalnorioJsonPlayPlayerFragment json_fragment;
	private JalnorioMediaPlayer player;
	private String taskId, filename, sectionId, courseId, sectionName;

	/**
	 * Restored from the record's recordTime string and refreshed in onPause; it stays 0 when no
	 * record exists or parsing throws inside the try.
	 */
	private long currentPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.json_play_layout);
		initViews();
		// Must follow initViews, because json_fragment is only looked up there.
		player = json_fragment.getMediaPlayer();
		json_fragment.setFullScreenHandler(this);
		json_fragment.setControllerViewHideShowListener(this);
		if (getIntent().getExtras() != null) {
			sectionId = getIntent().getExtras().getString("sectionId");
			courseId = getIntent().getExtras().getString("courseId");
			filename = getIntent().getExtras().getString("filename");
			sectionName = getIntent().getExtras().getString("sectionName");
		}
		json_fragment.setTitle(sectionName);
		// Without a task id no service is bound, so the player never receives a data source and
		// only the toast appears.
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().getString("taskId") != null) {
			taskId = getIntent().getExtras().getString("taskId");
			Intent downloadIntent = new Intent(this, MCDownloadService.class);
			bindService(downloadIntent, serviceConnection,
					Context.BIND_AUTO_CREATE);
		} else {
			MCToast.show(this, "没有可播放的资源!");
		}
		try {
			// Looks up records whose id equals sectionId; only the first row is used.
			records = dao.queryByCondition(true, null, "id=?",
					new String[] { sectionId }, null, null, null, null);
			if (records.size() > 0) {
				MCLearnOfflineRecord record = records.get(0);
				MCLog.d("studyTime",record.getStudyTime());
				currentPosition = Integer.parseInt(record.getRecordTime());
			}
		} catch (Exception e) {
		}
	}

	private void initViews() {
		json_fragment = (JalnorioJsonPlayPlayerFragment) getFragmentManager()
				.findFragmentById(R.id.json_fragment);
		// The controls belong to the fragment's layout but are found through its host activity.
		json_fragment.getActivity().findViewById(R.id.speed)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// The speed popup opens only while Quantity.DISPLAY_SPEED is true;
						// otherwise the tap does nothing.
						if (Quantity.DISPLAY_SPEED)
							json_fragment.choicePlaySpeedPopwindow();
					}
				});
		json_fragment.getActivity().findViewById(R.id.view_definition)
				.setVisibility(View.INVISIBLE);
		json_fragment.getActivity().findViewById(R.id.back_to)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (downloadService != null) {
			unbindService(serviceConnection);
		}
	}

	ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			DownloadService.ServiceBinder binder = (DownloadService.ServiceBinder) service;
			downloadService = binder.getService();
			// If the task is missing or its runner is not a segment runner, no source is set and
			// the player stays idle.
			DownloadTask task = downloadService.getDownloadTaskById(taskId);
			if (task != null) {
				DownloadTaskRunner runner = downloadService
						.getDownloadTaskRunner(task);
				if (runner instanceof JalnorioSegDownloadTaskRunner) {
					player.setDataSource((JalnorioSegDownloadTaskRunner) runner);
					// Preparation runs asynchronously and only after the runner has been set as
					// the source.
					player.prepareAsync();
				}
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			downloadService = null;
		}

	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 设置视频文件锁定
			MCResourceProxy.getInstance().lock(filename);
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onResume() {
		super.onResume();
		player.start();
		// Seeks to the restored position, which is 0 on a first viewing.
		player.seekTo(currentPosition);
		ShowMoocCommon.updateTimeInfo(sectionId, courseId,
				player);
	}

	protected void onPause() {
		if (json_fragment != null && json_fragment.isVisible()) {
			json_fragment.onPause();
		}
		// 停止记时
		ShowMoocCommon.stopRecordTimer(sectionId);
		Handler handler = new Handler();
		// Captured now rather than in the delayed task, because the player may no longer report it
		// a second later.
		currentPosition = player.getCurrentPosition();
		// Duration is converted from milliseconds to whole seconds, e.g. 125400 becomes 125.
		final int totalTime = (int) (player.getDuration() / 1000);
		// The save runs 1000 ms after pausing and reads the currentPosition field at that moment.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				MCLearnOfflineRecord record = new MCLearnOfflineRecord();
				record.setRecordTime(currentPosition + "");
				record.setCourseId(courseId);
				record.setId(sectionId);
				record.setUserId(Contants.USERID);
				record.setTotalTime(String.valueOf(totalTime));
				record.setType(0);
				// When ShowMoocCommon.flag is set, the study time is stored as "0"; the same flag
				// is also passed to insertOffline.
				if (!ShowMoocCommon.flag) {
					record.setStudyTime(ShowMoocCommon.studyTime);
				} else {
					record.setStudyTime("0");
				}

				// records is reused as a one-element batch for insertOffline.
				records.clear();
				records.add(record);
				dao.insertOffline(records, sectionId, ShowMoocCommon.flag);
			}
		}, 1000);
		super.onPause();
	}

	@Override
	public boolean isFullScreen() {
		// Full screen is taken to mean landscape orientation.
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	public void toggleFullScreen() {
		// Leaving full screen closes the player screen instead of resizing it.
		finish();
	}

	@Override
	public void onDetachedFromWindow() {
		// The player is released before the superclass detaches the window.
		player.release();
		super.onDetachedFromWindow();
	}

	@Override
	public void onShowMediaController() {
	}

	@Override
	public void onHideMediaController() {
	}
}
