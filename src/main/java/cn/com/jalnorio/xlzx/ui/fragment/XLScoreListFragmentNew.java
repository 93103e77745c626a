/*
 * Shows one type's course scores in a list that can be pulled down to reload page 1 and pushed up
 * to append later pages. onCreateView wires the adapter, views, swipe listeners and result
 * callback in that order. It then shows cached rows from the local database and asks the course
 * service for page 1 when there is no cache or the device is on Wi-Fi. Every request, whether from
 * the cache path, a pull or a push, hands its result to one callback. That callback uses isPullUp
 * and mCurrentPage, set by the swipe handlers, to replace rows, append them, or fall back to the
 * cache and an empty view.
 */
package cn.com.jalnorio.xlzx.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.jalnorio.xlzx.R;
import cn.com.jalnorio.xlzx.model.XLScoreListModel;
import cn.com.jalnorio.xlzx.service.XLCourseService;
import cn.com.jalnorio.xlzx.ui.view.SuperSwipeRefreshLayout;
import cn.com.jalnorio.xlzx.util.db.DBManager;

import com.umeng.analytics.MobclickAgent;
import com.zaldevo.base.adaper.BaseAdapterHelper;
import com.zaldevo.base.adaper.QuickAdapter;
import com.zaldevo.base.log.MCLog;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.network.MCNetwork;
import com.zaldevo.base.network.MCNetworkDefine;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;

import java.util.ArrayList;
import java.util.List;

public class XLScoreListFragmentNew extends Fragment implements
        SuperSwipeRefreshLayout.OnPushLoadMoreListener,
        SuperSwipeRefreshLayout.OnPullRefreshListener {
    /**
     * Bundle key under which newInstance stores the score type and onCreate reads it back.
     */
    private static final String TYPE ="type";
    /**
     * Score type passed to every request and cache query; stays null when the fragment has no
     * arguments.
     */
    private String type;
    /**
     * Next page a push will request. It starts at 2 because page 1 comes from the initial load or
     * a pull, and a pull resets it to 2.
     */
    private int mCurrentPage =2 ;
    /** Whether the last request was a push for the next page. */
    private boolean isPullUp;
    /**
     * Holds the rows from the last non-empty successful result, or from the cache after a failed
     * request.
     */
    private List<XLScoreListModel> list=new ArrayList<XLScoreListModel>();
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar_head;
    private TextView textView_head;
    private ProgressBar progressBar_foot;
    private TextView textView_foot;
    private ImageView imageView_head;
    private ImageView imageView_foot;
    private ListView lv_scoreList;
    private QuickAdapter adapter;
    private RelativeLayout empty_layout;
    private ImageView iv_empty;
    private TextView tv_empty;
    private DBManager manager;

    /**
     * Android recreates fragments through a public no-argument constructor, so the type must
     * travel in the arguments set by newInstance.
     */
    public XLScoreListFragmentNew() {
    }
    public static XLScoreListFragmentNew newInstance(String type) {
        XLScoreListFragmentNew fragment = new XLScoreListFragmentNew();
        Bundle args = new Bundle();
        args.putString(TYPE,type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString(TYPE);
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The setup order matters: the adapter must exist before initView attaches it, initView
        // finds the swipe layout and creates the DBManager that initEvent and loadCache use, and
        // initBlock must assign the callback before loadCache passes it to the service.
        View view =  inflater.inflate(R.layout.xlscore_list_fragment, container, false);
        initAdapter();
        initView(view);
        initEvent();
        initBlock();
        loadCache();
        return view;
    }

    // Shows cached scores first; with a cache, the network refresh only happens on Wi-Fi.
    private void loadCache() {
        // The cache is queried up to three times here. Because isPullUp is still false at this
        // point, a Wi-Fi reply for page 1 replaces these cached rows rather than appending to
        // them.
        if(manager.queryScoreListModel(type)!=null&&manager.queryScoreListModel(type).size()>0){
            adapter.clear();
            adapter.addAll(manager.queryScoreListModel(type));
            if (MCNetwork.currentNetwork(getActivity()) == MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_WIFI) {
                XLCourseService.getInstance().getScoreList("discover", "1", type, getScoreListBlock, getActivity());
            }
        }else {
            XLCourseService.getInstance().getScoreList("discover", "1", type, getScoreListBlock, getActivity());
        }
    }

    private void initEvent() {
        swipeRefreshLayout.setOnPullRefreshListener(this);
        swipeRefreshLayout.setOnPushLoadMoreListener(this);
    }
    private void requestData() {
        // Sends mCurrentPage as text; onLoadMore increments it only after this call returns.
        XLCourseService.getInstance().getScoreList("discover", mCurrentPage +"", type, getScoreListBlock, getActivity());
    }
    private void initBlock() {
        getScoreListBlock = new MCAnalyzeBackBlock<XLScoreListModel>() {
            @Override
            public void OnAnalyzeBackBlock(MCServiceResult result, List<XLScoreListModel> resultList) {
                // A pushed page that doesn't come gives its page number back, so the next push
                // asks for that page again.
                if (isPullUp && result.getResultCode() != MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
                    // Example: with mCurrentPage at 2, a push requests page 2 and moves it to 3; a
                    // failed reply brings it back to 2.
                    mCurrentPage--;
                }
                if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
                    // Page 1 replaces the shown rows, while a pushed page appends to them. The rows
                    // are also written to the cache and the empty view is hidden.
                    if (!isPullUp) {
                        adapter.clear();
                    }
                    adapter.addAll(resultList);
                    empty_layout.setVisibility(View.GONE);
                    manager.insertScoreList(resultList);
                    // An empty successful page 1 leaves the adapter cleared with the empty view
                    // hidden, and list keeps its earlier rows.
                    if(resultList.size()>0){
                        list = resultList;
                    }

                } else if(result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE){
                    list = manager.queryScoreListModel(type);
                    if(list.size()>0){
                        adapter.clear();
                        adapter.addAll(list);
                    }else{
                        empty_layout.setVisibility(View.VISIBLE);
                        iv_empty.setImageResource(R.drawable.no_network_icon);
                        tv_empty.setText("网络正在开小差");
                    }
                }else{
                    // Any other failure code takes the same cache fallback, but its empty view
                    // shows the empty-page image and a no-data message.
                    list = manager.queryScoreListModel(type);
                    if(list.size()>0){
                        adapter.clear();
                        adapter.addAll(list);
                    }else {
                        empty_layout.setVisibility(View.VISIBLE);
                        iv_empty.setImageResource(R.drawable.empty_page);
                        tv_empty.setText("暂时没有数据");
                    }
                }

            }
        };
    }

    private void initView(View view) {
        manager = new DBManager();
        lv_scoreList = (ListView) view. findViewById(R.id.score_list);
        swipeRefreshLayout = (SuperSwipeRefreshLayout) view. findViewById(R.id.swipe);
        empty_layout = (RelativeLayout) view.findViewById(R.id.empty_view);
        iv_empty = (ImageView) view.findViewById(R.id.iv_empty);
        tv_empty = (TextView) view.findViewById(R.id.tv_empty);
        // The header and footer builders read swipeRefreshLayout's context, so they must run after
        // it is found above.
        swipeRefreshLayout.setHeaderView(createHeaderView());
        swipeRefreshLayout.setFooterView(createFootView());
        swipeRefreshLayout.setTargetScrollWithLayout(true);
        lv_scoreList.setAdapter(adapter);
    }

    private void initAdapter() {
        adapter = new QuickAdapter(getActivity(), R.layout.score_list_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, Object objModel) {
                try {
                    XLScoreListModel model = (XLScoreListModel) objModel;
                    TextView tv_name = helper.getView(R.id.tv_name);
                    TextView tv_score = helper.getView(R.id.tv_score);
                    View view =helper.getView(R.id.divider);

                    // The divider is hidden only under the final row, so the list ends without a
                    // trailing line.
                    if (helper.getPosition()==adapter.getCount()-1){
                        view.setVisibility(View.GONE);
                    } else {
                        view.setVisibility(View.VISIBLE);
                    }
                    tv_name.setText(model.courseName);
                    // Scores with the 分 suffix are colored by number: "75分" parses to 75.0, which
                    // is at least 60 and gets score_good, while "59.5分" gets score_bad. Scores
                    // without the suffix are shown with no color change.
                    if (model.courseScore.contains("分")) {
                        if (Double.parseDouble(model.courseScore.replace("分", "")) >= 60) {
                            tv_score.setTextColor(getResources().getColor(R.color.score_good));
                        } else {
                            tv_score.setTextColor(getResources().getColor(R.color.score_bad));
                        }
                    }
                    tv_score.setText(model.courseScore);
                } catch (Exception e) {
                    MCLog.e("Error", "获取成绩失败！");
                }
            }
        };
    }

    private View createHeaderView() {
        // Inflated with no parent; the arrow starts visible and the progress bar hidden until a
        // refresh begins.
        View headerView = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.layout_head, null);
        progressBar_head = (ProgressBar) headerView.findViewById(R.id.pb_view);
        textView_head = (TextView) headerView.findViewById(R.id.text_view);
        textView_head.setText("下拉刷新");
        imageView_head = (ImageView) headerView.findViewById(R.id.image_view);
        imageView_head.setVisibility(View.VISIBLE);
        imageView_head.setImageResource(R.drawable.refresh_down);
        progressBar_head.setVisibility(View.GONE);
        return headerView;
    }

    private View createFootView() {
        // Mirrors the header: arrow shown, spinner hidden, text prompting a push.
        View footView = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.layout_foot, null);
        progressBar_foot = (ProgressBar) footView.findViewById(R.id.pb_view_foot);
        textView_foot = (TextView) footView.findViewById(R.id.text_view);
        textView_foot.setText("上拉加载");
        imageView_foot = (ImageView) footView.findViewById(R.id.image_view);
        imageView_foot.setVisibility(View.VISIBLE);
        imageView_foot.setImageResource(R.drawable.refresh_up);
        progressBar_foot.setVisibility(View.GONE);
        return footView;
    }

    @Override
    public void onRefresh() {
        // The refresh indicator is dismissed by a fixed 2-second timer, not by the reply arriving.
        XLCourseService.getInstance().getScoreList("discover", "1", type, getScoreListBlock, getActivity());
        textView_head.setText("正在刷新");
        imageView_head.setVisibility(View.GONE);
        progressBar_head.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                swipeRefreshLayout.setRefreshing(false);
                progressBar_head.setVisibility(View.GONE);
            }
        }, 2000);
        // Resetting to page 2 and clearing isPullUp makes the page 1 reply replace the rows and
        // the next push ask for page 2.
        mCurrentPage =2;
        isPullUp = false;
    }

    /**
     * Pull distance is not used; the header changes only through onPullEnable and onRefresh.
     */
    @Override
    public void onPullDistance(int distance) {

    }

    @Override
    public void onPullEnable(boolean enable) {
        // enable is true once releasing would refresh; the arrow then flips 180 degrees and the
        // text changes to the release prompt.
        textView_head.setText(enable ? "松开刷新" : "下拉刷新");
        imageView_head.setVisibility(View.VISIBLE);
        imageView_head.setRotation(enable ? 180 : 0);
    }

    @Override
    public void onLoadMore() {
        requestData();
        textView_foot.setText("正在加载");
        imageView_foot.setVisibility(View.GONE);
        progressBar_foot.setVisibility(View.VISIBLE);
        // As in onRefresh, the footer spinner is hidden after 2 seconds whatever the reply.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                progressBar_foot.setVisibility(View.GONE);
            }
        }, 2000);
        // The request above already used the old page number; isPullUp makes the callback append
        // rows, or give the page back on failure.
        mCurrentPage++;
        isPullUp = true;
    }

    @Override
    public void onPushDistance(int distance) {

    }

    @Override
    public void onPushEnable(boolean enable) {
        // Same flip and text switch as onPullEnable, for the footer.
        textView_foot.setText(enable ? "松开加载" : "上拉加载");
        imageView_foot.setVisibility(View.VISIBLE);
        imageView_foot.setRotation(enable ? 180 : 0);
    }
    /**
     * Assigned in initBlock; every request in this class passes this same callback.
     */
    private MCAnalyzeBackBlock getScoreListBlock;
    @Override
    public void onResume() {
        super.onResume();
        // The page start here and the end in onPause use the same class-name label so the
        // analytics library can pair them.
        MobclickAgent.onPageStart("" + this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("" + this.getClass().getSimpleName());
    }
}
