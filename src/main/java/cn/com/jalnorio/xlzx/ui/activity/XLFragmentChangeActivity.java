/*
 * Hosts one of three list screens in a single activity, chosen by the "type" string extra of the
 * launching intent: "question" shows the question menu fragment, "note" shows the note menu
 * fragment plus a title-bar button that opens note search, and "download" shows the download
 * fragment with the right title image hidden. Each fragment goes into the question_content
 * container after the title view is set up. Umeng analytics page tracking brackets the visible
 * period in onResume and onPause.
 */
package cn.com.jalnorio.xlzx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.com.jalnorio.xlzx.R;

import com.umeng.analytics.MobclickAgent;
import com.zaldevo.imooc.ui.download.DownloadFragment;
import com.zaldevo.imooc.ui.note.MCAllNoteMenuFragment;
import com.zaldevo.imooc.ui.question.MCAllQuestionMenuFragment;
import com.zaldevo.imooc.ui.search.MCMyNoteSearchActivity;
import com.zaldevo.imooc.ui.view.BaseTitleView;

public class XLFragmentChangeActivity extends FragmentActivity {

    private BaseTitleView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xl_question_activity);
        titleView = (BaseTitleView) findViewById(R.id.question_base_title);
        FragmentManager manager;
        FragmentTransaction transaction;
        // The value is compared case-sensitively; any other value sets no title and adds no
        // fragment.
        String type = getIntent().getStringExtra("type");

        if (type.equals("question")) {
            titleView.setTitle("我的答疑");
            titleView.setRightImgVisible(true);
            manager = getSupportFragmentManager();
            transaction = manager.beginTransaction();
            MCAllQuestionMenuFragment questionFragment = new MCAllQuestionMenuFragment();
            // On recreation the fragment manager restores the fragment added earlier, so adding
            // only when there is no saved state avoids stacking a second copy in the container;
            // the new instance created above is then simply discarded.
            if (savedInstanceState == null) {
                transaction.add(R.id.question_content, questionFragment).commitAllowingStateLoss();
            }
        } else if (type.equals("note")) {
            titleView.setTitle("我的笔记");
            // Only the note screen attaches a click action to the right image; the question screen
            // makes it visible without setting a listener here.
            titleView.setRigImageListener(new BaseTitleView.RightClickListener() {
                @Override
                public void onRightViewClick() {
                    Intent to_my_note_search_intent = new Intent(XLFragmentChangeActivity.this,MCMyNoteSearchActivity.class);
                    startActivity(to_my_note_search_intent);
                }
            });
            titleView.setRightImgVisible(true);
            manager = getSupportFragmentManager();
            transaction = manager.beginTransaction();
            MCAllNoteMenuFragment noteFragment = new MCAllNoteMenuFragment();
            if (savedInstanceState == null) {
                transaction.add(R.id.question_content, noteFragment).commitAllowingStateLoss();
            }
        }else if (type.equals("download")) {
            titleView.setTitle("我的缓存");
            titleView.setRightImgVisible(false);
            manager = getSupportFragmentManager();
            transaction = manager.beginTransaction();
            DownloadFragment downloadFragment = new DownloadFragment();
            if (savedInstanceState == null) {
                transaction.add(R.id.question_content, downloadFragment).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name is the runtime simple class name, so a subclass is tracked under its own
        // name; onPageEnd in onPause builds the same string to close the page.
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
