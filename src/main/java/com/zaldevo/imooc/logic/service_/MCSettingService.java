/*
 * Posts the client's version name, code, check type and client type to the version-check action.
 * When MCNetwork answers, the response is parsed into an MCUpgradeModel and passed to resultBack
 * through analyzeDataWithResult.
 */
package com.zaldevo.imooc.logic.service_;

import android.content.Context;

import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.network.MCBaseRequest;
import com.zaldevo.base.network.MCNetwork;
import com.zaldevo.base.network.MCNetworkBackListener;
import com.zaldevo.imooc.logic.model.MCUpgradeModel;
import com.zaldevo.imooc.logic.utils.Const;

import java.util.HashMap;
import java.util.Map;

public class MCSettingService extends MCBaseService {

	/**
	 * 问服务器当前的版本（MCUpgradeModel）；是否升级由调用方比较版本决定。
	 * checkType为1是用户在设置里点的检查，clientType为客户端类型（2为Android）
	 */
	public void checkedUpgrade(String versionName, int versionCode, int checkType, int clientType,
			final MCAnalyzeBackBlock resultBack, Context context) {
		MCBaseRequest request = new MCBaseRequest();
		request.requestUrl = Const.SITE_LOCAL_URL + "/mobile/version_checkUpgrade.action";
		Map<String, String> params = new HashMap<String, String>();
		params.put("versionName", versionName);
		params.put("versionCode", String.valueOf(versionCode));
		params.put("checkType", String.valueOf(checkType));
		params.put("clientType", String.valueOf(clientType));
		// Every value is sent as a string, and the map goes through PreprocessParams before it
		// becomes the request's parameters.
		request.requestParams = this.PreprocessParams(params, context);
		request.listener = new MCNetworkBackListener() {
			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				// The outer instance is named explicitly because inside the anonymous listener
				// "this" is the listener itself.
				MCSettingService.this.analyzeDataWithResult(result, responeData, MCUpgradeModel.class, resultBack);
			}
		};
		MCNetwork.post(request, context);
	}
}
