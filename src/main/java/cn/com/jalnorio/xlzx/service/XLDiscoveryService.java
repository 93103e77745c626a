/*
 * Requests discovery and notice data and loads arbitrary links into a WebView, each through
 * MCNetwork.post with a listener that reacts once the response arrives. The discovery response is
 * parsed as XLDiscoverModel and also cached to a file. Notices are parsed as XLNoticeModel. Link
 * loading renders the response itself rather than parsing it into a model.
 */
package cn.com.jalnorio.xlzx.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.com.jalnorio.xlzx.model.XLDiscoverModel;
import cn.com.jalnorio.xlzx.model.XLNoticeModel;
import cn.com.jalnorio.xlzx.ui.activity.XLH5NoNetActivity;
import cn.com.jalnorio.xlzx.util.XLRequestUrl;

import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.network.MCBaseRequest;
import com.zaldevo.base.network.MCNetwork;
import com.zaldevo.base.network.MCNetworkBackListener;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.service_.MCBaseService;
import com.zaldevo.imooc.logic.utils.Const;
import com.zaldevo.imooc.logic.utils.FileUtils;
import com.zaldevo.imooc.logic.utils.WebViewUtil;

import java.util.HashMap;
import java.util.Map;

public class XLDiscoveryService extends MCBaseService {
    public static XLDiscoveryService service;
    public static String URL = null;


    /**
     * Lazily creates the one shared instance on first use.
     */
    public static XLDiscoveryService getInstance() {
        if (service == null) {
            service = new XLDiscoveryService();
        }
        return service;
    }

    //发现
    public void obtainDiscoverInfo(final MCAnalyzeBackBlock resultBack, final Context context) {
        MCBaseRequest baseRequest = new MCBaseRequest();
        baseRequest.requestUrl = Const.SITE_LOCAL_URL + "/mobile/discover_toDiscover.action";
        Map<String, String> params = new HashMap<String, String>();
        baseRequest.requestParams = params;
        baseRequest.requestParams = PreprocessParams(params, context);
        baseRequest.listener = new MCNetworkBackListener() {
            @Override
            public void onNetworkBackListener(MCCommonResult result, String responeData) {
                // Parsing runs first; the raw text is then written to "discover.txt" only when it
                // is neither null nor empty.
                analyzeDataWithResult(result, responeData, XLDiscoverModel.class, resultBack);
                if (!TextUtils.isEmpty(responeData)) {
                    FileUtils.saveFile(responeData, "discover.txt");
                }
            }
        };
        MCNetwork.post(baseRequest, context);
    }

    //获取H5首页通知公告列表
    public void obtainNoticeList(final MCAnalyzeBackBlock resultBack, Context context) {
        MCBaseRequest request = new MCBaseRequest();
        request.requestUrl = XLRequestUrl.getInstance().GET_HOME_PAGE_NOTICE_TITLE;
        Map<String, String> map = new HashMap<>();
        map.put("pageSize", "100");
        map.put("pageNum", "1");
        request.requestParams = map;
        request.listener = new MCNetworkBackListener() {
            @Override
            public void onNetworkBackListener(MCCommonResult result, String responseData) {
                analyzeDataWithResult(result, responseData, XLNoticeModel.class, resultBack);
            }
        };
        MCNetwork.post(request);

    }


    /**
     * Posts to the given link and, on completion, either shows XLH5NoNetActivity when the result
     * code reports a network failure or renders the response in the WebView.
     */
    public void loadLinkInWebView(final WebView webView, String link, final MCAnalyzeBackBlock resultBack, final Context context) {
        MCBaseRequest request = new MCBaseRequest();
        request.requestUrl = link;
        Map<String, String> map = new HashMap<>();
        request.requestParams = map;
        request.listener = new MCNetworkBackListener() {

            @Override
            public void onNetworkBackListener(MCCommonResult result, String responseData) {
                // Every other result code takes the rendering branch.
                if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
                    Intent intent = new Intent(context, XLH5NoNetActivity.class);
                    context.startActivity(intent);
                } else {
                    // The WebView is configured and the HTML passed through
                    // WebViewUtil.resizeHtmlContent before loading; the MIME type carries the
                    // UTF-8 charset while the encoding argument is null.
                    WebViewUtil.configWebview(webView);
                    responseData = WebViewUtil.resizeHtmlContent(responseData);
                    webView.loadData(responseData, "text/html; charset=UTF-8", null);
                }
            }
        };
        MCNetwork.post(request);
    }

}
