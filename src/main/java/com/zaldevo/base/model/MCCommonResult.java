/*
 * Pairs a result code with its text. resultWithData builds one in a single call, and the enum
 * tells success, an empty answer, a failure and a network failure apart.
 */
package com.zaldevo.base.model;

/**
 * Outcome of a request: its code, and the text that came with it.
 */
public class MCCommonResult {

	public enum MCResultCode {
		MC_RESULT_CODE_SUCCESS,
		MC_RESULT_CODE_EMPTY,
		MC_RESULT_CODE_FAILURE,
		MC_RESULT_CODE_NETWORK_FAILURE
	}

	private MCResultCode resultCode;
	private String resultDesc;

	/**
	 * Fills both fields as given; either may be null.
	 */
	public static MCCommonResult resultWithData(MCResultCode resultCode, String resultDesc) {
		MCCommonResult result = new MCCommonResult();
		result.setResultCode(resultCode);
		result.setResultDesc(resultDesc);
		return result;
	}

	public MCResultCode getResultCode() {
		return resultCode;
	}

	public void setResultCode(MCResultCode resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}
}
