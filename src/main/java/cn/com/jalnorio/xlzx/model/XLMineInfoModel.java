/*
 * Parses one entry of the profile screen from JSON text: title, content, description, link type,
 * url and jump flag.
 */
package cn.com.jalnorio.xlzx.model;

import android.text.TextUtils;

import com.zaldevo.base.model.MCDataModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的界面的Model
 */
public class XLMineInfoModel extends MCDataModel{

	
	
	public String desc,title,content,linkType,url,canJump;

	@Override
	public XLMineInfoModel modelWithData(Object object) 
	{
		// Null for an empty string; malformed JSON gives a model with null fields.
		XLMineInfoModel model = null;
		String string = object.toString();
		if(string != null && string.length() > 0)
		{
			model = new XLMineInfoModel();
			try
			{
				JSONObject json = new JSONObject(string);	
				
				
				model.canJump = json.optString("canJump");
				// title is filled from the iconImage key, not from a title key.
				model.title = json.optString("iconImage");
				model.content = json.optString("content");
				// desc stays null when the key is missing or empty, rather than becoming an empty
				// string.
				if(!TextUtils.isEmpty(json.optString("desc"))){
					model.desc = json.optString("desc");
				}
				model.linkType = json.optString("linkType");
				model.url = json.optString("url");
				
				
				
				
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		return model;
	}

	@Override
	public String getId() {
		return null;
	}
}
