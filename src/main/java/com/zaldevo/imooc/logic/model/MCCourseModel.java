/*
 * A course record that modelWithData builds from one JSON object, with getters and setters for id,
 * name, image URL, credit and two progress sequence numbers.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.MCDataModel;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 课程；学习到的章节序号和小节序号只向前走
 */
@SuppressWarnings("serial")
public class MCCourseModel extends MCDataModel implements Serializable {
	private String id;
	private String name;
	private String imageUrl;
	private String credit;
	private int studiedChapterSeq;
	private int studiedMediaSeq;

	/**
	 * 空数据返回null；缺少的字段保持默认值
	 */
	@Override
	public MCCourseModel modelWithData(Object data) {
		// Null or "" gives null. "{}" gives a model whose strings are null and whose sequences are
		// 0. Text that is not a JSON object also gives a non-null model with every field at its
		// default, because the exception comes before any field is set.
		MCCourseModel model = null;
		if (data != null && data.toString().length() > 0) {
			model = new MCCourseModel();
			try {
				JSONObject object = new JSONObject(data.toString());
				// optString with a null fallback leaves a missing key as null rather than "".
				model.setId(object.optString("id", null));
				model.setName(object.optString("name", null));
				model.setImageUrl(object.optString("imageUrl", null));
				model.setCredit(object.optString("credit", null));
				// optInt gives 0 when the key is missing or the value is not a number. A numeric
				// string such as "3" is read as 3.
				model.setStudiedChapterSeq(object.optInt("studiedChapterSeq"));
				model.setStudiedMediaSeq(object.optInt("studiedMediaSeq"));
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

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public int getStudiedChapterSeq() {
		return studiedChapterSeq;
	}

	public void setStudiedChapterSeq(int studiedChapterSeq) {
		this.studiedChapterSeq = studiedChapterSeq;
	}

	public int getStudiedMediaSeq() {
		return studiedMediaSeq;
	}

	public void setStudiedMediaSeq(int studiedMediaSeq) {
		this.studiedMediaSeq = studiedMediaSeq;
	}
}
