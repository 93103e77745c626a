/*
 * Shows a static layout for the no-network case with no logic beyond inflating it, and reports
 * page start and end plus resume and pause to Umeng analytics under its simple class name.
 */
package cn.com.jalnorio.xlzx.ui.activity;

import android.os.Bundle;

import cn.com.jalnorio.xlzx.R;

import com.umeng.analytics.MobclickAgent;
import com.zaldevo.imooc.ui.base.MCBaseActivity;

public class XLH5NoNetActivity extends MCBaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h5_no_net_activity);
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
}
