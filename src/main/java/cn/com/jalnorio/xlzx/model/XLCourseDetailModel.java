/*
 * Parses course detail JSON into a new model and turns each cItems entry into an XLMenuItemModel,
 * whose relative urls get the current site prefix.
 */
package cn.com.jalnorio.xlzx.model;

import com.zaldevo.base.model.MCDataModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XLCourseDetailModel extends MCDataModel {

    public String coursename;
    public String credit;
    public String cUrl;
    public String photo;
    public String courseId;
    /**
     * Stays null when cItems is absent or not an array, so readers must check before iterating.
     */
    public List<XLMenuItemModel> list;
    public String oId;
    public String hasCW;

    @Override
    public MCDataModel modelWithData(Object object) {
        XLCourseDetailModel tempmodel = new XLCourseDetailModel();
        String json_string = object.toString();
        if(json_string!=null) {
        	JSONObject obj = null;
			try {
				// Malformed JSON throws here, and the empty model is returned with every field
				// null.
				obj = new JSONObject(json_string);
				tempmodel.hasCW = obj.optString("hasCW");
				// Field names differ from the keys: credit comes from cCredit, photo from cPhoto,
				// courseId from cId and coursename from cName.
				tempmodel.credit = obj.optString("cCredit");
				tempmodel.photo = obj.optString("cPhoto");
				tempmodel.courseId = obj.optString("cId");
				tempmodel.coursename = obj.optString("cName");
				tempmodel.oId = obj.optString("oId");
				tempmodel.cUrl = obj.optString("cUrl");
				JSONArray itemArray = obj.optJSONArray("cItems");
				if(itemArray != null) {
					
					List<XLMenuItemModel> itemList = new ArrayList<XLMenuItemModel>();
					for (int i = 0; i < itemArray.length(); i++) {
						XLMenuItemModel model = new XLMenuItemModel();
						model = (XLMenuItemModel) model.modelWithData(itemArray.get(i));
						itemList.add(model);
					}
					tempmodel.list = itemList; 
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        
        return tempmodel;
    }

    @Override
    public String getId() {
        // Always null; courseId holds the course's id instead.
        return null;
    }

}
