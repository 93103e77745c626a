/*
 * Maps one score-list JSON object (course id, course name, semester id and score) to string
 * fields, and returns null for null or empty input.
 */
package cn.com.jalnorio.xlzx.model;

import android.text.TextUtils;

import com.zaldevo.base.model.MCDataModel;

import org.json.JSONException;
import org.json.JSONObject;

public class XLScoreListModel extends MCDataModel {

    /**
     * "courseId":"","courseName":"","semId":"","courseScore":""
     */

    public  String courseId;
    public  String courseName;
    public  String semId;
    public  String courseScore;

    @Override
    public String getId() {
        return null;
    }

    @Override
    public XLScoreListModel modelWithData(Object data) {
        String scoreList = data.toString();
        XLScoreListModel listModel = null;
        if (!TextUtils.isEmpty(scoreList)) {
            // Built before parsing, so text that isn't valid JSON still returns a model with all
            // fields null; keys missing from valid JSON come back as empty strings from optString.
            listModel = new XLScoreListModel();
            try {
                JSONObject jsonObject = new JSONObject(scoreList);
                listModel.courseId = jsonObject.optString("courseId");
                listModel.courseName = jsonObject.optString("courseName");
                listModel.semId = jsonObject.optString("semId");
                listModel.courseScore = jsonObject.optString("courseScore");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return listModel;
    }
}
