/*
 * Sets up the app's server settings and login navigation at startup. initPluginParams reads
 * RUN_TYPE from manifest meta-data and fills the shared Const fields for that run type. It then
 * lets values saved in the user-info store override the site address and site code, and rebuilds
 * the request URL tables. Last, it registers callbacks so the login library can open the login and
 * main screens.
 */
package cn.com.jalnorio.xlzx.index;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.com.jalnorio.xlzx.ui.activity.XLLoginActivity;
import cn.com.jalnorio.xlzx.util.XLRequestUrl;

import com.zaldevo.base.storage.MCUserDefaults;
import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.proxy.MCLoginProxy;
import com.zaldevo.imooc.logic.utils.Const;
import com.zaldevo.imooc.logic.utils.RequestUrl;
import cn.com.jalnorio.xlzx.ui.activity.XLMainActivity;

public class XLInitInformation {
	
	/**
	 * Run type from meta-data; it stays 0 when the key is absent or the read fails, and 0 selects
	 * the first settings branch.
	 */
	private static int RUN_TYPE = 0;

    public static void initPluginParams(Context context) {
    	try {
	        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);  
	        // getInt gives 0 for a missing key; a missing meta-data bundle throws, and the catch
	        // keeps the earlier value.
	        RUN_TYPE = appInfo.metaData.getInt("RUN_TYPE");
		} catch (Exception e) {
			e.printStackTrace();
		}
    	// Defaults must be set first, because updateMyRequestUrl may replace SITE_LOCAL_URL and
    	// then builds URLs from it.
    	initConstParams();
    	updateMyRequestUrl();
		
		/*
		 * 以下是自定义登录相关
		 */
		MCLoginProxy.loginInstance().setUserInterface(new MCLoginProxy.MCUserInterface() {
			
			@Override
			public void loginInListener(Context context) {
				context.startActivity(new Intent(context, XLLoginActivity.class));				
			}

			@Override
			public void jumpToMainListener(Context context) {
				context.startActivity(new Intent(context, XLMainActivity.class));
			}

			@Override
			public void jumpPersonInfo(Context context) {
			}
		});
	}
    
    /**
     * Writes the Const defaults for the run type; any value other than 0 or 1 leaves Const as it
     * was.
     */
    private static void initConstParams() {
		switch (RUN_TYPE) {
		case 0:
		{
				Const.SITE_LOCAL_URL = "http://192.168.44.36";
				Const.BASE_PATH = "/learnspace";
				Const.SHOW_USERNAME = true;
				Const.USERNAME = "USERNAME_PLACEHOLDER";
				Const.PASSWORD = "PASSWORD_PLACEHOLDER";
				Const.DOWNURL="";
			Const.SENDMAIL = new String[]{"feedback@mail.example"};
			
			break;
		}
		
		case 1:
		{
				Const.SITE_LOCAL_URL = "http://learning.school.example";
				Const.BASE_PATH = "/learnspace";
				Const.COOKIE_KEY = "UC00OOIIll11";
				Const.JSESSIONID_KEY = "JSESSIONID";
				Const.SHOW_USERNAME = true;
				Const.USERNAME = "";
				Const.PASSWORD = "";
				Const.DOWNURL="http://download.vendor.example/index.htm";
				Const.SENDMAIL = new String[]{"feedback@mail.example"};
			break;
		}

		default:
			break;
		}
		
	}

	private static void updateMyRequestUrl() {
		String siteUrl = MCUserDefaults
				.getUserDefaults(XLMainApplication.getInstance(), Contants.USERINFO_FILE)
				.getString(Contants.ADDRESS);
		
		String siteCode = MCUserDefaults
				.getUserDefaults(XLMainApplication.getInstance(), Contants.USERINFO_FILE)
				.getString(Contants.SITE_CODE);
		
		String learnspaceaddress = MCUserDefaults
				.getUserDefaults(XLMainApplication.getInstance(), Contants.USERINFO_FILE)
				.getString(Contants.LEARNSPACEADDRESS);
		// The stored site address is only applied when it and the learnspace address are non-empty.
		if (!TextUtils.isEmpty(learnspaceaddress) && !TextUtils.isEmpty(siteUrl)) {
			Const.SITE_LOCAL_URL = siteUrl;
		}
		if (!TextUtils.isEmpty(siteCode)) {
			Const.SITECODE = siteCode;
		}
		// The URL tables are rebuilt only after SITE_LOCAL_URL and SITECODE are final.
		XLRequestUrl.initUrl();
		RequestUrl.initUrl();
		// 获取课程详情页接口
        RequestUrl.getInstance().COURSE_FIRSTDETAIL_URL = "http://demo.vendor.example"+Const.BASE_PATH+"/u/openCourse/queryCourseDetail.json";
        // 获取章节信息接口
        RequestUrl.getInstance().GET_DIRECTORIES_URL = "http://demo.vendor.example/learnspace/u/resource/getDirectories.json";
        
		// These four are set after RequestUrl.initUrl, so they are the last writes to those
		// fields. Unlike the two above, which use a fixed host, they follow the current
		// SITE_LOCAL_URL.
		RequestUrl.getInstance().GET_BREAKPOINT_PLAY = Const.SITE_LOCAL_URL+ "/mobile/courseWareLearn_queryLearningItem.action";
		RequestUrl.getInstance().SAVE_BREAKPOINT_PLAY = Const.SITE_LOCAL_URL
				+ "/mobile/courseWareLearn_saveLearningItem.action";
		RequestUrl.getInstance().SAVE_LEARNING_FOR_TIMER = Const.SITE_LOCAL_URL
				+ "/mobile/courseWareLearn_saveVideoLearnDetailRecord.action";
		RequestUrl.getInstance().GET_VIDEO_LEARNING_RECORD = Const.SITE_LOCAL_URL
				+ "/mobile/courseWareLearn_queryVideoLearnRecord.action";
		
	}
}
