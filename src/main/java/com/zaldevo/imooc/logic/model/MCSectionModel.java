/*
 * A course section that modelWithData builds from one JSON object. It carries its course id, media
 * and share URLs, a play position held as text, and its chapter and section sequence numbers.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.define.MCBaseDefine.MCMediaType;
import com.zaldevo.base.model.MCDataModel;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 课程的一个小节；time是播放位置的秒数（文本）
 */
@SuppressWarnings("serial")
public class MCSectionModel extends MCDataModel implements Serializable {
	private String id;
	private String name;
	private String courseId;
	private String time;
	private String mediaUrl;
	private String sharedUrl;
	/**
	 * modelWithData does not fill this field, so it stays null until setType is called.
	 */
	private MCMediaType type;
	/**
	 * chapterSeq and seq have getters but no setters; only modelWithData assigns them.
	 */
	private int chapterSeq;
	private int seq;

	/**
	 * 空数据返回null；缺少的字段保持默认值
	 */
	@Override
	public MCSectionModel modelWithData(Object data) {
		// Null or "" gives null. "{}" gives a model with null strings and both sequences at 0.
		// Text that is not JSON gives a model with every field at its default, because parsing
		// fails before any assignment.
		MCSectionModel model = null;
		if (data != null && data.toString().length() > 0) {
			model = new MCSectionModel();
			try {
				JSONObject object = new JSONObject(data.toString());
				// A null fallback keeps missing keys as null instead of "".
				model.setId(object.optString("id", null));
				model.setName(object.optString("name", null));
				model.setCourseId(object.optString("courseId", null));
				// Kept as text, for example "125" for 125 seconds in.
				model.setTime(object.optString("time", null));
				model.setMediaUrl(object.optString("mediaUrl", null));
				model.setSharedUrl(object.optString("sharedUrl", null));
				// 0 when the key is missing, and a string such as "2" is read as 2. Fields are set
				// in order, so if an exception occurs partway, only the earlier ones are filled.
				model.chapterSeq = object.optInt("chapterSeq");
				model.seq = object.optInt("seq");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return model;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public String getSharedUrl() {
		return sharedUrl;
	}

	public void setSharedUrl(String sharedUrl) {
		this.sharedUrl = sharedUrl;
	}

	public MCMediaType getType() {
		return type;
	}

	public void setType(MCMediaType type) {
		this.type = type;
	}

	public int getChapterSeq() {
		return chapterSeq;
	}

	public int getSeq() {
		return seq;
	}
}
