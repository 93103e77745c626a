/*
 * Parses one discover-page entry from JSON text and builds the web view address from weburl and
 * linkType. A linkType of exactly L keeps weburl as a complete address. Any other value, including
 * a missing one, puts Const.SITE_LOCAL_URL in front of it, as that field stands at parse time.
 */
package cn.com.jalnorio.xlzx.model;

import com.zaldevo.base.model.MCDataModel;
import com.zaldevo.imooc.logic.utils.Const;

import org.json.JSONObject;

public class XLDiscoverModel extends MCDataModel {
	
	private String iconUrl;
	private String title;
	private String type;
	/**
	 * Parsing does not fill the notice count; only setNoticeNum sets it.
	 */
	private String notice_num;
	private String webViewUrl;
	public String linkType;
	

	@Override
	public MCDataModel modelWithData(Object object) {
		// Null for an empty string; when the JSON is malformed, a model with null fields, since
		// any exception is caught.
		XLDiscoverModel tempModel =null;
		String json_string =object.toString();
		if (json_string !=null && json_string.length() > 0) {
			tempModel = new XLDiscoverModel();
			try {
				JSONObject obj = new JSONObject(json_string);
				tempModel.setTitle(obj.optString("title"));
				tempModel.setIconUrl(obj.optString("imageUrl"));
				tempModel.setType(obj.optString("type"));
				tempModel.linkType = obj.optString("linkType");
				if (tempModel.linkType.equals("L")) {
					tempModel.setWebViewUrl(obj.optString("weburl"));
				} else {
					// Example: weburl /page/a with linkType P gives SITE_LOCAL_URL followed by
					// /page/a.
					tempModel.setWebViewUrl(Const.SITE_LOCAL_URL+obj.optString("weburl"));
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return tempModel;
	}
	public void setIconUrl(String url) {
		this.iconUrl = url;
	}
	
	public String getIconUrl() {
		return iconUrl;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setWebViewUrl(String webViewUrl) {
		this.webViewUrl = webViewUrl;
	}
	
	public String getWebViewUrl() {
		return webViewUrl;
	}


	public void setNoticeNum(String num) {
		this.notice_num = num;
	}
	
	public String getNoticeNum() {
		return notice_num;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String getId() {
		return null;
	}
	

}
