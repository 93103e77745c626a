package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.MCCommonResult;

/**
 * Outcome of a service call as MCBaseService.analyzeDataWithResult reads it from the answer:
 * the code, the server's message and its result code.
 */
public class MCServiceResult extends MCCommonResult {

	/**
	 * True when the message is the server's own, to be shown to the user as it is.
	 */
	private boolean exposedToUser;
	/**
	 * The answer's result code (200 done, 400 refused); 400 when no answer could be read.
	 */
	private int errorcode;

	public boolean isExposedToUser() {
		return exposedToUser;
	}

	public void setExposedToUser(boolean exposedToUser) {
		this.exposedToUser = exposedToUser;
	}

	/**
	 * Kept apart from getResultCode. A 400 answer gives 400 with FAILURE. A 200 answer with an
	 * empty list gives 200 with EMPTY.
	 */
	public int getErrorcode() {
		return errorcode;
	}

	public void setErrorcode(int errorcode) {
		this.errorcode = errorcode;
	}
}
