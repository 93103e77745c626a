/*
 * Parses one JSON object text into a model holding the canJump, title and content strings. An
 * instance can serve as a factory, because modelWithData builds and returns a new object rather
 * than filling the receiver.
 */
package cn.com.jalnorio.xlzx.model;

import com.zaldevo.base.model.MCDataModel;

import org.json.JSONException;
import org.json.JSONObject;

public class XLPersonInfoModel extends MCDataModel {

    public String canJump;
    public String title;
    public String content;

    @Override
    public String getId() {
        return null;
    }

    @Override
    public XLPersonInfoModel modelWithData(Object data) {
        XLPersonInfoModel personInfoModel = null;
        String personInfo = data.toString();
        if (personInfo != null && personInfo.length() > 0) {
            // The result is created before parsing, so malformed JSON still yields a non-null
            // model whose fields stay null, while empty input yields null.
            personInfoModel = new XLPersonInfoModel();
            try {
                JSONObject jsonObject = new JSONObject(personInfo);
                personInfoModel.canJump = jsonObject.optString("canJump");
                personInfoModel.title = jsonObject.optString("title");
                personInfoModel.content = jsonObject.optString("content");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return personInfoModel;
    }

    @Override
    public String toString() {
        return "XLPersonInfoModel{" +
                "canJump='" + canJump + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
