/*
 * Builds a chapter model, including its item list, from a JSON object's text. Each entry of the
 * items array goes through XLChapterItemModel.modelWithData, which returns a fresh item. The list
 * therefore holds one distinct model per entry, in array order.
 */
package cn.com.jalnorio.xlzx.model;

import android.text.TextUtils;

import com.zaldevo.base.model.MCDataModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XLChapterListModel extends MCDataModel{
	
	
	public String chapterId;
	public String chapterTitle;
	public String chapterLink;
	public String chapterCloudPath;
	public String chapterCloudUserName;
	public String chapterCloudSiteCode;
	public String isRec ;  //是否推荐
	public String type ;
	

	/**
	 * Starts empty, so callers get an empty list rather than null when items are missing.
	 */
	public List<XLChapterItemModel> list = new ArrayList<XLChapterItemModel>();
	

	@Override
	public MCDataModel modelWithData(Object object) 
	{
		XLChapterListModel tempmodel = new XLChapterListModel();
		String json_string = object.toString();

		if(!TextUtils.isEmpty(json_string))
		{
			JSONObject obj =null;
			try
			{
				obj = new JSONObject(json_string);
				
				tempmodel.chapterId = obj.optString("id");
				tempmodel.chapterTitle = obj.optString("title");
				tempmodel.chapterLink = obj.optString("link");
				tempmodel.chapterCloudPath = obj.optString("cloudPath");
				tempmodel.chapterCloudSiteCode = obj.optString("cloudSiteCode");
				tempmodel.chapterCloudUserName = obj.optString("cloudUserName");				
				tempmodel.isRec = obj.optString("isRec");	
				tempmodel.type = obj.optString("type");	

				// getJSONArray throws when items is absent or not an array; the catch then keeps
				// the fields already read and leaves the list empty.
				JSONArray itemArray = obj.getJSONArray("items");
				if (itemArray != null)
				{
					List<XLChapterItemModel> itemList = new ArrayList<XLChapterItemModel>();
					for (int i = 0; i < itemArray.length(); i++) 
					{
						XLChapterItemModel model = new XLChapterItemModel();
						model = (XLChapterItemModel) model.modelWithData(itemArray.get(i));
						itemList.add(model);
					}
					tempmodel.list = itemList;
				}
				
				
				
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		return tempmodel;
	}

	@Override
	public String getId() {
		// Returns the chapter id, which is an empty string when the JSON had no id key.
		return chapterId;
	}
	
}
