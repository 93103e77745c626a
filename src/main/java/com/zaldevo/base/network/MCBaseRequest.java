package com.zaldevo.base.network;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * One request as a service builds it: MCNetwork sends it through MCHttpClient and hands the
 * answer to the listener.
 */
public class MCBaseRequest {
	public String requestUrl;
	/**
	 * Form fields; a null value is left out of the request.
	 */
	public Map<String, String> requestParams;
	/**
	 * Extra form fields of a post; file paths in an upload.
	 */
	public List<NameValuePair> fileParams;
	/**
	 * Gets the outcome and the body of the answer, as MCNetworkBackListener states.
	 */
	public MCNetworkBackListener listener;
}
