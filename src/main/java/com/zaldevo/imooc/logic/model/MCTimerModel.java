/*
 * Holds the state of one playback timing session: a start time, a Timer with its TimerTask, a
 * course id and an optional player. The duration and end position are read live from the player
 * when one is set. They fall back to the stored fields only while the player is null. getStopTime
 * gives the current wall-clock time rather than a stored value.
 */
package com.zaldevo.imooc.logic.model;

import android.widget.VideoView;

import com.jalnorio.mediaplayer.JalnorioMediaPlayer;
import com.jalnorio.view.JalnorioMediaPlayerView;

import java.util.Timer;
import java.util.TimerTask;

public class MCTimerModel {

	private long startTime;
	private Timer timer;
	/**
	 * Public and without a setter; getEnd returns it only while no player is set.
	 */
	public long endTime;
	private long totalTime;
	private String courseId;
	private TimerTask task;
	private Object player;

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getStopTime() {
		return System.currentTimeMillis();
	}

	public Timer getTimer() {
		return timer;
	}

	public void setTimer(Timer timer) {
		this.timer = timer;
	}

	public TimerTask getTask() {
		return task;
	}

	public void setTask(TimerTask task) {
		this.task = task;
	}

	public long getDelay() {
		return 120000;
	}

	/**
	 * A player of any type other than the three checked ones yields 0, and setTotalTime has no
	 * effect on the result once a player is set.
	 */
	public long getTotalTime() {
		if (this.player == null) {
			return totalTime;
		} else if (player instanceof JalnorioMediaPlayer) {
			return ((JalnorioMediaPlayer) player).getDuration();
		} else if (player instanceof VideoView) {
			return ((VideoView) player).getDuration();
		} else if (player instanceof JalnorioMediaPlayerView) {
			return ((JalnorioMediaPlayerView) player).getDuration();
		}
		return 0;
	}

	public long getEnd() {
		if (this.player == null) {
			return endTime;
		} else if (player instanceof JalnorioMediaPlayer) {
			return ((JalnorioMediaPlayer) player).getCurrentPosition();
		} else if (player instanceof VideoView) {
			return ((VideoView) player).getCurrentPosition();
		} else if (player instanceof JalnorioMediaPlayerView) {
			return ((JalnorioMediaPlayerView) player).getCurrentPosition();
		}
		return 0;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public Object getPlayer() {
		return player;
	}

	public void setPlayer(Object player) {
		this.player = player;
	}

	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}

}
