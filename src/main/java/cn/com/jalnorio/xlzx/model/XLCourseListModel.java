/*
 * Parses one course list entry from JSON text into a new model through its setters; getId is
 * always null, so identity comes from getCourseId.
 */
package cn.com.jalnorio.xlzx.model;

import com.zaldevo.base.model.MCDataModel;

import org.json.JSONException;
import org.json.JSONObject;

public class XLCourseListModel extends MCDataModel {
	private String courseId;
	private String courseName;
	private String photo;
	/**
	 * Public, but also reachable through getCredit and setCredit; type has no accessors and is set
	 * directly.
	 */
	public String credit;
	public String type;
	@Override
	public MCDataModel modelWithData(Object object) {
		// Returns null for an empty string, so list builders must expect null entries.
		XLCourseListModel tempmodel = null;
		String json_string = object.toString();
		if(json_string!=null&&json_string.length()>0) {
			tempmodel = new XLCourseListModel();
			JSONObject obj = null;
			try {
				// On malformed JSON the new model is still returned, with every field null.
				obj = new JSONObject(json_string);
				tempmodel.setCourseId(obj.optString("courseId"));
				tempmodel.setCourseName(obj.optString("courseName"));
				tempmodel.setPhoto(obj.optString("photo"));
				tempmodel.setCredit(obj.optString("credit"));
				tempmodel.type = obj.optString("type");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return tempmodel;
	}

	@Override
	public String getId() {
		return null;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

}
