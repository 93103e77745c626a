/*
 * Lets the user type feedback and submit it. A tap on the submit button trims the text and refuses
 * empty input with a toast. Otherwise it sends the text through XLUserInfoService.feedBack. When
 * the answer is RESULT_OK the screen shows a success toast and closes. Any other answer shows a
 * failure toast and leaves the screen open with the text still there, so it can be sent again.
 * onResume and onPause report page timing to MobclickAgent.
 */
package cn.com.jalnorio.xlzx.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.com.jalnorio.xlzx.R;
import cn.com.jalnorio.xlzx.service.XLUserInfoService;

import com.umeng.analytics.MobclickAgent;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.service_.MCBaseService;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.view.BaseTitleView;
import com.zaldevo.uikit.toast.MCToast;

import java.util.List;

/**
 * 意见反馈：把填写的意见提交到反馈地址
 */
public class XLFeedBackActivity extends MCBaseActivity implements View.OnClickListener {

    private EditText et_desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_back_activity);
        ((BaseTitleView) findViewById(R.id.title)).setTitle("意见反馈");
        et_desc = (EditText) findViewById(R.id.et_desc);
        // Only the submit button has this listener, so onClick never checks which view was tapped.
        findViewById(R.id.submmit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimming makes input of only spaces or line breaks count as empty.
        String content = et_desc.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            MCToast.show(this, getString(R.string.suggest_tip_null));
            return;
        }
        // Every tap that passes the check sends its own request; no state here marks one as
        // pending.
        XLUserInfoService.getInstance().feedBack(content, new MCAnalyzeBackBlock() {
            @Override
            public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
                // The answer carries no items, so the site's own result tells whether it was kept.
                if (result.getErrorcode() == MCBaseService.RESULT_OK) {
                    MCToast.show(XLFeedBackActivity.this, getString(R.string.suggest_success));
                    // finish runs inside the callback, so the screen closes only after the site
                    // has answered OK.
                    finish();
                } else {
                    MCToast.show(XLFeedBackActivity.this, getString(R.string.suggest_fail));
                }
            }
        }, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name is the simple class name, and onPause passes that same name to onPageEnd,
        // so the start and end calls pair up.
        MobclickAgent.onPageStart("" + this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("" + this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }
}
