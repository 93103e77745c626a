/*
 * Turns a JSON string into a breakpoint record holding a parent id, item id, video link and video
 * time, all kept as strings. modelWithData builds a new instance on each call and leaves the
 * receiver untouched, so any instance can serve as the parser.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.MCDataModel;

import java.io.Serializable;

import org.json.JSONObject;

public class MCBreakPointModel extends MCDataModel implements Serializable {
	private String parentId;
	private String itemId;
	private String videoLink;
	private String videoTime;

	@Override
	public MCBreakPointModel modelWithData(Object data) {
		// Returns null when data is null or its text is empty. Otherwise it returns a new model
		// even if parsing fails, holding whichever fields were set before the exception.
		MCBreakPointModel breakPointModel = null;
		if (data != null && data.toString().length() > 0) {
			String info = data.toString();
			if (info != null && info.length() > 0) {
				breakPointModel = new MCBreakPointModel();
				try{
				JSONObject object=new JSONObject(info);
				// Each key is copied only if it is present, so a missing key leaves that field
				// null.
				if (object.has("parentId")) {
					breakPointModel.setParentId(object.optString("parentId"));
				}
				if (object.has("itemId")) {
					breakPointModel.setItemId(object.optString("itemId"));
				}
				if (object.has("videoLink")) {
					breakPointModel.setVideoLink(object.optString("videoLink"));
				}
				if(object.has("videoTime")){
					breakPointModel.setVideoTime(object.optString("videoTime"));
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			}
		}
		return breakPointModel;
	}

	/**
	 * No identifier is parsed for this model, so getId returns null.
	 */
	@Override
	public String getId() {
		return null;
	}

	public String getParentId() {
		return this.parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getVideoLink() {
		return this.videoLink;
	}

	public void setVideoLink(String videoLink) {
		this.videoLink = videoLink;
	}

	public String getItemId() {
		return this.itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setVideoTime(String videoTime) {
		this.videoTime = videoTime;
	}

	public String getVideoTime() {
		return this.videoTime;
	}
}
