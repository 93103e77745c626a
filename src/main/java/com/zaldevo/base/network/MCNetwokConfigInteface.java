package com.zaldevo.base.network;

import android.content.Context;

/**
 * The application's settings for every request; set once at start with
 * MCNetwork.setMCNetworkConfig.
 */
public interface MCNetwokConfigInteface {
	/**
	 * Timeout in ms; 0 takes MCHttpClient's default of 15 s.
	 */
	int getHttpConnectTimeOut();

	String getLoginType(Context context);

	/**
	 * Token for the given address, so it can differ from one request to the next.
	 */
	String getToken(Context context, String url);
}
