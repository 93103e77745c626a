/*
 * Parses one chapter item from a JSON object's text into a new model; the receiver only serves as
 * a factory.
 */
package cn.com.jalnorio.xlzx.model;

import android.text.TextUtils;

import com.zaldevo.base.define.MCBaseDefine;
import com.zaldevo.base.model.MCDataModel;

import org.json.JSONException;
import org.json.JSONObject;

public class XLChapterItemModel extends MCDataModel{

	public String itemId;
	public String itemTime;
	public String itemTitle;
	/**
	 * Not read from JSON, so every parsed item keeps this default download type.
	 */
	public MCBaseDefine.MCDownloadNodeType downloadType = MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE;
	public String itemCloudSiteCode, timeInHMS;
	public String itemType;
	public String itemCloudPath;
	public String itemCloudUserName;
	/**
	 * Selection flag that parsing never sets, so new items start unchecked.
	 */
	public boolean isChecked;

	@Override
	public MCDataModel modelWithData(Object object) 
	{
		XLChapterItemModel item_model = new XLChapterItemModel();
		String json_string = object.toString();

		// Empty text, or text that is not valid JSON, yields an item whose fields are all null;
		// missing keys become empty strings through optString.
		if(!TextUtils.isEmpty(json_string))
		{
			JSONObject obj =null;
			try
			{
				obj = new JSONObject(json_string);
				item_model.itemId = obj.optString("id");
				item_model.itemTime = obj.optString("time");
				item_model.itemTitle = obj.optString("title");
				item_model.itemCloudSiteCode = obj.optString("cloudSiteCode");
				item_model.timeInHMS = obj.optString("timeInHMS");
				item_model.itemType = obj.optString("type");
				item_model.itemCloudPath = obj.optString("cloudPath");
				item_model.itemCloudUserName = obj.optString("cloudUserName");
				
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		return item_model;
	}

	@Override
	public String getId() {
		return itemId;
	}

}
