/*
 * Wraps the course and score endpoints as asynchronous POST requests made through one lazily
 * created shared instance. Each method builds an MCBaseRequest with a URL, a parameter map passed
 * through the inherited PreprocessParams with the context, and a listener. MCNetwork.post sends
 * the request. The listener hands the result and the raw response to analyzeDataWithResult,
 * together with the model class to parse into, and the caller's MCAnalyzeBackBlock receives what
 * that produces. Results arrive only through that callback, never as return values.
 */
package cn.com.jalnorio.xlzx.service;

import android.content.Context;

import cn.com.jalnorio.xlzx.model.XLChapterListModel;
import cn.com.jalnorio.xlzx.model.XLCourseDetailModel;
import cn.com.jalnorio.xlzx.model.XLCourseListModel;
import cn.com.jalnorio.xlzx.model.XLCourseTitleModel;
import cn.com.jalnorio.xlzx.model.XLScoreListModel;
import cn.com.jalnorio.xlzx.model.XLScoreTitleModel;
import cn.com.jalnorio.xlzx.util.XLRequestUrl;

import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.network.MCBaseRequest;
import com.zaldevo.base.network.MCNetwork;
import com.zaldevo.base.network.MCNetworkBackListener;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.service_.MCBaseService;
import com.zaldevo.imooc.logic.utils.Const;

import java.util.HashMap;
import java.util.Map;

public class XLCourseService extends MCBaseService {
    /**
     * Public and static; getInstance creates it on the first call and afterwards returns the same
     * object.
     */
    public static XLCourseService service;

    public static XLCourseService getInstance() {
        if (service == null) {
            service = new XLCourseService();
        }
        return service;
    }

    /**
     * Loads the course category headers, parsed as XLCourseTitleModel; no parameters are added
     * before preprocessing.
     */
    public void getCourseTitle(final MCAnalyzeBackBlock resultBack, final Context context) {
        MCBaseRequest baseRequest = new MCBaseRequest();
        baseRequest.requestUrl = Const.SITE_LOCAL_URL + "/mobile/learn_toCourse.action";
        Map<String, String> requestParams = new HashMap<>();
        baseRequest.requestParams = requestParams;
        // The preprocessed map replaces the raw one set just above, so the request carries
        // whatever PreprocessParams returns.
        baseRequest.requestParams = PreprocessParams(requestParams, context);
        baseRequest.listener = new MCNetworkBackListener() {
            @Override
            public void onNetworkBackListener(MCCommonResult result, String responeData) {
                analyzeDataWithResult(result, responeData, XLCourseTitleModel.class, resultBack);
            }
        };
        MCNetwork.post(baseRequest, context);
    }

    /**
     * Fetches one page of courses of the given type for the learn view; pages hold 10 items and
     * pageNum is sent as decimal text, so page 3 sends "3".
     */
    public void getCourseList(String type, int pageNum, final MCAnalyzeBackBlock resultBack, final Context context) {
        MCBaseRequest baseRequest = new MCBaseRequest();
        baseRequest.requestUrl = Const.SITE_LOCAL_URL + "/mobile/learn_queryCourses.action";
        Map<String, String> params = new HashMap<>();
        params.put("courseType", type);
        params.put("pageSize", "10");
        params.put("pageNum", "" + pageNum);
        params.put("optType", "learn");
        baseRequest.requestParams = params;
        baseRequest.requestParams = PreprocessParams(params, context);
        baseRequest.listener = new MCNetworkBackListener() {
            @Override
            public void onNetworkBackListener(MCCommonResult result, String responeData) {
                analyzeDataWithResult(result, responeData, XLCourseListModel.class, resultBack);
            }
        };
        MCNetwork.post(baseRequest, context);
    }

    /**
     * Loads the semester headers for the score screen as XLScoreTitleModel entries, each carrying
     * a semesterId and a name.
     */
    public void getScoreTitle(final MCAnalyzeBackBlock resultBack, final Context context) {
        MCBaseRequest baseRequest = new MCBaseRequest();
        baseRequest.requestUrl = Const.SITE_LOCAL_URL + "/mobile/learn_toScore.action";
        Map<String, String> requestParams = new HashMap<>();
        baseRequest.requestParams = PreprocessParams(requestParams, context);
        baseRequest.listener = new MCNetworkBackListener() {
            @Override
            public void onNetworkBackListener(MCCommonResult result, String responeData) {
                analyzeDataWithResult(result, responeData, XLScoreTitleModel.class, resultBack);
            }
        };
        MCNetwork.post(baseRequest, context);
    }

    /**
     * Requests one 10-item page of course scores for a semester, parsed as XLScoreListModel;
     * unlike getCourseList, pageNum arrives as a string and the caller chooses optType.
     */
    public void getScoreList(String optType, String pageNum, String semesterId, final MCAnalyzeBackBlock resultBack, final Context context) {
        MCBaseRequest baseRequest = new MCBaseRequest();
        baseRequest.requestUrl = Const.SITE_LOCAL_URL + "/mobile/learn_score.action";
        Map<String, String> params = new HashMap<>();
        params.put("optType", optType);
        params.put("pageSize", "10");
        params.put("pageNum", "" + pageNum);
        params.put("semesterId", semesterId);
        baseRequest.requestParams = params;
        baseRequest.requestParams = PreprocessParams(params, context);
        baseRequest.listener = new MCNetworkBackListener() {
            @Override
            public void onNetworkBackListener(MCCommonResult result, String responeData) {
                analyzeDataWithResult(result, responeData, XLScoreListModel.class, resultBack);
            }
        };
        MCNetwork.post(baseRequest, context);
    }

    /**
     * The course detail and chapter requests take their URLs from the XLRequestUrl singleton
     * instead of building them from Const.SITE_LOCAL_URL, and both send only courseId.
     */
    public void getCourseDetail(String courseId, final MCAnalyzeBackBlock block, final Context context) {
        MCBaseRequest request = new MCBaseRequest();
        request.requestUrl = XLRequestUrl.getInstance().GET_COURSE_DETAIL;
        Map<String, String> params = new HashMap<>();
        params.put("courseId", courseId);
        request.requestParams = params;
        request.requestParams = PreprocessParams(params, context);
        request.listener = new MCNetworkBackListener() {
            @Override
            public void onNetworkBackListener(MCCommonResult result, String responseData) {
                analyzeDataWithResult(result, responseData, XLCourseDetailModel.class, block);
            }
        };
        MCNetwork.post(request, context);
    }

    /**
     * Same request shape as getCourseDetail, but the response is parsed as XLChapterListModel.
     */
    public void getChapterCourseList(String courseId, final MCAnalyzeBackBlock block, final Context context) {
        MCBaseRequest request = new MCBaseRequest();
        request.requestUrl = XLRequestUrl.getInstance().GET_COURSE_LIST;
        Map<String, String> params = new HashMap<>();
        params.put("courseId", courseId);
        request.requestParams = params;
        request.requestParams = PreprocessParams(params, context);
        request.listener = new MCNetworkBackListener() {
            @Override
            public void onNetworkBackListener(MCCommonResult result, String responseData) {
                analyzeDataWithResult(result, responseData, XLChapterListModel.class, block);
            }
        };
        MCNetwork.post(request, context);

    }
}
