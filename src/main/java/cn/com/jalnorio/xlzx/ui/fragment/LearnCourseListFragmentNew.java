/*
 * Shows one course category in a pull-to-refresh XListView, filling it from a local database cache
 * and from XLCourseService. onCreateView sets up the adapter, views, listeners and callback in
 * that order and then calls loadCache, which shows cached rows and asks for page 1. The first
 * load, refresh and load-more all end in getCourseListBlock, which reads isPullUp to either
 * replace or append rows, writes fresh pages to DBManager, and falls back to the cache or an empty
 * view on failure. Tapping a row opens the course detail list.
 */
package cn.com.jalnorio.xlzx.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.jalnorio.xlzx.R;
import cn.com.jalnorio.xlzx.model.XLCourseListModel;
import cn.com.jalnorio.xlzx.service.XLCourseService;
import cn.com.jalnorio.xlzx.ui.activity.XLCourseDetailToListActivity;
import cn.com.jalnorio.xlzx.ui.view.ThirdViews.XListView.XListView;
import cn.com.jalnorio.xlzx.util.db.DBManager;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.zaldevo.base.adaper.BaseAdapterHelper;
import com.zaldevo.base.adaper.QuickAdapter;
import com.zaldevo.base.asyncimage.MCImageView;
import com.zaldevo.base.log.MCLog;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.network.MCNetwork;
import com.zaldevo.base.network.MCNetworkDefine;
import com.zaldevo.base.utils.YouMengUtils;
import com.zaldevo.imooc.logic.model.MCCourseModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.uikit.toast.MCToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LearnCourseListFragmentNew extends Fragment implements XListView.IXListViewListener,AdapterView.OnItemClickListener{

    private QuickAdapter adapter;
    private String type;
    private static final String TYPE = "type";
    private static final String TITLE = "title";
    private XListView lv_course;
    private RelativeLayout empty_layout;
    private ImageView iv_empty;
    private TextView tv_empty;

    private MCAnalyzeBackBlock getCourseListBlock;
    /**
     * Next page for load-more; page 1 comes from loadCache and onRefresh, so counting starts at 2.
     */
    private int mCurrentPage = 2;
    /**
     * Set by onLoadMore and cleared by onRefresh; the callback appends rows when it is true and
     * replaces them when it is false.
     */
    private boolean isPullUp;
    private String title;
    private DBManager manager;
    /**
     * Holds the last non-empty page received, or the rows read from the cache after a failure.
     */
    private List<XLCourseListModel> list = new ArrayList<>();


    public static LearnCourseListFragmentNew newInstance(String type, String title) {
        LearnCourseListFragmentNew fragment = new LearnCourseListFragmentNew();
        Bundle args = new Bundle();
        args.putString(TYPE, type);
        args.putString(TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            type = getArguments().getString(TYPE);
            title = getArguments().getString(TITLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xlcourse_list_fragment,container,false);
        // The order matters: initView calls initEvent, which sets the adapter on the list, so the
        // adapter must exist first, and loadCache needs both the manager from initView and the
        // callback from initBlock.
        initAdapter();
        initView(view);
        initEvent();
        initBlock();
        loadCache();
        return view;
    }

    private void loadCache() {
        // A non-empty cache is shown at once; on Wi-Fi page 1 is also fetched to replace it, while
        // on other networks the cached rows stay until the user refreshes.
        if (manager.queryCourseListModel(type)!= null&& manager.queryCourseListModel(type).size()>0){
            adapter.clear();
            adapter.addAll(manager.queryCourseListModel(type));
            if (MCNetwork.currentNetwork(getActivity()) == MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_WIFI){
                XLCourseService.getInstance().getCourseList(type, 1, getCourseListBlock, getActivity());
            }
        }else {
            // With no cached rows, page 1 is requested whatever the network.
            XLCourseService.getInstance().getCourseList(type, 1, getCourseListBlock, getActivity());
        }
    }

    private void initView(View view) {
        manager =  new DBManager();
        lv_course =(XListView) view.findViewById(R.id.course_list);
        empty_layout = (RelativeLayout) view.findViewById(R.id.empty_view);
        iv_empty = (ImageView) view.findViewById(R.id.iv_empty);
        tv_empty = (TextView) view.findViewById(R.id.tv_empty);
        initEvent();
    }

    private void initEvent() {
        // Enabling load-more lets the list call onLoadMore when it is scrolled to its end.
        lv_course.setPullLoadEnable(true);
        lv_course.setAdapter(adapter);
        lv_course.setXListViewListener(this);
        lv_course.setOnItemClickListener(this);
    }



    private void initBlock() {
        getCourseListBlock = new MCAnalyzeBackBlock(){
            @Override
            public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
                // Both indicators are stopped first, since this one callback answers refresh and
                // load-more alike.
                lv_course.stopRefresh();
                lv_course.stopLoadMore();
                // A load-more that brings no page gives its page number back, so the next one asks
                // for that page again.
                if (isPullUp && result.getResultCode() != MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
                    mCurrentPage--;
                }
                if(result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
                    // A refresh result replaces the rows; a load-more result is added after them.
                    if(!isPullUp) {
                        adapter.clear();
                    }
                    adapter.addAll(resultList);
                    adapter.notifyDataSetChanged();
                    empty_layout.setVisibility(View.GONE);
                    // Each received page is written to the database so that loadCache and the
                    // failure branches can show it later.
                    manager.insertCourseList(resultList);
                    // An empty page leaves list as it was.
                    if (resultList.size()>0){
                        list = resultList;
                    }
                } else if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE){
                    list = manager.queryCourseListModel(type);
                    if (list.size()>0){
                        adapter.clear();
                        adapter.addAll(list);
                    }else {
                        empty_layout.setVisibility(View.VISIBLE);
                        iv_empty.setImageResource(R.drawable.no_network_icon);
                        tv_empty.setText("网络正在开小差");
                    }
                }else {
                    // Any other failure during load-more is taken as reaching the end; the cache
                    // or the empty page is then shown as on a network failure.
                    if(isPullUp) {
                        MCToast.toastSuccess("已经到底啦");
                    }
                    list = manager.queryCourseListModel(type);
                    if (list.size()>0){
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

    public void initAdapter() {
        adapter = new QuickAdapter(getActivity(), R.layout.study_list_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, Object objModel) {
                try {
                    final XLCourseListModel model = (XLCourseListModel) objModel;
                    MCImageView iv_course = helper.getView(R.id.course_img);
                    TextView tv_name = helper.getView(R.id.study_course_name);
                    TextView tv_xuefen = helper.getView(R.id.study_credit);
                    ImageView iv_line = helper.getView(R.id.iv_line);

                    // The last row drops its divider; a reused view gets it back.
                    if(helper.getPosition() == adapter.getCount() - 1) {
                        iv_line.setVisibility(View.GONE);
                    } else {
                        iv_line.setVisibility(View.VISIBLE);
                    }
                    // Glide loads the photo into the row image and shows course_default_bg if the
                    // load fails.
                    Glide.with(getActivity()).load(model.getPhoto()).error(R.drawable.course_default_bg).into(iv_course);
                    tv_name.setText(model.getCourseName());
                    tv_xuefen.setText(model.getCredit());
                } catch (Exception e) {
                    MCLog.e("Error", "添加课程失败");
                }
            }
        };
    }

    /**
     * Asks for mCurrentPage as it stands when called; onLoadMore raises the counter only
     * afterwards.
     */
    private void requestData(){
        XLCourseService.getInstance().getCourseList(type,mCurrentPage,getCourseListBlock,getActivity());
    }
    @Override
    public void onRefresh() {
        // Page 1 is requested and the counter reset to 2, so the next load-more continues from
        // page 2.
        XLCourseService.getInstance().getCourseList(type,1,getCourseListBlock,getActivity());
        isPullUp = false;
        mCurrentPage = 2;
    }

    @Override
    public void onLoadMore() {
        // The request uses the current page before the increment, so the first load-more fetches
        // page 2 and then moves the counter to 3 (back to 2 if the page doesn't come).
        requestData();
        isPullUp = true;
        mCurrentPage++;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reading the item through the parent's adapter keeps the position matched to what the
        // list displays, including any header rows it adds.
        final XLCourseListModel listModel = (XLCourseListModel) parent.getAdapter().getItem(position);
        MCCourseModel model = new MCCourseModel();
        model.setId(listModel.getCourseId());
        model.setImageUrl(listModel.getPhoto());
        model.setName(listModel.getCourseName());
        // The id, photo, name and credit go into the course model sent under the key "course".
        model.setCredit(listModel.getCredit());
        HashMap<String,String> map = new HashMap<String, String>();
        // The course id is recorded with the learn_course analytics event before the detail screen
        // opens.
        map.put("course_id", listModel.getCourseId());
        YouMengUtils.onEvent(getActivity(),"learn_course",map);
        Intent intent = new Intent(getActivity(), XLCourseDetailToListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("course",model);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    // 友盟页面统计
    @Override
    public void onResume() {
        super.onResume();
        // Start and end use the same class name, so the analytics can pair the resume and the
        // pause of this page.
        MobclickAgent.onPageStart("" +getClass().getSimpleName());
    }

    // 友盟页面统计
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("" +getClass().getSimpleName());
    }
}
