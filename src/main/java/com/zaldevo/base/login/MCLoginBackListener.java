/*
 * Callback that receives the outcome of a login as an MCCommonResult.
 */
package com.zaldevo.base.login;

import com.zaldevo.base.model.MCCommonResult;

/**
 * 登录结果回调
 */
public interface MCLoginBackListener {
	public void OnLoginBack(MCCommonResult result);
}
