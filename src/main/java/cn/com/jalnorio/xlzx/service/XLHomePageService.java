/*
 * Fetches the four home-page sections (column headers, notices, online courses and scores), each
 * as one POST through MCNetwork without a context or parameter preprocessing. Every listener first
 * parses the response into that section's model via analyzeDataWithResult. It then passes the raw
 * response text to FileUtils.saveFile under a per-section file name, so each section has its own
 * cache file.
 */
package cn.com.jalnorio.xlzx.service;

import cn.com.jalnorio.xlzx.model.XLCourseListModel;
import cn.com.jalnorio.xlzx.model.XLHomePageTitleModel;
import cn.com.jalnorio.xlzx.model.XLNoticeModel;
import cn.com.jalnorio.xlzx.model.XLScoreListModel;
import cn.com.jalnorio.xlzx.util.XLRequestUrl;

import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.network.MCBaseRequest;
import com.zaldevo.base.network.MCNetwork;
import com.zaldevo.base.network.MCNetworkBackListener;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.service_.MCBaseService;
import com.zaldevo.imooc.logic.utils.FileUtils;

import java.util.HashMap;
import java.util.Map;

public class XLHomePageService extends MCBaseService {
    /**
     * Private, so callers reach it only through getInstance, which creates it on first use.
     */
    private static XLHomePageService service;

    public static XLHomePageService getInstance() {
        if (service == null) {
            service = new XLHomePageService();
        }
        return service;
    }

    //获取首页顶部 栏目定义
    public void getHomePageTitle(final MCAnalyzeBackBlock resultBack) {
        // Sends no parameters; the response is parsed as XLHomePageTitleModel and saved to
        // "homeTitle.txt".
        MCBaseRequest request = new MCBaseRequest();
        request.requestUrl = XLRequestUrl.getInstance().GET_HOME_PAGE_TITLE;
        request.listener = new MCNetworkBackListener() {
            @Override
            public void onNetworkBackListener(MCCommonResult result, String responseData) {
                analyzeDataWithResult(result, responseData, XLHomePageTitleModel.class, resultBack);
                // Unlike obtainDiscoverInfo in the discovery service, the response is saved
                // without an empty check.
                FileUtils.saveFile(responseData, "homeTitle.txt");
            }
        };
        MCNetwork.post(request);
    }

    /**
     * Requests a 3-item page of notices from the same URL the discovery service uses for its
     * 100-item list; here paging starts at "0", while that list asks for page "1".
     */
    public void getNoticeTitle(final MCAnalyzeBackBlock resultBack) {
        MCBaseRequest request = new MCBaseRequest();
        request.requestUrl = XLRequestUrl.getInstance().GET_HOME_PAGE_NOTICE_TITLE;
        Map<String, String> map = new HashMap<>();
        map.put("pageSize", "3");
        map.put("pageNum", "0");
        request.requestParams = map;
        request.listener = new MCNetworkBackListener() {
            @Override
            public void onNetworkBackListener(MCCommonResult result, String responseData) {
                analyzeDataWithResult(result, responseData, XLNoticeModel.class, resultBack);
                FileUtils.saveFile(responseData, "homeNotice.txt");
            }
        };
        MCNetwork.post(request);
    }

    public void getOnlineCourseTitle(final MCAnalyzeBackBlock resultBack) {
        MCBaseRequest request = new MCBaseRequest();
        request.requestUrl = XLRequestUrl.getInstance().GET_HOME_PAGE_ONLINE_COURSE_TITLE;
        Map<String, String> map = new HashMap<>();
        // Sends optType "main" where the course service's list sends "learn"; the response is
        // parsed into the same XLCourseListModel.
        map.put("optType", "main");
        map.put("pageSize", "3");
        map.put("pageNum", "0");
        request.requestParams = map;
        request.listener = new MCNetworkBackListener() {
            @Override
            public void onNetworkBackListener(MCCommonResult result, String responseData) {
                analyzeDataWithResult(result, responseData, XLCourseListModel.class, resultBack);
                FileUtils.saveFile(responseData, "homeOnline.txt");
            }
        };
        MCNetwork.post(request);
    }

    /**
     * Fetches the first 3 score entries as XLScoreListModel and saves the raw text to
     * "homeScore.txt".
     */
    public void getScoreTitle(final MCAnalyzeBackBlock resultBack) {
        MCBaseRequest request = new MCBaseRequest();
        request.requestUrl = XLRequestUrl.getInstance().GET_HOME_PAGE_SCORE_TITLE;
        Map<String, String> map = new HashMap<>();
        map.put("pageSize", "3");
        map.put("pageNum", "0");
        request.requestParams = map;
        request.listener = new MCNetworkBackListener() {
            @Override
            public void onNetworkBackListener(MCCommonResult result, String responseData) {
                analyzeDataWithResult(result, responseData, XLScoreListModel.class, resultBack);
                FileUtils.saveFile(responseData, "homeScore.txt");
            }
        };
        MCNetwork.post(request);
    }

}
