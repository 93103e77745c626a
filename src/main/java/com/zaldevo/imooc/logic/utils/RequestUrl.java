/*
 * Holds request URLs as instance fields, built from Const when an object is made. getInstance
 * creates the shared object lazily. initUrl always builds a fresh one, but a reference obtained
 * earlier keeps its old strings.
 */
package com.zaldevo.imooc.logic.utils;

/**
 * The base code's request URLs, built from Const when the instance is made; call initUrl after
 * SITE_LOCAL_URL or BASE_PATH change.
 */
public class RequestUrl {

	private static RequestUrl requestUrl;

	public static RequestUrl getInstance() {
		if (requestUrl == null) {
			requestUrl = new RequestUrl();
		}
		return requestUrl;
	}

	public static void initUrl() {
		requestUrl = new RequestUrl();
	}

	// 课程详情
	public String COURSE_FIRSTDETAIL_URL = Const.SITE_LOCAL_URL + Const.BASE_PATH + "/u/openCourse/queryCourseDetail.json";
	// 章节目录
	public String GET_DIRECTORIES_URL = Const.SITE_LOCAL_URL + Const.BASE_PATH + "/u/resource/getDirectories.json";
	// 断点
	public String GET_BREAKPOINT_PLAY = Const.SITE_LOCAL_URL + "/mobile/courseWareLearn_queryLearningItem.action";
	/**
	 * The breakpoint and learning-record actions below use SITE_LOCAL_URL alone. Unlike the two
	 * json endpoints above, they do not include BASE_PATH.
	 */
	public String SAVE_BREAKPOINT_PLAY = Const.SITE_LOCAL_URL + "/mobile/courseWareLearn_saveLearningItem.action";
	// 学习记录
	public String SAVE_LEARNING_RECORD = Const.SITE_LOCAL_URL + "/mobile/courseWareLearn_saveLearningRecord.action";
	public String SAVE_SFP_LEARNING_RECODE = Const.SITE_LOCAL_URL + "/mobile/courseWareLearn_saveScormRecord.action";
	public String SAVE_LEARNING_FOR_TIMER = Const.SITE_LOCAL_URL + "/mobile/courseWareLearn_saveVideoLearnDetailRecord.action";
	public String GET_LEARNING_RECORD = Const.SITE_LOCAL_URL + "/mobile/courseWareLearn_queryLearningRecord.action";
	public String GET_VIDEO_LEARNING_RECORD = Const.SITE_LOCAL_URL + "/mobile/courseWareLearn_queryVideoLearnRecord.action";
}
