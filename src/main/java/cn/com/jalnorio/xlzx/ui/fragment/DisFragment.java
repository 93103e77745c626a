/*
 * Shows the discover list with a pull-to-refresh header and opens a screen for each row according
 * to its linkType and title. Rows are drawn first from a cached response file when it exists, and
 * the network is then queried, or only the network when no file exists. Every result, cached or
 * fetched, goes through one callback block that refills the QuickAdapter. Each row bind re-checks
 * the local notice table to show an unread badge on the notice row. The onCreateView setup runs in
 * a fixed order because later steps use the adapter, views and block created by earlier ones.
 */
package cn.com.jalnorio.xlzx.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.jalnorio.xlzx.R;
import cn.com.jalnorio.xlzx.base.XLBaseV4Fragment;
import cn.com.jalnorio.xlzx.model.XLDiscoverModel;
import cn.com.jalnorio.xlzx.model.XLNoticeModel;
import cn.com.jalnorio.xlzx.service.XLDiscoveryService;
import cn.com.jalnorio.xlzx.ui.activity.XLMainActivity;
import cn.com.jalnorio.xlzx.ui.activity.XLNoticeListActivity;
import cn.com.jalnorio.xlzx.ui.activity.XLSearchScoreActivity;
import com.zaldevo.imooc.logic.utils.OpenOtherUrlActivity;
import cn.com.jalnorio.xlzx.ui.view.SuperSwipeRefreshLayout;
import cn.com.jalnorio.xlzx.util.db.DBManager;

import com.zaldevo.base.adaper.BaseAdapterHelper;
import com.zaldevo.base.adaper.QuickAdapter;
import com.zaldevo.base.asyncimage.MCImageView;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.network.MCNetwork;
import com.zaldevo.base.network.MCNetworkDefine;
import com.zaldevo.base.utils.YouMengUtils;
import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.utils.Const;
import com.zaldevo.imooc.logic.utils.FileUtils;
import com.zaldevo.imooc.logic.utils.StringUtils;
import com.zaldevo.imooc.ui.view.BaseTitleView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DisFragment extends XLBaseV4Fragment implements AdapterView.OnItemClickListener {
    private ProgressBar progressBar;

    /**
     * Path of the cached discover response that initCache reads back and parses as a successful
     * result.
     */
    private static final String FILE_NAME = Contants.IMAGE_PATH+"/discover.txt";
    private TextView textView;

    private BaseTitleView baseTitleView;
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    private ImageView imageView,iv_news;

    private ListView lv_discover;//发现
    private QuickAdapter adapter;
    /**
     * Set by convert() to the adapter's own list, so the position that onItemClick reads always
     * gives the row that is shown.
     */
    private List<XLDiscoverModel> modelList = new ArrayList<>();
    /**
     * Holds the last successful result list. The failure branches use it to show the empty view
     * only when nothing has ever loaded.
     */
    private List<XLDiscoverModel> list = new ArrayList<>();
    private MCAnalyzeBackBlock obtainDiscoverBlock;
    private RelativeLayout re_empty;
    private boolean isHaveNews;
    private DBManager manager;
    /**
     * Raw text of the cached response, set only when the cache file exists.
     */
    public String responseData = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dis_fragment, container, false);
        // initAdapter must run before initView, which hands the adapter to the ListView. initView
        // creates the refresh header views that initEvents' listener uses. initBlock must come
        // before initCache, which passes the block to the parse and fetch calls.
        initAdapter();
        initView(view);
        initEvents();
        initBlock();
        initCache();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding every row reruns convert, which re-queries the notice table, so the unread
        // badge follows reads made on other screens.
        adapter.notifyDataSetChanged();
    }

    private void initCache() {
        try {
            File file = new File(FILE_NAME);
            // With a cache, the saved text is fed to the callback as a success so rows appear at
            // once. The network is then asked again only on wifi. Without a cache, the network is
            // always queried.
            if (file.exists()) {
                 responseData = FileUtils.readSDFile(FILE_NAME);
                MCCommonResult result = new MCCommonResult();
                result.setResultCode ( MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) ;
                XLDiscoveryService.getInstance().analyzeDataWithResult(result, responseData, XLDiscoverModel.class, obtainDiscoverBlock);
                if(MCNetwork.currentNetwork(getActivity()) ==  MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_WIFI)
                {
                    XLDiscoveryService.getInstance().obtainDiscoverInfo(obtainDiscoverBlock, getActivity());
                }
            } else {
                XLDiscoveryService.getInstance().obtainDiscoverInfo(obtainDiscoverBlock, getActivity());
            }
        } catch (IOException e) {
            // A read failure is only printed, so the list stays empty and no fetch is made.
            e.printStackTrace();
        }
    }

    private void initView(View view) {
        // The DBManager must exist before judgeHaveNewSms, which queries it.
        manager = new DBManager();
        judgeHaveNewSms(); //判段是否有新的消息
        iv_news = (ImageView) view.findViewById(R.id.iv_new_sms);
        re_empty = (RelativeLayout) view.findViewById(R.id.empty_view);
        lv_discover = (ListView) view.findViewById(R.id.discover_list);
        baseTitleView = (BaseTitleView) view.findViewById(R.id.titleView);
        swipeRefreshLayout = (SuperSwipeRefreshLayout) view.findViewById(R.id.swipe);
        // createHeaderView also assigns progressBar, textView and imageView, which the refresh
        // listener later uses.
        swipeRefreshLayout.setHeaderView(createHeaderView());
        swipeRefreshLayout.setTargetScrollWithLayout(true);
        lv_discover.setAdapter(adapter);
        lv_discover.setOnItemClickListener(this);
    }

    /**
     * 判段是否有新的提示
     */
    private void judgeHaveNewSms() {
        // isHaveNews ends true if any notice has readStatus "0", because the loop stops at the
        // first one. If the query returns null or an empty list, the flag keeps its previous
        // value.
        if (manager.queryNoticeList() != null && manager.queryNoticeList().size() > 0) {
            for (XLNoticeModel model : manager.queryNoticeList()) {
                if (model.readStatus.equals("0")) {
                    isHaveNews = true;
                    break;
                } else {
                    isHaveNews = false;
                }
            }
        }
    }

    public void refresh() {
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {

            @Override
            public void onRefresh() {
                // The fetch result reaches the list through obtainDiscoverBlock. The header is
                // reset after a fixed 2000 ms, whether or not that result has arrived.
                XLDiscoveryService.getInstance().obtainDiscoverInfo(obtainDiscoverBlock, getActivity());
                textView.setText("正在刷新");
                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                    }
                }, 2000);
            }

            @Override
            public void onPullDistance(int distance) {
                // do nothing
            }

            @Override
            public void onPullEnable(boolean enable) {
                // When enable is true, releasing would refresh: the text changes and the arrow
                // turns 180 degrees. Otherwise the arrow points back down.
                textView.setText(enable ? "松开刷新" : "下拉刷新");
                imageView.setVisibility(View.VISIBLE);
                imageView.setRotation(enable ? 180 : 0);
            }

        });
    }

    private void initEvents() {
        // refresh() relies on the header views created in initView, so initView must run first.
        baseTitleView.setLeftImgVisible(false);
        baseTitleView.setTitle("发现");

        refresh();
    }


    private void initAdapter() {
        adapter = new QuickAdapter<XLDiscoverModel>(getActivity(), R.layout.discover_list_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, XLDiscoverModel item) {
                MCImageView ivLeftIcon = helper.getView(R.id.iv_left_icon);
                TextView title = helper.getView(R.id.dis_title);
                ImageView iv_news = helper.getView(R.id.iv_new_sms);
                // The notice table is queried again for every bound row, so the badge reflects the
                // table's state at bind time.
                judgeHaveNewSms();

                if (XLMainActivity.mainActivity != null) {
                    // Runs on each row bind only when the static main activity reference is set,
                    // which avoids a NullPointerException before it exists.
                    XLMainActivity.mainActivity.changeDiscoverPic();
                }


                // The title is matched with contains, so any title holding "通知公告" can show the
                // badge.
                if (isHaveNews && item.getTitle().contains("通知公告")) {
                    iv_news.setVisibility(View.VISIBLE);
                } else {
                    iv_news.setVisibility(View.GONE);
                }

                // A non-URL icon value is treated as a site-relative path and prefixed. A full URL
                // instead gets the default notice image.
                if (!StringUtils.isNetUrl(item.getIconUrl())) {
                    ivLeftIcon.setImageUrl(Const.SITE_LOCAL_URL + item.getIconUrl());
                } else {
                    ivLeftIcon.setDefaultImageResId(R.drawable.notice_img);
                }
                title.setText(item.getTitle());
                modelList = getAdapterList();
            }
        };
    }

    private void initBlock() {
        if (null == obtainDiscoverBlock) {
            obtainDiscoverBlock = new MCAnalyzeBackBlock() {
                @Override
                public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
                    // On success, the adapter is cleared before adding so rows from the cache are
                    // replaced, not duplicated.
                    if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
                        re_empty.setVisibility(View.GONE);
                        adapter.clear();
                        adapter.addAll(resultList);
                        list = resultList;

                    } else if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
                        // Network failure and any other failure are handled alike: the list keeps
                        // its old rows, and the empty view appears only if no success has ever
                        // been stored in list.
                        if (list.size() <= 0) {
                            re_empty.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (list.size() <= 0) {
                            re_empty.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The event is recorded before any screen is started, even for rows that match no branch
        // below.
        youmengEvent(position);
        // Checks run in order. An "I" row opens the notice list only for "通知公告" and the score
        // screen only for "成绩查询". "H" and "L" rows open their web URL, with the type passed along.
        // Any other combination does nothing.
        if (modelList.get(position).linkType.equals("I") && modelList.get(position).getTitle().equals("通知公告")) {
            Intent intent = new Intent(getActivity(), XLNoticeListActivity.class);
            intent.putExtra("title", modelList.get(position).getTitle());
            startActivity(intent);
        } else if (modelList.get(position).linkType.equals("H")) {
            Intent intent = new Intent(getActivity(), OpenOtherUrlActivity.class);
            intent.putExtra("type", modelList.get(position).linkType);
            intent.putExtra("link", modelList.get(position).getWebViewUrl());
            startActivity(intent);
        } else if(modelList.get(position).linkType.equals("I") && modelList.get(position).getTitle().equals("成绩查询")){
            Intent mintent = new Intent(getActivity(), XLSearchScoreActivity.class);
            mintent.putExtra("title", modelList.get(position).getTitle());
            startActivity(mintent);
        } else if (modelList.get(position).linkType.equals("L")) {
            Intent intent = new Intent(getActivity(), OpenOtherUrlActivity.class);
            intent.putExtra("type", modelList.get(position).linkType);
            intent.putExtra("link", modelList.get(position).getWebViewUrl());
            startActivity(intent);
        }
    }

    /**
     * The header starts in its idle state: a "下拉刷新" label, the down arrow shown, and the progress
     * bar hidden. It is inflated with the swipe layout's context and no parent.
     */
    private View createHeaderView() {
        View headerView =  LayoutInflater.from(swipeRefreshLayout.getContext())
                .inflate(R.layout.layout_head, null);
        progressBar = (ProgressBar) headerView.findViewById(R.id.pb_view);
        textView = (TextView) headerView.findViewById(R.id.text_view);
        textView.setText("下拉刷新");
        imageView = (ImageView) headerView.findViewById(R.id.image_view);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.refresh_down);
        progressBar.setVisibility(View.GONE);
        return headerView;
    }

    /**
     * Maps six fixed titles to event ids. A title such as "成绩查询" matches none and records nothing.
     */
    private void youmengEvent(int position){
        String title = modelList.get(position).getTitle();
        if (title.equals("通知公告")) {
            YouMengUtils.onEvent(getActivity(), "notice");
        } else if (title.equals("教学计划")) {
            YouMengUtils.onEvent(getActivity(), "teach_plan");
        } else if (title.equals("选课查询")) {
            YouMengUtils.onEvent(getActivity(), "query_lesson");
        } else if (title.equals("学费查询")) {
            YouMengUtils.onEvent(getActivity(), "query_tuition");
        } else if (title.equals("好友动态")) {
            YouMengUtils.onEvent(getActivity(), "friend_trends");
        } else if (title.equals("联系客服")) {
            YouMengUtils.onEvent(getActivity(), "call_us");
        }
    }
}
