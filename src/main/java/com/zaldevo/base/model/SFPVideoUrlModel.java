/*
 * Wraps a video playback URL parsed from a JSON response, read from the same "videoURL" key as the
 * screen-recording model.
 */
package com.zaldevo.base.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频播放路径model
 */
public class SFPVideoUrlModel extends MCDataModel {
    public String videoUrl; // 视频的播放url

    /**
     * Reads "videoURL" into the returned model's videoUrl.
     */
    @Override
    public SFPVideoUrlModel modelWithData(Object data) {
        // Returns null for empty text; a parse failure leaves videoUrl null, and a missing key
        // gives an empty string.
        SFPVideoUrlModel model = null;
        String modelData = data.toString();
        if (modelData != null && modelData.length() > 0) {
            model = new SFPVideoUrlModel();
            try {
                JSONObject modelJSON = new JSONObject(modelData);
                model.videoUrl = modelJSON.optString("videoURL");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return model;
    }

    @Override
    public String getId() {
        // This model has no id.
        return null;
    }
}
