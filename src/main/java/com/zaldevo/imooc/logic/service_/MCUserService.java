/*
 * Asks the server to end the current login by posting a parameter map, empty before
 * PreprocessParams, to the logout action.
 */
package com.zaldevo.imooc.logic.service_;

import android.content.Context;

import com.zaldevo.base.network.MCBaseRequest;
import com.zaldevo.base.network.MCNetwork;
import com.zaldevo.imooc.logic.utils.Const;

import java.util.HashMap;

public class MCUserService extends MCBaseService implements MCUserServiceInterface {

	/**
	 * 服务器收回本次登录的令牌；不关心回答
	 */
	@Override
	public void loginOut(Context context) {
		MCBaseRequest request = new MCBaseRequest();
		request.requestUrl = Const.SITE_LOCAL_URL + "/mobile/user_logout.action";
		request.requestParams = this.PreprocessParams(new HashMap<String, String>(), context);
		// No listener is set, so the response is not read and a failed request is not reported.
		MCNetwork.post(request, context);
	}
}
