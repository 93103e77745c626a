/*
 * Shows one list of course scores for a single chosen semester, with pull-to-refresh and a
 * drop-down menu for picking the semester. loadTitleCache gets the semesters from the database or
 * through getTitleBlock. obtainDataFromNetOrDB then fills titleList and typeList in matching order
 * and selects the first semester. It creates getScoreBlock, requests page 1 of that semester's
 * scores and shows any cached rows. The chosen semester id is kept in the shared static
 * Const.ITEMTYPE, which the cache reads, the score callback's fallback and pull-to-refresh all
 * use. Tapping the title opens a popup over a dimmed window, and choosing an entry repeats the
 * request and cache load for that semester.
 */
package cn.com.jalnorio.xlzx.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.com.jalnorio.xlzx.R;
import cn.com.jalnorio.xlzx.model.XLScoreListModel;
import cn.com.jalnorio.xlzx.model.XLScoreTitleModel;
import cn.com.jalnorio.xlzx.service.XLCourseService;
import cn.com.jalnorio.xlzx.ui.view.SuperSwipeRefreshLayout;
import cn.com.jalnorio.xlzx.util.db.DBManager;

import com.jalnorio.view.AnimationWindow;
import com.zaldevo.base.adaper.BaseAdapterHelper;
import com.zaldevo.base.adaper.QuickAdapter;
import com.zaldevo.base.log.MCLog;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.network.MCNetwork;
import com.zaldevo.base.network.MCNetworkDefine;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.utils.Const;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.view.BaseTitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 成绩查询页面
 */
public class XLSearchScoreActivity extends MCBaseActivity {
    private BaseTitleView baseTitleView;
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    private ImageView imageView;
    private TextView textView;
    private ProgressBar progressBar;
    private ListView lv_score;

    private QuickAdapter adapter;
    private MCAnalyzeBackBlock getTitleBlock;
    private MCAnalyzeBackBlock getScoreBlock;

    private DBManager manager = new DBManager();
    /**
     * contentManager is used only to store score rows that came from the network; cached rows are
     * always read back through manager.
     */
    private DBManager contentManager = new DBManager();
    /**
     * Holds semester ids in the same order as the names in titleList, so a position picked in the
     * popup indexes both lists.
     */
    private List<String> typeList = new ArrayList<String>();
    private List<String> titleList = new ArrayList<String>();
    private List<XLScoreTitleModel> modelList = new ArrayList<XLScoreTitleModel>();
    /**
     * Holds the last non-empty score rows from the network, or the rows read from the cache after
     * a failed request.
     */
    private List<XLScoreListModel> list = new ArrayList<XLScoreListModel>();

    private ListView speed_list_view;
    private AnimationWindow menu_window;
    /**
     * Stays true while the semester popup is open, so a second tap on the title does not stack
     * another popup on top.
     */
    boolean isShowSemter = false;
    int mPosition;

    private ImageView iv_check;
    private RelativeLayout rl_empty;
    private ImageView iv_empty;
    private TextView tv_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_score_activity);
        // The order matters here. The adapter must exist before initEvent sets it on the list, and
        // initView must build the refresh header before refresh() changes its views. getTitleBlock
        // must also exist before loadTitleCache can pass it on.
        initAdapter();
        initView();
        initEvent();
        initTitleBlock();
        loadTitleCache();
    }

    /**
     * Method:
     * 加载数据，先判断缓存中是否有数据，若有继续判断网络状况，wifi直接请求，其他网络或无网络时加载缓存；若没有，请求一次。
     **/
    private void loadTitleCache() {
        if (manager.queryScoreTitleModel() != null
                && manager.queryScoreTitleModel().size() > 0) {
            // The cached semesters are kept so the title callback's failure branches can still
            // build the menu when a Wi-Fi re-request fails.
            modelList = manager.queryScoreTitleModel();
            if (MCNetwork.currentNetwork(this) == MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_WIFI) {
                requestTitleData();
            } else {
                obtainDataFromNetOrDB(modelList);
                rl_empty.setVisibility(View.GONE);
                iv_empty.setVisibility(View.GONE);
            }
        } else {
            requestTitleData();
        }
    }

    private void loadContentCache() {
        // Reads the cache under the semester id currently held in Const.ITEMTYPE, so that value
        // has to be set before this runs.
        if (manager.queryScoreListModel(Const.ITEMTYPE) != null
                && manager.queryScoreListModel(Const.ITEMTYPE).size() > 0) {
            // Cached rows are shown at once. On Wi-Fi, page 1 is also fetched again, and
            // getScoreBlock replaces these rows if that request succeeds.
            adapter.clear();
            adapter.addAll(manager.queryScoreListModel(Const.ITEMTYPE));
            if (MCNetwork.currentNetwork(this) == MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_WIFI) {
                XLCourseService.getInstance().getScoreList("discover", "1",
                        Const.ITEMTYPE, getScoreBlock, this);
            }
        } else {
            // When nothing is cached for this semester, page 1 is requested whatever the network
            // state is.
            XLCourseService.getInstance().getScoreList("discover", "1",
                    Const.ITEMTYPE, getScoreBlock, this);
        }
    }

	/**
	 * Method: 为swipeRefreshLayout添加自定义HeaderView
	 * @return 自定义HeaderView
	 */
    private View createHeaderView() {
        // The header starts in its pull state, with the arrow visible and the progress bar hidden.
        // The refresh listener later switches these same fields between states, so this must run
        // before refresh().
        View headerView = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.layout_head, null);
        progressBar = (ProgressBar) headerView.findViewById(R.id.pb_view);
        textView = (TextView) headerView.findViewById(R.id.text_view);
        textView.setText("下拉刷新");
        imageView = (ImageView) headerView.findViewById(R.id.image_view);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.refresh_down);
        progressBar.setVisibility(View.GONE);
        return headerView;
    }

    private void initView() {
        swipeRefreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.swipe);
        swipeRefreshLayout.setHeaderView(createHeaderView());
        swipeRefreshLayout.setTargetScrollWithLayout(true);

        baseTitleView = (BaseTitleView) findViewById(R.id.title_view);
        baseTitleView.setIv_sanjiaoVisible(true);
        lv_score = (ListView) findViewById(R.id.score_list);
        rl_empty = (RelativeLayout) findViewById(R.id.empty_view);
        iv_empty = (ImageView) findViewById(R.id.iv_empty);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        //点击标题选择学期
        baseTitleView.setCenterTvListener(new BaseTitleView.CenterTvClickListener() {
            @Override
            public void onCenterClick() {
                // The popup opens only once at least one semester name is known, which means
                // obtainDataFromNetOrDB has run.
                if (titleList.size() > 0) {
                    choiceSemeter();
                }
            }
        });
    }

    private void initEvent() {
        lv_score.setAdapter(adapter);
        refresh();
    }

    /**
     * 加载数据
     **/
    private void requestTitleData() {
        XLCourseService.getInstance()
                .getScoreTitle(getTitleBlock, this);
    }

    public void requestContentData(String id, String pageNum) {
        // pageNum is passed as a string, and every call in this class asks for page "1".
        XLCourseService.getInstance().getScoreList("discover", pageNum, id,
                getScoreBlock, this);
    }

    private void initContentBlock() {
        getScoreBlock = new MCAnalyzeBackBlock() {
            @Override
            public void OnAnalyzeBackBlock(MCServiceResult result,
                                           List resultList) {
                // On success, the adapter is refilled with the fresh rows and they are stored.
                // list is overwritten only when the response holds at least one row.
                if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
                    adapter.clear();
                    adapter.addAll(resultList);
                    rl_empty.setVisibility(View.GONE);
                    contentManager.insertScoreList(resultList);
                    if (resultList.size() > 0) {
                        list = resultList;
                    }
                } else if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
                    // On network failure, the cached rows for the current Const.ITEMTYPE are
                    // shown. If none are cached, the empty view shows the no-network image and its
                    // text.
                    list = manager.queryScoreListModel(Const.ITEMTYPE);
                    if (list.size() > 0) {
                        adapter.clear();
                        adapter.addAll(list);
                    } else {
                        rl_empty.setVisibility(View.VISIBLE);
                        iv_empty.setImageResource(R.drawable.no_network_icon);
                        tv_empty.setText("网络正在开小差");
                    }
                } else {
                    // Any other result code falls back to the cache in the same way, but shows the
                    // empty-page image and the no-data text.
                    list = manager.queryScoreListModel(Const.ITEMTYPE);
                    if (list.size() > 0) {
                        adapter.clear();
                        adapter.addAll(list);
                    } else {
                        rl_empty.setVisibility(View.VISIBLE);
                        iv_empty.setImageResource(R.drawable.empty_page);
                        tv_empty.setText("暂时没有数据");
                    }
                }
            }
        };
    }

    private void initTitleBlock() {
        getTitleBlock = new MCAnalyzeBackBlock() {
            @Override
            public void OnAnalyzeBackBlock(MCServiceResult result,
                                           List resultList) {
                // Success replaces modelList, stores it in the database and goes on to select the
                // first semester.
                if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
                    modelList = resultList;
                    manager.insertScoreTitle(modelList);
                    obtainDataFromNetOrDB(resultList);
                    rl_empty.setVisibility(View.GONE);
                } else if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
                    // modelList holds cached semesters only when loadTitleCache found some;
                    // otherwise it is still empty, and the empty view is shown.
                    if (modelList.size() > 0) {
                        obtainDataFromNetOrDB(modelList);
                    } else {
                        rl_empty.setVisibility(View.VISIBLE);
                        iv_empty.setImageResource(R.drawable.no_network_icon);
                    }
                } else {
                    if (modelList.size() > 0) {
                        obtainDataFromNetOrDB(modelList);
                    } else {
                        rl_empty.setVisibility(View.VISIBLE);
                        iv_empty.setImageResource(R.drawable.empty_page);
                    }
                }
            }
        };
    }

    /**
     * 创建adapter并指定item布局样式
     */
    private void initAdapter() {
        adapter = new QuickAdapter(this, R.layout.score_list_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, Object objModel) {
                try {
                    XLScoreListModel model = (XLScoreListModel) objModel;
                    TextView tv_name = helper.getView(R.id.tv_name);
                    TextView tv_score = helper.getView(R.id.tv_score);
                    View view = helper.getView(R.id.divider);
                    // The divider under the last row is hidden so that the list does not end with
                    // a trailing line.
                    if (helper.getPosition() == adapter.getCount() - 1) {
                        view.setVisibility(View.GONE);
                    }
                    tv_name.setText(model.courseName);
                    // The score is colored only when it contains 分. For "75分", the stripped "75"
                    // parses to 75.0, which is at least 60, so the text gets score_good; "59.5分"
                    // gets score_bad. Other strings keep the view's current color.
                    if (model.courseScore.contains("分")) {
                        if (Double.parseDouble(model.courseScore.replace("分", "")) >= 60) {
                            tv_score.setTextColor(XLSearchScoreActivity.this.getResources().getColor(R.color.score_good));
                        } else {
                            tv_score.setTextColor(XLSearchScoreActivity.this.getResources().getColor(R.color.score_bad));
                        }
                    }
                    tv_score.setText(model.courseScore);
                } catch (Exception e) {
                    e.printStackTrace();
                    MCLog.e("Error", "获取成绩失败！");
                }
            }
        };
    }

    // 获取数据
    private void obtainDataFromNetOrDB(List modelList) {
        // Names and ids are added together, so titleList and typeList stay in step index by index.
        for (XLScoreTitleModel semester : (List<XLScoreTitleModel>) modelList) {
            titleList.add(semester.semesterName);
            typeList.add(semester.semesterId);
        }
        // 没有学期时无法选取第一个学期
        if (typeList.isEmpty()) {
            return;
        }
        baseTitleView.setTitle(titleList.get(0));
        // getScoreBlock is created only here, after at least one semester id is known.
        // Pull-to-refresh and the popup use it only once typeList or titleList is non-empty, and
        // by then this line has run.
        initContentBlock();
        requestContentData(typeList.get(0), "1");
        // Const.ITEMTYPE must hold the new id before loadContentCache, because that method and the
        // score callback's cache fallback both read the cache under this key.
        Const.ITEMTYPE = typeList.get(0);
        loadContentCache();

    }

    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window: 0.5 dims it while the semester popup is
        // shown, and 1 restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    public void choiceSemeter() {
        if (!isShowSemter) {
            // Each semester name is turned into a row map under the key "TITLE", which is the same
            // key the SimpleAdapter maps onto onlytextview_semter.
            String[] titleStr = new String[titleList.size()];
            for (int i = 0; i < titleList.size(); i++) {
                titleStr[i] = titleList.get(i);
            }
            final List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
            View contentV = View.inflate(this, R.layout.speed_list_menu, null);
            for (int i = 0; i < titleStr.length; i++) {
                Map<String, String> item = new HashMap<String, String>();
                item.put("TITLE", titleStr[i]);
                listData.add(item);
            }

            SimpleAdapter adapter = new SimpleAdapter(this, listData,
                    R.layout.item_semter_textview, new String[]{"TITLE"},
                    new int[]{R.id.onlytextview_semter});
            speed_list_view = (ListView) contentV
                    .findViewById(R.id.list_menu_speed);
            speed_list_view.setAdapter(adapter);
            speed_list_view
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // The rows were built in titleList order, so position indexes typeList
                            // and listData alike. The new id goes through the same request, set
                            // Const.ITEMTYPE and load cache steps as the first semester.
                            setSelect(position);
                            menu_window.dismiss();
                            requestContentData(typeList.get(position), "1");
                            Const.ITEMTYPE = typeList.get(position);
                            loadContentCache();
                            baseTitleView
                                    .setTitle(listData.get(position).get("TITLE"));
                            backgroundAlpha(1);
                        }

                    });
            // The popup is full width and drops down below the title bar. Closing it, whether by a
            // row tap or otherwise, runs onDismiss, which clears isShowSemter and restores the
            // alpha.
            menu_window = new AnimationWindow(contentV, this);
            menu_window.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            menu_window.showAsDropDown(baseTitleView);
            backgroundAlpha((float) 0.5);
            isShowSemter = true;
            menu_window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    isShowSemter = false;
                    backgroundAlpha(1);
                }
            });
        }
    }

    public void setSelect(int position) {
        mPosition = position;
    }

    public void refresh() {
        swipeRefreshLayout
                .setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // With no semester loaded yet, the semesters are asked for first; their
                        // answer then asks for the first one's scores.
                        if (typeList.isEmpty()) {
                            requestTitleData();
                        } else {
                            XLCourseService.getInstance().getScoreList("discover", "1",
                                    Const.ITEMTYPE, getScoreBlock, XLSearchScoreActivity.this);
                        }
                        // The header switches to its refreshing state: the arrow is hidden and the
                        // progress bar is shown.
                        textView.setText("正在刷新");
                        imageView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        // The refresh indicator is stopped after a fixed 2000 ms whether or not
                        // the request has answered, because neither callback touches the refresh
                        // state.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                                progressBar.setVisibility(View.GONE);
                            }
                        }, 2000);
                    }

                    @Override
                    public void onPullEnable(boolean enable) {
                        // When enable is true, the arrow is turned 180 degrees and the text asks
                        // the user to release; when false, it returns to the pull prompt.
                        textView.setText(enable ? "松开刷新" : "下拉刷新");
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setRotation(enable ? 180 : 0);
                    }

                    @Override
                    public void onPullDistance(int distance) {
                    }
                });
    }

}
