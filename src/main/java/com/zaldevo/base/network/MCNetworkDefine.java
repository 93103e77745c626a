/*
 * Names the connection states a device can be in: none, Wi-Fi or mobile data.
 */
package com.zaldevo.base.network;

public class MCNetworkDefine {

	public enum MCNetworkStatus {
		MC_NETWORK_STATUS_NONE,
		MC_NETWORK_STATUS_WIFI,
		MC_NETWORK_STATUS_WWAN
	}
}
