/*
 * Parses one course menu component from JSON text and makes its url absolute with the site address
 * when needed.
 */
package cn.com.jalnorio.xlzx.model;

import com.zaldevo.base.model.MCDataModel;
import com.zaldevo.imooc.logic.utils.Const;
import com.zaldevo.imooc.logic.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class XLMenuItemModel extends MCDataModel {

    public String componentId;
    public String componentName;
    public String url;
    public String componentNick;

    @Override
    public MCDataModel modelWithData(Object object) {
        XLMenuItemModel tempmodel = new XLMenuItemModel();
        String json_string = object.toString();
        if (json_string != null) {
        	JSONObject obj = null;
			try {
				obj = new JSONObject(json_string);
				tempmodel.componentId = obj.optString("componentId");
				tempmodel.componentName = obj.optString("componentName");
				tempmodel.componentNick = obj.optString("componentNick");
				// When StringUtils.isNetUrl rejects the value, Const.SITE_LOCAL_URL is put in
				// front, so a url of /u/page becomes SITE_LOCAL_URL followed by /u/page. The
				// prefix is whatever Const holds at parse time.
				if(!StringUtils.isNetUrl(obj.optString("url"))) {
					tempmodel.url = Const.SITE_LOCAL_URL + obj.optString("url");
				} else {
					tempmodel.url =obj.optString("url") ;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        
        // Malformed JSON returns the model with null fields.
        return tempmodel;
    }

    @Override
    public String getId() {
        return null;
    }

}
