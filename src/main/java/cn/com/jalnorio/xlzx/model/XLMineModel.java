/*
 * Parses the profile screen JSON into rows of XLMineInfoModel: list is an array of arrays, and
 * each inner array becomes one row.
 */
package cn.com.jalnorio.xlzx.model;

import com.zaldevo.base.model.MCDataModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的界面的model
 */

public class XLMineModel extends MCDataModel{

	public ArrayList<ArrayList<XLMineInfoModel>> dataList=new ArrayList<ArrayList<XLMineInfoModel>>();
	
	@Override
	public XLMineModel modelWithData(Object object) 
	{
		XLMineModel model = null;
		String string = object.toString();
		if(string != null && string.length() > 0)
		{
			try
			{
				JSONObject json = new JSONObject(string);	
				// Created only after the JSON text parses, so malformed input returns null.
				model = new XLMineModel();
				XLMineInfoModel infoModel = new XLMineInfoModel();
				JSONArray jsonArray = json.optJSONArray("list");
				for(int i = 0 ; i < jsonArray.length();i++){
					ArrayList<XLMineInfoModel>  itemList = new ArrayList<XLMineInfoModel>();
					JSONArray rowArray = jsonArray.optJSONArray(i);
					for(int j = 0;j < rowArray.length();j++){
						// infoModel acts as the factory and is reassigned each step. Every call
						// builds a new instance, so each row holds distinct entries.
						infoModel = infoModel.modelWithData(rowArray.optJSONObject(j));
						itemList.add(infoModel);
					}
					model.dataList.add(itemList);
				}
				
				
				
				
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
