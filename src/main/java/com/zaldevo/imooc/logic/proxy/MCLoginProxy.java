/*
 * Routes login and profile navigation to the MCUserInterface that the app registers on the shared
 * instance. Every call does nothing until setUserInterface has been called.
 */
package com.zaldevo.imooc.logic.proxy;

import android.app.Activity;
import android.content.Context;

import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;

/**
 * 登录相关的跳转交给应用设置的MCUserInterface（见XLInitInformation）
 */
public class MCLoginProxy {

	public interface MCUserInterface {
		// 打开登录界面
		public void loginInListener(Context context);

		// 打开主界面
		public void jumpToMainListener(Context context);

		// 打开个人信息
		public void jumpPersonInfo(Context context);
	}

	/**
	 * Created on the first call to loginInstance, with no locking.
	 */
	private static MCLoginProxy instance;
	/**
	 * Null until setUserInterface is called; each jump method checks it first.
	 */
	private MCUserInterface userInterface;

	public static MCLoginProxy loginInstance() {
		if (instance == null) {
			instance = new MCLoginProxy();
		}
		return instance;
	}

	public void setUserInterface(MCUserInterface userInterface) {
		this.userInterface = userInterface;
	}

	/**
	 * 打开登录界面；没有设置MCUserInterface时不做什么
	 */
	public void login(Context context, MCAnalyzeBackBlock block) {
		if (userInterface != null) {
			userInterface.loginInListener(context);
		}
	}

	/**
	 * The Activity is passed on as the Context.
	 */
	public void jumpUserInfo(Activity activity) {
		if (userInterface != null) {
			userInterface.jumpPersonInfo(activity);
		}
	}
}
