/*
 * Holds one item of a section and builds new instances from JSON text, so an instance can act as a
 * parser for others.
 */
package com.zaldevo.base.model;

import java.io.Serializable;

import org.json.JSONObject;

@SuppressWarnings("serial")
public class SFPItemModel extends MCDataModel implements Serializable {

    public String itemId;
    public String itemTime;
    public String itemTitle;
    public String itemCloudSiteCode;
    public String itemTimeInHMS;
    public String itemType;
    public String itemCloudUserName;
    public String itemCloudPath;

    @Override
    public SFPItemModel modelWithData(Object data) {
        SFPItemModel model = null;
        String itemData = data.toString();
        if (itemData != null && itemData.length() > 0) {
            model = new SFPItemModel();
            try {
                JSONObject itemJSON = new JSONObject(itemData);
                model.itemId = itemJSON.optString("id");
                model.itemTime = itemJSON.optString("time");
                model.itemTitle = itemJSON.optString("title");
                model.itemCloudSiteCode = itemJSON.optString("cloudSiteCode");
                model.itemTimeInHMS = itemJSON.optString("timeInHMS");
                model.itemType = itemJSON.optString("type");
                model.itemCloudUserName = itemJSON.optString("cloudUserName");
                model.itemCloudPath = itemJSON.optString("cloudPath");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return model;
    }

    @Override
    public String getId() {
        // Returns the parsed "id" value, which is empty when the key was missing.
        return this.itemId;
    }
}
