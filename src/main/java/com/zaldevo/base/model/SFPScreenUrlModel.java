/*
 * Wraps a screen-recording playback URL parsed from a JSON response.
 */
package com.zaldevo.base.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 屏幕录像播放路径model
 */
public class SFPScreenUrlModel extends MCDataModel {
    public String screenUrl; // 屏幕录像的播放url

    /**
     * Reads "videoURL" into the returned model's screenUrl.
     */
    @Override
    public SFPScreenUrlModel modelWithData(Object data) {
        // Empty text yields null, and malformed JSON yields a model whose screenUrl stays null. A
        // missing key gives an empty string.
        SFPScreenUrlModel model = null;
        String modelData = data.toString();
        if (modelData != null && modelData.length() > 0) {
            model = new SFPScreenUrlModel();
            try {
                JSONObject modelJSON = new JSONObject(modelData);
                model.screenUrl = modelJSON.optString("videoURL");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return model;
    }

    @Override
    public String getId() {
        // This model carries no id, so the method always returns null.
        return null;
    }
}
