package com.zaldevo.imooc.logic.service_;

import android.content.Context;

/**
 * 电子课件的节点
 */
public interface MCCourseServiceInterface {

	/**
	 * 从云盘取课件的教案并解析成节点（MCXmlSectionModel）
	 */
	public void xlgetSFPSectionsByPath(String header, String link, String path, MCAnalyzeBackBlock resultBack,
			Context context);

	/**
	 * 解析下载到本地的课件教案
	 */
	public void xlgetLocalSFPSectionsByPath(String sectionId, String xmlPath, MCAnalyzeBackBlock resultBack,
			Context context);

	/**
	 * 从给定地址取教案并解析
	 */
	public void getSFPSectionsByMobileXml(String url, MCAnalyzeBackBlock resultBack);
}
