/*
 * Reads a semester's id and name from JSON object text into a model; null or empty text gives
 * null.
 */
package cn.com.jalnorio.xlzx.model;

import android.text.TextUtils;

import com.zaldevo.base.model.MCDataModel;

import org.json.JSONObject;

public class XLScoreTitleModel extends MCDataModel {

    /**
     * "semesterId":"","semesterName":""
     */

    public String semesterId;
    public String semesterName;

    @Override
    public String getId() {
        return null;
    }

    @Override
    public XLScoreTitleModel modelWithData(Object data) {
        String string = data.toString();
        XLScoreTitleModel scoreModel = null;
        if (!TextUtils.isEmpty(string)) {
            scoreModel = new XLScoreTitleModel();
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(string);
                scoreModel.semesterId = jsonObject.optString("semesterId");
                scoreModel.semesterName = jsonObject.optString("semesterName");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return scoreModel;
    }
}
