package cn.com.jalnorio.xlzx.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * The score screen's semester pages: the same paging as the course list's.
 */
public class ScoreListFragmentAdapter extends CourseListFragmentAdapter {

    /**
     * Adds nothing of its own; fragments and titles follow the same index rules as
     * CourseListFragmentAdapter.
     */
    public ScoreListFragmentAdapter(List<Fragment> fragments, List<String> titles, FragmentManager fm,
            Context context) {
        super(fragments, titles, fm, context);
    }
}
