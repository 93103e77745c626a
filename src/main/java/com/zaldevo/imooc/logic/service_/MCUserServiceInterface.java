/*
 * Declares the user service's one call, which tells the server the user has logged out.
 */
package com.zaldevo.imooc.logic.service_;

import android.content.Context;

public interface MCUserServiceInterface {

	/**
	 * 通知服务器退出登录
	 */
	public void loginOut(Context context);
}
