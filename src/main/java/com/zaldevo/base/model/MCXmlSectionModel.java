/*
 * Holds one node read from a courseware lesson plan. Nodes form a tree through parentModel, with
 * parent marking the top node. strTime keeps the plan's text and time its milliseconds. The two
 * setters are separate, so whoever fills the model must keep them in step, for example with
 * CommonUtils.turnToTime.
 */
package com.zaldevo.base.model;

/**
 * 课件教案（jalnorioPresentation.xml）中的一个节点：父节点（整个课件，带视频和屏幕地址）、章节或幻灯片
 */
public class MCXmlSectionModel {

	private String id;
	private String title;
	private String videoUrl;
	private String screenUrl;
	/**
	 * 教案中的时间原文，time为其毫秒数
	 */
	private String strTime;
	/**
	 * Milliseconds in an int, enough for about 596 hours (2147483647 ms).
	 */
	private int time;
	private String thumbImage;
	/**
	 * 本地索引的类型："pic"（有缩略图）或"normal"
	 */
	private String type;
	private boolean parent;
	/**
	 * Link to the enclosing node in the plan; it is set by the code that builds the tree.
	 */
	private MCXmlSectionModel parentModel;

	public boolean isChapter;
	public boolean isVideo_Image;
	// slide节点的id属性
	public String elementId;
	// 教案中缩略图和幻灯片图片的相对路径
	public String thumbName;
	public String filePicName;
	// 幻灯片图片的地址
	public String file;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getScreenUrl() {
		return screenUrl;
	}

	public void setScreenUrl(String screenUrl) {
		this.screenUrl = screenUrl;
	}

	public String getStrTime() {
		return strTime;
	}

	public void setStrTime(String strTime) {
		this.strTime = strTime;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String getThumbImage() {
		return thumbImage;
	}

	public void setThumbImage(String thumbImage) {
		this.thumbImage = thumbImage;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isParent() {
		return parent;
	}

	public void setParent(boolean parent) {
		this.parent = parent;
	}

	public MCXmlSectionModel getParentModel() {
		return parentModel;
	}

	public void setParentModel(MCXmlSectionModel parentModel) {
		this.parentModel = parentModel;
	}
}
