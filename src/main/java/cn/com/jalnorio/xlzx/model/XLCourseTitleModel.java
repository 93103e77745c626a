/*
 * Parses a title and type pair from JSON text into a new model.
 */
package cn.com.jalnorio.xlzx.model;

import com.zaldevo.base.model.MCDataModel;

import org.json.JSONException;
import org.json.JSONObject;

public class XLCourseTitleModel extends MCDataModel {
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	private String type;
	private String title;

	@Override
	public MCDataModel modelWithData(Object object) {
		// Stays null for an empty string. Otherwise a model is returned even when the JSON is
		// malformed, with null title and type. Missing keys give empty strings.
		XLCourseTitleModel tempmodel = null;
		String json_string = object.toString();
		if (json_string != null && json_string.length() > 0) {
			tempmodel = new XLCourseTitleModel();
			JSONObject obj = null;
			try {
				obj = new JSONObject(json_string);
				tempmodel.setTitle(obj.optString("title"));
				tempmodel.setType(obj.optString("type"));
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

}
