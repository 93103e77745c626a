/*
 * Turns a person JSON object into a model with user id, name, photo and a grid of
 * XLPersonInfoModel entries taken from the nested "list" array of arrays. Each inner array becomes
 * one row list in dataList, keeping the server's row and column order, and
 * XLPersonInfoModel.modelWithData parses each entry.
 */
package cn.com.jalnorio.xlzx.model;

import com.zaldevo.base.model.MCDataModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XLPersonModel extends MCDataModel {
    public String userId;
    public String userName;
    public String photo;
    //{["canJump":,"title","content"],["canJump":,"title","content"],["canJump":,"title","content"]}
    public ArrayList<ArrayList<XLPersonInfoModel>> dataList = new ArrayList<ArrayList<XLPersonInfoModel>>();


    @Override
    public String getId() {
        return null;
    }

    @Override
    public XLPersonModel modelWithData(Object data) {
        XLPersonModel personModel = null;
        String personData = data.toString();
        if (personData != null && personData.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(personData);
                // Created only after the text parses as JSON, so unparseable input returns null
                // rather than an empty model.
                personModel = new XLPersonModel();
                personModel.userName = jsonObject.optString("userName");
                personModel.userId = jsonObject.optString("userId");
                personModel.photo = jsonObject.optString("photo");
                XLPersonInfoModel personInfoModel = new XLPersonInfoModel();
                JSONArray rows = jsonObject.optJSONArray("list");
                for (int i = 0; i < rows.length(); i++) {
                    ArrayList<XLPersonInfoModel> row = new ArrayList<XLPersonInfoModel>();
                    JSONArray rowArray = rows.optJSONArray(i);
                    for (int j = 0; j < rowArray.length(); j++) {
                        // The previous result is reused only as a factory; each call returns a
                        // fresh instance, so every cell holds its own object. For
                        // "list":[[{…},{…}],[{…}]], dataList ends with two rows of sizes 2 and 1.
                        personInfoModel = personInfoModel.modelWithData(rowArray.optJSONObject(j));
                        row.add(personInfoModel);
                    }
                    personModel
                            .dataList.add(row);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return personModel;
    }

    @Override
    public String toString() {
        return "XLPersonModel{" +
                "userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", photo='" + photo + '\'' +
                ", dataList=" + dataList +
                '}';
    }
}
