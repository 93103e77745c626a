package com.zaldevo.imooc.logic.service_;

import android.content.Context;
import android.text.TextUtils;

import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.base.model.MCDataModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the services. The site answers every request in one envelope:
 * {"result": 200 or 400, "message": text, "list": [one object per model]}.
 */
public class MCBaseService {

	public static final int RESULT_OK = 200;
	public static final int RESULT_REFUSED = 400;

	/**
	 * Gives the parameters that a request sends, in a map of its own. The session goes with every
	 * post already (MCHttpClient adds the login type and token), so nothing is added here.
	 */
	public Map<String, String> PreprocessParams(Map<String, String> params, Context context) {
		// A copy, so the caller's map can be reused. Null params throw here.
		return new HashMap<String, String>(params);
	}

	/**
	 * Reads the envelope: a refused answer gives FAILURE with the server's message, an empty list
	 * EMPTY, else SUCCESS with one model of modelClass per element. A request that failed, or an
	 * answer that is not an envelope, keeps or gets FAILURE with no models.
	 */
	public void analyzeDataWithResult(MCCommonResult result, String responeData, Class modelClass, MCAnalyzeBackBlock block) {
		MCServiceResult serviceResult = new MCServiceResult();
		serviceResult.setResultCode(result.getResultCode());
		serviceResult.setResultDesc(TextUtils.isEmpty(result.getResultDesc()) ? "" : result.getResultDesc());
		// Stays 400 until an envelope is read, so a failed request also reports 400.
		serviceResult.setErrorcode(RESULT_REFUSED);
		List list = new ArrayList();
		if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_SUCCESS) {
			try {
				JSONObject envelope = new JSONObject(responeData);
				// getInt throws when "result" is missing, and the catch below turns that into
				// FAILURE.
				serviceResult.setErrorcode(envelope.getInt("result"));
				serviceResult.setResultDesc(envelope.optString("message"));
				// Set before the result check, so refused and successful answers both carry the
				// server's message.
				serviceResult.setExposedToUser(true);
				if (serviceResult.getErrorcode() != RESULT_OK) {
					serviceResult.setResultCode(MCResultCode.MC_RESULT_CODE_FAILURE);
				} else {
					JSONArray array = envelope.optJSONArray("list");
					for (int i = 0; array != null && i < array.length(); i++) {
						// modelClass needs an accessible no-argument constructor. Elements for
						// which modelWithData returns null are skipped.
						MCDataModel model = ((MCDataModel) modelClass.getDeclaredConstructor().newInstance()).modelWithData(array.get(i));
						if (model != null) {
							list.add(model);
						}
					}
					// This includes a list whose elements all parsed to null.
					if (list.isEmpty()) {
						serviceResult.setResultCode(MCResultCode.MC_RESULT_CODE_EMPTY);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Drops models already read, so a failure never comes with a partial list.
				list.clear();
				serviceResult.setResultCode(MCResultCode.MC_RESULT_CODE_FAILURE);
			}
		}
		block.OnAnalyzeBackBlock(serviceResult, list);
	}
}
