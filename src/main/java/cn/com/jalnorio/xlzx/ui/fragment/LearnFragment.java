/*
 * Builds the learning screen's tabs, one LearnCourseListFragmentNew page per course title. Titles
 * come either from the DBManager cache or from XLCourseService through titleBlock, and both paths
 * end in obtainDataFromDBOrNet, which rebuilds the type, title and fragment lists, sets a new
 * CourseListFragmentAdapter on the ViewPager and links the TabLayout to it. onCreateView runs
 * initView and initTitleBlock before loadCache, because loadCache may need the pager views and the
 * callback straight away.
 */
package cn.com.jalnorio.xlzx.ui.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.com.jalnorio.xlzx.R;
import cn.com.jalnorio.xlzx.base.XLBaseV4Fragment;
import cn.com.jalnorio.xlzx.model.XLCourseTitleModel;
import cn.com.jalnorio.xlzx.service.XLCourseService;
import cn.com.jalnorio.xlzx.ui.adapter.CourseListFragmentAdapter;
import cn.com.jalnorio.xlzx.util.db.DBManager;

import com.zaldevo.base.network.MCNetwork;
import com.zaldevo.base.network.MCNetworkDefine;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.uikit.toast.MCToast;

import java.util.ArrayList;
import java.util.List;

public class LearnFragment extends XLBaseV4Fragment {

    private List<String> typeList = new ArrayList<>();
    private List<String> titleList = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private ViewPager viewPager ;
    private TabLayout tabLayout;

    private FragmentPagerAdapter fAdapter;
    private MCAnalyzeBackBlock titleBlock;
    private RelativeLayout rl_empty;


    private DBManager manager;
    private List<XLCourseTitleModel> modelList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.study_fragment, container, false);
        initView(view);
        initTitleBlock();
        loadCache();
        return view;
    }

    private void loadCache() {
        // The manager is created here, before any request, because titleBlock writes fetched
        // titles through it.
        manager = new DBManager();
        // With cached titles, Wi-Fi fetches fresh ones and any other network builds tabs from the
        // cache.
        if (manager.queryLearnCourseTitleModel()!=null && manager.queryLearnCourseTitleModel().size()>0){
                modelList = manager.queryLearnCourseTitleModel();
                if (MCNetwork.currentNetwork(getActivity())== MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_WIFI){
                    requestData();
                }else {
                    // Off Wi-Fi the tabs come from the cache alone and no request is made.
                    obtainDataFromDBOrNet(modelList);
                }
        }else {
            requestData();
        }
    }

    private void initView(View view) {
        rl_empty = (RelativeLayout) view.findViewById(R.id.empty_view);
        viewPager = (ViewPager)view.findViewById(R.id.viewpager);
        tabLayout = (TabLayout)view.findViewById(R.id.tablayout);

        // Every branch only breaks and the listener returns false, so touches still reach the
        // pager and swiping works as usual.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initTitleBlock() {

        titleBlock = new MCAnalyzeBackBlock(){

            @Override
            public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
                // Success is decided by the result description being the text "success", not by a
                // result code.
                if (result.getResultDesc().equals("success")) {
                    //本地缓存首页数据
                    rl_empty.setVisibility(View.GONE);
                    // Fresh titles rebuild the tabs and then overwrite the cached titles for the
                    // next start.
                    obtainDataFromDBOrNet(resultList);
                    manager.insertLearnCourseTitle(resultList);
                } else {
                    // On failure the tab strip stays shown above the empty view and a toast asks
                    // the user to retry; tabs already built from the cache are not removed.
                    tabLayout.setVisibility(View.VISIBLE);
                    rl_empty.setVisibility(View.VISIBLE);
                    MCToast.show(getActivity(), "获取头部信息失败，请稍后重试！");
                }
            }
        };

    }

    private void requestData(){
        XLCourseService.getInstance().getCourseTitle(titleBlock,getActivity());
    }

    private void obtainDataFromDBOrNet(List resultList) {
        // The lists are emptied first, so building again, for example in a recreated view, adds
        // no duplicate tabs.
        typeList.clear();
        titleList.clear();
        fragments.clear();
        modelList = resultList;
        // Each entry is cast to XLCourseTitleModel, and typeList and titleList stay aligned by
        // index, so page i gets the type and the title of entry i.
        for (XLCourseTitleModel model: modelList){
            typeList.add(model.getType());
            titleList.add(model.getTitle());
        }

        for (int i = 0; i<typeList.size();i++){
            fragments.add(LearnCourseListFragmentNew.newInstance(typeList.get(i),titleList.get(i)));
        }
        // A new adapter is made on each build, so the pager shows only the fragments of the
        // rebuilt list.
        fAdapter = new CourseListFragmentAdapter(fragments,titleList,getFragmentManager(),getActivity());
        viewPager.setAdapter(fAdapter);
        // Up to two tabs share the width evenly; three or more titles, e.g. three, make the strip
        // scrollable.
        if (titleList.size()<=2){
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        // Linking after the adapter is set makes the tabs follow the pages it now holds.
        tabLayout.setupWithViewPager(viewPager);

    }
}
