/*
 * A plain holder that pairs a chapter with one section, plus the cloud fields MCCourseService
 * reads when it queues courseware.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.define.MCBaseDefine.MCDownloadNodeType;

import java.io.Serializable;

/**
 * 章节列表中的一项：所在的章和小节；电子课件还带着云盘上的教案地址，供下载用
 */
@SuppressWarnings("serial")
public class MCChapterAndSectionModel implements Serializable {
	private MCChapterModel chapter;
	private MCSectionModel section;

	// 电子课件的item类型：video_image、video_video、video
	public String download_Type;
	public MCDownloadNodeType downloadType;
	// 云盘上jalnorioPresentation.xml的地址
	public String xmlPath;
	/**
	 * Prefix of the video path: cloudPath, then "/", then the first slide's video name.
	 */
	public String cloudPath;
	// 云盘的"用户名/站点"
	public String cloudUserName;

	public void setChapter(MCChapterModel chapter) {
		this.chapter = chapter;
	}

	public MCSectionModel getSection() {
		return section;
	}

	public void setSection(MCSectionModel section) {
		this.section = section;
	}
}
