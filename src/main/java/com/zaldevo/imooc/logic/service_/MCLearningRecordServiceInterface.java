package com.zaldevo.imooc.logic.service_;

import android.content.Context;

import com.zaldevo.base.define.MCBaseDefine.MCMediaType;

/**
 * 学习记录
 */
public interface MCLearningRecordServiceInterface {

	/**
	 * 点击学习项的记录
	 */
	public void saveClickRecord(String courseId, String itemId, MCAnalyzeBackBlock resultBack, Context context);

	/**
	 * 一段学习时长（秒）
	 */
	public void saveTimeRecord(String courseId, String itemId, String studyTime, String resourceTotalTime,
			MCMediaType type, MCAnalyzeBackBlock resultBack, Context context);

	/**
	 * 课程的学习记录
	 */
	public void getCourseLearnRecord(String courseId, MCAnalyzeBackBlock resultBack, Context context);

	/**
	 * 上传本地日志
	 */
	public void recordJalnorioLog(Context context);
}
