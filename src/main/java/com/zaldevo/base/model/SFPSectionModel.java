/*
 * Models one section and parses it, with its nested item list, from JSON text. Scalar fields are
 * read with optString. Each element of "items" is then handed to one shared SFPItemModel acting as
 * parser, and the resulting list and that parser are stored on the new model.
 */
package com.zaldevo.base.model;

import com.zaldevo.base.define.MCBaseDefine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class SFPSectionModel extends MCDataModel implements Serializable {

    public String cId;
    public String title;
    public String cloudSiteCode;
    public String link;
    public String type;
    public String isRec;
    public String cloudUserName;
    public String cloudPath;
    public List<SFPItemModel> itemModelList =  new ArrayList<SFPItemModel>();
    public SFPItemModel itemParser;

    /**
     * This field is not read from JSON, so every parsed model keeps this default node type.
     */
    public MCBaseDefine.MCDownloadNodeType downloadType = MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE;

    @Override
    public SFPSectionModel modelWithData(Object data) {
        // Returns null for empty text; data must be non-null because its toString() is called.
        SFPSectionModel model = null;
        String sectionData = data.toString();
        if (sectionData != null && sectionData.length() > 0) {
            model = new SFPSectionModel();
            try {
                JSONObject sectionJSON = new JSONObject(sectionData);
                model.cId = sectionJSON.optString("id");
                model.title = sectionJSON.optString("title");
                model.cloudSiteCode = sectionJSON.optString("cloudSiteCode");
                model.link = sectionJSON.optString("link");
                model.type = sectionJSON.optString("type");
                model.isRec = sectionJSON.optString("isRec");
                model.cloudUserName = sectionJSON.optString("cloudUserName");
                model.cloudPath = sectionJSON.optString("cloudPath");
                JSONArray itemListJSON = sectionJSON.optJSONArray("items");
                // When "items" is missing, itemModelList keeps its empty default and itemParser stays
                // null.
                if (itemListJSON != null) {
                    // The list is built locally and assigned only after the loop. An exception
                    // mid-loop therefore keeps the scalar fields already read but leaves the
                    // default empty list and a null itemParser.
                    ArrayList<SFPItemModel> itemModelList = new ArrayList<SFPItemModel>();
                    SFPItemModel itemParser = new SFPItemModel();
                    for (int i = 0; i < itemListJSON.length(); i++) {
                        // An element whose text is empty parses to null, and that null is still
                        // added to the list.
                        SFPItemModel itemValue = itemParser.modelWithData(itemListJSON.get(i));
                        itemModelList.add(itemValue);
                    }
                    model.itemModelList = itemModelList;
                    model.itemParser = itemParser;
                }
            } catch (Exception e) {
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
