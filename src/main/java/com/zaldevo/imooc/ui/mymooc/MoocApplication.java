package com.zaldevo.imooc.ui.mymooc;

import android.app.Application;
import android.content.Context;

import com.zaldevo.base.network.MCNetwokConfigInteface;
import com.zaldevo.base.network.MCNetwork;
import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.save.MCSaveData;

/**
 * The app's Application: the instance that code without a context of its own uses, and the
 * network settings of every request, set at start.
 */
public class MoocApplication extends Application {

	private static MoocApplication instance;

	public static MoocApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so getInstance returns this from start onward and null only before onCreate.
		instance = this;
		MCNetwork.setMCNetworkConfig(new MCNetwokConfigInteface() {
			@Override
			public int getHttpConnectTimeOut() {
				return 0;
			}

			@Override
			public String getLoginType(Context context) {
				// Read on each request, so a new login applies to later requests.
				return MCSaveData.getUserInfo(Contants.LOGINTYPE, context).toString();
			}

			@Override
			public String getToken(Context context, String url) {
				// The url is not used, so every request gets the same token.
				return MCSaveData.getUserInfo(MCSaveData.LOGIN_TOKEN, context).toString();
			}
		});
	}
}
