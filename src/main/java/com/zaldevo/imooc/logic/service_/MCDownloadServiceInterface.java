package com.zaldevo.imooc.logic.service_;

import android.content.Context;

import com.zaldevo.base.define.MCBaseDefine.MCDownloadNodeType;

/**
 * 查询下载表；type为MC_SFP_AND_VIDEO_TYPE时两类都查
 */
public interface MCDownloadServiceInterface {

	/**
	 * 有下载的课程，每门课一个节点
	 */
	public void getAllDownloadCourse(MCDownloadNodeType type, MCAnalyzeBackBlock resultBack, Context context);

	/**
	 * 一门课下载的小节（电子课件只列父节点）
	 */
	public void getAllDownloadSectionByCourseId(MCDownloadNodeType type, String courseId,
			MCAnalyzeBackBlock resultBack, Context context);

	/**
	 * 一门课下载的小节数，结果列表只有这个数
	 */
	public void getSectionCountByCourseId(MCDownloadNodeType type, String courseId, MCAnalyzeBackBlock resultBack,
			Context context);

	/**
	 * 一门课已下载的字节数，结果列表只有这个数
	 */
	public void getTotalSizeByCourseId(MCDownloadNodeType type, String courseId, MCAnalyzeBackBlock resultBack,
			Context context);
}
