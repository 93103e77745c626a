/*
 * Builds and posts the user's requests. Each method fills an MCBaseRequest with a URL and
 * parameters and posts it with MCNetwork. The inherited PreprocessParams runs over the parameters
 * first. When the answer arrives, a listener hands it to the inherited analyzeDataWithResult with
 * the model class to parse into, and that call reports to the caller's MCAnalyzeBackBlock. Login,
 * personal information and the Mine menu go to paths under Const.SITE_LOCAL_URL; feedback goes to
 * the URL that XLRequestUrl holds. One shared instance serves all callers through getInstance.
 */
package cn.com.jalnorio.xlzx.service;

import android.content.Context;

import cn.com.jalnorio.xlzx.model.XLMineModel;
import cn.com.jalnorio.xlzx.model.XLPersonModel;
import cn.com.jalnorio.xlzx.model.XLUserModel;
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

/**
 * The user's requests: login, personal information, the Mine menu and feedback.
 */
public class XLUserInfoService extends MCBaseService {
    /**
     * Created by the first getInstance call and reused after that. getInstance does no locking.
     */
    private static XLUserInfoService service;

    public static XLUserInfoService getInstance() {
        if (service == null) {
            service = new XLUserInfoService();
        }
        return service;
    }

    //登录，返回账号在各站点的信息，每个站点一条
    public void loginByJalnorio(String loginId, String password, final MCAnalyzeBackBlock resultBack, final Context context) {
        MCBaseRequest request = new MCBaseRequest();
        request.requestUrl = Const.SITE_LOCAL_URL + "/mobile/user_login.action";
        Map<String, String> params = new HashMap<>();
        params.put("loginId", loginId);
        params.put("password", password);
        // The map returned by PreprocessParams is what gets sent, not the raw map with only
        // loginId and password.
        request.requestParams = PreprocessParams(params, context);
        request.listener = new MCNetworkBackListener() {
            @Override
            public void onNetworkBackListener(MCCommonResult result, String responseData) {
                // Runs when the post returns. responseData is parsed as XLUserModel items (one per
                // site, as the comment above says) before resultBack hears the outcome.
                analyzeDataWithResult(result, responseData, XLUserModel.class, resultBack);
            }
        };
        MCNetwork.post(request, context);
    }

    //个人信息
    public void getUserInfo(final MCAnalyzeBackBlock resultBack, final Context context) {
        MCBaseRequest request = new MCBaseRequest();
        request.requestUrl = Const.SITE_LOCAL_URL + "/mobile/user_info.action";
        // There are no parameters of its own, but an empty map still goes through
        // PreprocessParams, so whatever that adds is sent.
        request.requestParams = PreprocessParams(new HashMap<String, String>(), context);
        request.listener = new MCNetworkBackListener() {
            @Override
            public void onNetworkBackListener(MCCommonResult result, String responseData) {
                analyzeDataWithResult(result, responseData, XLPersonModel.class, resultBack);
            }
        };
        MCNetwork.post(request, context);
    }

    //我的 菜单
    public void getMineMenu(final MCAnalyzeBackBlock resultBack, final Context context) {
        MCBaseRequest request = new MCBaseRequest();
        request.requestUrl = Const.SITE_LOCAL_URL + "/mobile/user_toMine.action";
        request.requestParams = PreprocessParams(new HashMap<String, String>(), context);
        request.listener = new MCNetworkBackListener() {
            @Override
            public void onNetworkBackListener(MCCommonResult result, String responseData) {
                analyzeDataWithResult(result, responseData, XLMineModel.class, resultBack);
            }
        };
        MCNetwork.post(request, context);
    }

    //意见反馈；回答里没有条目，只看结果
    public void feedBack(String content, final MCAnalyzeBackBlock resultBack, final Context context) {
        MCBaseRequest request = new MCBaseRequest();
        // Unlike the other requests, the address comes from the XLRequestUrl instance rather than
        // from Const.SITE_LOCAL_URL.
        request.requestUrl = XLRequestUrl.getInstance().IDEA_FEED_URL;
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        request.requestParams = PreprocessParams(params, context);
        request.listener = new MCNetworkBackListener() {
            @Override
            public void onNetworkBackListener(MCCommonResult result, String responseData) {
                // The answer is parsed with XLUserModel although it carries no items; the feedback
                // screen reads only the result's error code.
                analyzeDataWithResult(result, responseData, XLUserModel.class, resultBack);
            }
        };
        MCNetwork.post(request, context);
    }
}
