/*
 * Application entry point: after the base class starts, it applies the app's server and login
 * settings, then starts JPush with logging on and sets Umeng analytics flags.
 */
package cn.com.jalnorio.xlzx.index;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.zaldevo.base.utils.YouMengUtils;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

public class XLMainApplication extends MoocApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		XLInitInformation.initPluginParams(this);
		//jpush
		JPushInterface.setDebugMode(true);    // 设置开启日志,发布时请关闭日志
		JPushInterface.init(this);     		  // 初始化 JPush
		MobclickAgent.openActivityDurationTrack(false);
		YouMengUtils.setOpen(true);
	}

}
