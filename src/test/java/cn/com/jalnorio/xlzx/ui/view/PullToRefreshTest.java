/*
 * Builds each pull-to-refresh widget in a bare activity, lays it out at 480 by 800 and feeds it
 * drags through AppRun.pull, recording each listener callback in calls so the order of events can
 * be compared with a fixed list. The SuperSwipeRefreshLayout test also checks that a started
 * refresh blocks further drags until setRefreshing(false). The XListView test also checks the
 * header height around stopRefresh and that a short drag loads nothing.
 */
package cn.com.jalnorio.xlzx.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.jalnorio.xlzx.AppRun;
import cn.com.jalnorio.xlzx.ui.view.ThirdViews.XListView.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A pull down on a list at its top refreshes, a pull up at its end loads more, as the screens use them. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

    private Activity activity;
    /**
     * Each test gets a fresh list. The enable callbacks add their entry only once, since they may
     * fire on many moves of one drag, which keeps the list comparable with a fixed expected list.
     */
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private ArrayAdapter<String> rows() {
        return new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c"));
    }

    /**
     * Forces a measure and layout pass with exact 480 by 800 specs, so the list and its children
     * have real sizes before drags are fed in.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @Test
    public void superSwipeRefreshLayoutRefreshesOnPullAndLoadsMoreOnPush() {
        SuperSwipeRefreshLayout swipe = new SuperSwipeRefreshLayout(activity);
        ListView list = new ListView(activity);
        list.setAdapter(rows());
        swipe.addView(list);
        swipe.setHeaderView(new View(activity));
        swipe.setFooterView(new View(activity));
        swipe.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            public void onRefresh() { calls.add("refresh"); }
            public void onPullDistance(int distance) { }
            public void onPullEnable(boolean enable) { if (enable && !calls.contains("pull enable")) calls.add("pull enable"); }
        });
        swipe.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            public void onLoadMore() { calls.add("load more"); }
            public void onPushDistance(int distance) { }
            public void onPushEnable(boolean enable) { if (enable && !calls.contains("push enable")) calls.add("push enable"); }
        });
        activity.setContentView(swipe);
        layout(swipe);

        // A drag with rising values from 100 to 500 is the pull down; it reports pull enable once
        // and then refresh.
        AppRun.pull(swipe, 100, 120, 140, 300, 500, 500);
        assertEquals(Arrays.asList("pull enable", "refresh"), calls);

        // Until setRefreshing(false) the layout is busy and takes no other pull.
        AppRun.pull(swipe, 500, 480, 300, 100, 100);
        // Still two entries: the push during the refresh was ignored.
        assertEquals(2, calls.size());
        swipe.setRefreshing(false);
        // The same push, after setRefreshing(false), now gives push enable and then load more.
        AppRun.pull(swipe, 500, 480, 300, 100, 100);
        assertEquals(Arrays.asList("pull enable", "refresh", "push enable", "load more"), calls);
    }

    @Test
    public void xListViewRefreshesOnPullAndLoadsMoreOnPullUp() {
        XListView list = new XListView(activity);
        list.setPullLoadEnable(true);
        list.setAdapter(rows());
        list.setXListViewListener(new XListView.IXListViewListener() {
            public void onRefresh() { calls.add("refresh"); }
            public void onLoadMore() { calls.add("load more"); }
        });
        activity.setContentView(list);
        layout(list);
        // The header takes room only while pulled or refreshing.
        assertEquals(0, list.getChildAt(0).getHeight());

        AppRun.pull(list, 100, 150, 300, 500, 500);
        assertEquals(Arrays.asList("refresh"), calls);
        assertTrue(list.getChildAt(0).getHeight() > 0);
        // stopRefresh alone does not change the measured height; the fresh layout pass is what
        // brings the header back to 0.
        list.stopRefresh();
        layout(list);
        assertEquals(0, list.getChildAt(0).getHeight());

        AppRun.pull(list, 500, 450, 300, 100, 100);
        assertEquals(Arrays.asList("refresh", "load more"), calls);

        // A short pull lets go without loading.
        list.stopLoadMore();
        AppRun.pull(list, 300, 290, 290);
        assertEquals(2, calls.size());
    }
}
