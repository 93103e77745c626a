/*
 * Holds the app's request URLs as instance fields, each built by appending a fixed path to
 * Const.SITE_LOCAL_URL when an instance is constructed; the feedback URL is a fixed string.
 * getInstance creates the instance once, and initUrl replaces it so that the fields are rebuilt
 * from whatever Const holds at that moment. initUrl must therefore run after the site URL changes
 * for getInstance to return the new addresses.
 */
package cn.com.jalnorio.xlzx.util;

import com.zaldevo.imooc.logic.utils.Const;

public class XLRequestUrl {

    private static XLRequestUrl requestUrl;

    public static XLRequestUrl getInstance() {
        if (requestUrl == null) {
            requestUrl = new XLRequestUrl();
        }
        return requestUrl;
    }

    public static void initUrl() {
        requestUrl = new XLRequestUrl();
    }

    // 从Const获得相应配置值
    private String getSiteLocalUrl() {
        return Const.SITE_LOCAL_URL;
    }

    private String getBasePath() {
        return Const.BASE_PATH;
    }
     
    public String GET_HOME_PAGE_TITLE = getSiteLocalUrl() + "/mobile/main_toMain.action";
    public String GET_HOME_PAGE_NOTICE_TITLE = getSiteLocalUrl() + "/mobile/notice_query.action";
    public String GET_HOME_PAGE_ONLINE_COURSE_TITLE = getSiteLocalUrl() + "/mobile/learn_queryCourses.action";
    public String GET_HOME_PAGE_SCORE_TITLE = getSiteLocalUrl() + "/mobile/learn_score.action";
    public String IDEA_FEED_URL = "http://question.feedback.example/mobile/mobileSuggestion.action";
    public String GET_COURSE_LIST = getSiteLocalUrl() + "/mobile/learn_item.action";
    public String GET_COURSE_DETAIL = getSiteLocalUrl() + "/mobile/learn_cDetial.action";


}
