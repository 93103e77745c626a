package com.zaldevo.base.network;

import com.zaldevo.base.model.MCCommonResult;

/**
 * Receives the outcome of a request on the main thread, with the body of the answer.
 */
public interface MCNetworkBackListener {
	/**
	 * responeData is the body of the answer; result tells whether it can be used.
	 */
	void onNetworkBackListener(MCCommonResult result, String responeData);
}
