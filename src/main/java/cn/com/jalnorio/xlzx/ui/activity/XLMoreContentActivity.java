package cn.com.jalnorio.xlzx.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cn.com.jalnorio.xlzx.R;

import com.umeng.analytics.MobclickAgent;

public class XLMoreContentActivity extends Activity {
    private TextView tv_head_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xlmore_content);
        tv_head_title = (TextView) findViewById(R.id.tv_head_title);
       // If the "title" extra is missing, this is null and the title shows empty.
        tv_head_title.setText(getIntent().getStringExtra("title"));
    }
    @Override
    public void onResume() {
        super.onResume();
        /**
         * 表明以Activity为单位进行CurrentPage页面的Session分割，
         * 页面名取自 getClass().getSimpleName()
         */
        MobclickAgent.onPageStart("" + this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        /**
         * 表明以Activity为单位进行CurrentPage页面的Session分割，
         * 页面名取自 getClass().getSimpleName()
         */
        MobclickAgent.onPageEnd("" + this.getClass().getSimpleName());
        MobclickAgent.onPause(this);

    }
}
