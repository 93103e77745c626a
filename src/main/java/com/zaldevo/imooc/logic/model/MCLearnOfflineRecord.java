/*
 * A plain bean for one offline learning record. Every value except type is held as text, so
 * callers parse the numbers themselves. For example, a recordTime of "90000" means playback
 * stopped 90 seconds in, and a studyTime of "0" means nothing is left to send.
 */
package com.zaldevo.imooc.logic.model;

/**
 * 离线学习记录：离线播放时存下，有网时由MCLearningRecordService.updateStudyTime补传学习时长
 */
public class MCLearnOfflineRecord {
	// 小节id
	private String id;
	private String courseId;
	private String userId;
	// 上次播放到的位置，毫秒
	private String recordTime;
	// 还没传给服务器的学习时长，秒；"0"表示已传完
	private String studyTime;
	// 视频总时长，秒
	private String totalTime;
	// 0视频，其他为电子课件
	private int type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}

	public String getStudyTime() {
		return studyTime;
	}

	public void setStudyTime(String studyTime) {
		this.studyTime = studyTime;
	}

	public String getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(String totalTime) {
		this.totalTime = totalTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
