package cn.com.jalnorio.xlzx.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.com.jalnorio.xlzx.R;
import cn.com.jalnorio.xlzx.service.XLDiscoveryService;

import com.umeng.analytics.MobclickAgent;
import com.zaldevo.imooc.logic.JSBridge.MCCustomWebChromeClient;
import com.zaldevo.imooc.logic.JSBridge.MCCustomWebViewClient;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.view.BaseTitleView;

/**
 * 网页界面：显示传入的链接，标题用传入的title，没有时用网页自己的标题
 */
public class XLWebViewActivity extends MCBaseActivity {

    private BaseTitleView titleView;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xl_webview_activity);
        titleView = (BaseTitleView) findViewById(R.id.title_view);
        webView = (WebView) findViewById(R.id.webview);
        final String title = getIntent().getStringExtra("title");
        String link = getIntent().getStringExtra("link");
        if (!TextUtils.isEmpty(title)) {
            titleView.setTitle(title);
        }
        webView.setWebViewClient(new MCCustomWebViewClient(this));
        webView.setWebChromeClient(new MCCustomWebChromeClient(this) {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (TextUtils.isEmpty(title)) {
                    titleView.setTitle(pageTitle);
                }
            }
        });
        // An outside link ("L") loads as it is; the site's own pages come through the site
        // request, which opens the no-network screen when the site can't be reached.
        if ("L".equals(getIntent().getStringExtra("type"))) {
            webView.loadUrl(link);
        } else {
            XLDiscoveryService.getInstance().test(webView, link, null, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("" + this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("" + this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
