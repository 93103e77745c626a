/*
 * Holds the app's shared settings and login/session values as public static fields that any class
 * reads and writes directly. Only PAGESIZE, DEBUG and DO_VC are final; every other field can
 * change at runtime and starts as null, false, true, an empty string or an empty collection until
 * other code assigns it.
 */
package com.zaldevo.imooc.logic.utils;

import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;

import java.util.ArrayList;
import java.util.List;

/**
 * 常量类：用于储存项目的常量
 *
 */
public class Const {
	/**
	 * DZS用户界面的制度，true单页面，false多页面
	 */
	public static boolean IS_DZS;
	
	/**
	 * XL用户界面的制度，true单页面，false多页面
	 */
	public static boolean IS_XL = false;
	
	/**
	 * DZS平板界面版本：A:双页面，B:单页面
	 */
	public static String DZS_VERSION = null;
	
	/**
	 * ZQ用户界面的制度，true单页面，false多页面
	 */
	public static boolean IS_ZQ = false;
	
	/** 
	 * 时代用户界面的制度，true单页面，false多页面
	 */
	public static boolean IS_SY = false;
	
	/**
	 * 文化传媒用户界面的制度，true单页面，false多页面
	 */
	public static boolean IS_BY = false;
	
	/** 
	 * 优迅聋校用户界面的制度，true单页面，false多页面
	 */
	public static boolean IS_YOUXUN_DEAF = false;
	
	/**
	 * 是否请求过title接口
	 */
	public static boolean REQUEST_TITLE = false;
	
	/**
	 * 每页显示多少条数据
	 */
	public static final int PAGESIZE = 10;
	
	/**
	 * As a final compile-time constant this is inlined into each class that reads it, so changing
	 * it means rebuilding those classes.
	 */
	public static final boolean DEBUG = true;
	
	/**
	 * Also a compile-time constant, so code that tests it is fixed at build time and cannot be
	 * switched at runtime.
	 */
	public static final boolean DO_VC = false;

	/**
	 * 用户上传视频截图的 服务器匹配的缩略图 
	 */
	public static String DOWNURL = null;

	/**
	 * Starts null and holds one instance for the whole process, so assigning it replaces the value
	 * for every reader.
	 */
	public static MCAnalyzeBackBlock block;
	/**
	 * 悬象openplug是否回掉
	 */
	public static Boolean WHATYPALYBACKGROUP = false;
	/**
	 * 邮件发件箱  微课和错误详情
	 */
	public static String[] SENDMAIL = new String[]{};
	/**
	 * 登录后 是否显示用户名
	 */
	public static boolean SHOW_USERNAME = false;
	/**
	 * 登录到云平台的用户名
	 */
	public static String USERNAME = null;
	/**
	 * 登录到云平台的密码
	 */
	public static String PASSWORD = null;
	/**
	 * 更换账号是否可以注册
	 */
	public static boolean CAN_REGESIT = true;
	/**
	 * 初始化返回的本地请求地址
	 */
	public static String SITE_LOCAL_URL = null;
	/**
	 * 额外添加的路径，有就添加，没有不添加，方便外网环境
	 */
	public static String BASE_PATH = null;
	
	/**
	 * 站点编码
	 */
	public static String SITECODE = null;
	/**
	 * 自己的SITECODE
	 * */
	public static String MY_OWN_SITECODE = null;
	/**
	 * 记录Crash日志后标记，启动APP后上传
	 */
	public static boolean COLLECTION_CRASH_COMPANY = false;
	
	/**
	 * Starts null, so readers must handle null until some code sets it.
	 */
	public static String SFP_VIDEO = null;
	
	/**
	 * Same as SFP_VIDEO: null until assigned.
	 */
	public static String SFP_SCREEN = null;
	
	/**
	 * 缓存页面滑动进行Loading状态显示
	 */
	public static boolean DISPLAY_SPEED = true;
	
	/**
	 * 登录的站点名字
	 */
	public static String SITENAME = null;
	
	/**
	 * 我的账号Loginid
	 * */
	public static String LOGINID = null;

	/**
	 * 自动登录
	 */
	public static boolean AUTOLOGIN  = false;
	/**
	 * 微课专区的列表存储，是否存在从云上来，本地切换站点的问题，数据走空了？
	 */
	public static List list = new ArrayList();
	
	/** 
	 * 个人学习空间的地址
	 */
	public static String LEARNSPACEADRESS = null;
	
	/**
	 * 个人学习空间的SiteCode
	 */
	public static String LEARNSPACECODE = null;
	
	/**
	 * Cookie的key，在访问页面的时候或者在访问接口的适合都需要用到
	 */
	public static String COOKIE_KEY = "";
	
	/**
	 * Cookie带过去的JSESSIONID_KEY对应的value值
	 */
	public static String JSESSIONID_KEY = "";
	
	/**
	 * Starts null, while COOKIE_KEY and JSESSIONID_KEY above start as empty strings, so an unset
	 * check differs between them.
	 */
	public static String COOKIE_VALUE = null;
	
	/**
	 * 是否进入学习空间的首页
	 */
	public static boolean FIRST = true;
	
	/**
	 * 慕课的
	 * */
	public static String ITEMTYPE;
	/**
	 *课程ID 
	 * */
	public static String ITEM_ID = null;
	
	/**
	 * Mutable and starts true, so it reads true until some code clears it.
	 */
	public static boolean DSTATE = true;
		
}
