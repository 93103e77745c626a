/*
 * Parses one home page banner or content entry from JSON text: icon, title, type, link type and
 * url. It implements Serializable, as does the home page model that holds lists of it.
 */
package cn.com.jalnorio.xlzx.model;

import com.zaldevo.base.model.MCDataModel;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 顶部滚动图的实体类
 */
public class XLHomePageScrollTitleModel extends MCDataModel implements Serializable{
	private String icon;
	private String title;
	private String type;
	public String linkType;
	public String url;

	@Override
	public MCDataModel modelWithData(Object object) {
		// A model is always returned; malformed JSON leaves all fields null, while missing keys
		// give empty strings.
		XLHomePageScrollTitleModel model = new XLHomePageScrollTitleModel();
		try {
			JSONObject titleInfo = new JSONObject(object.toString());
			model.setIcon(titleInfo.optString("icon"));
			model.setTitle(titleInfo.optString("title"));
			model.setType(titleInfo.optString("type"));
			model.linkType =titleInfo.optString("linkType");
			model.url =titleInfo.optString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return model;
	}

	@Override
	public String getId() {
		return null;
	}


	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Lists only icon, title and type; linkType and url are left out.
	 */
	@Override
	public String toString() {
		return "XLHomePageScrollTitleModel{" +
				"icon='" + icon + '\'' +
				", title='" + title + '\'' +
				", type='" + type + '\'' +
				'}';
	}

}
