/*
 * Shows a student's scores split by semester, with one swipeable page and tab per semester. The
 * semester list comes from the database cache or from XLCourseService. Each semester's id becomes
 * an XLScoreListFragmentNew page, and its name becomes the page's tab title. onCreate must look up
 * the views and build titleBlock before loadCache runs, because both the cache path and the
 * service callback use them. A successful response replaces the list and writes it back to the
 * database. A failed one falls back to whatever list is already held, or shows the empty view with
 * a no-network or empty-page image.
 */
package cn.com.jalnorio.xlzx.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.jalnorio.xlzx.R;
import cn.com.jalnorio.xlzx.model.XLScoreTitleModel;
import cn.com.jalnorio.xlzx.service.XLCourseService;
import cn.com.jalnorio.xlzx.ui.adapter.ScoreListFragmentAdapter;
import cn.com.jalnorio.xlzx.ui.fragment.XLScoreListFragmentNew;
import cn.com.jalnorio.xlzx.util.db.DBManager;

import com.umeng.analytics.MobclickAgent;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.network.MCNetwork;
import com.zaldevo.base.network.MCNetworkDefine;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.ui.view.BaseTitleView;

import java.util.ArrayList;
import java.util.List;

/*
 * 成绩查询页面
 */
public class XLScoreActivity extends FragmentActivity {
	private TabLayout layout;
	private ViewPager pager;
	private FragmentPagerAdapter fAdapter;
	private BaseTitleView titleView;
	private MCAnalyzeBackBlock titleBlock;
	private RelativeLayout score_empty_view;
	private ImageView iv_empty;
	private List<String> typeList = new ArrayList<String>();
	private List<String> titleList = new ArrayList<String>();
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<XLScoreTitleModel> modelList = new ArrayList<XLScoreTitleModel>();
	private DBManager manager = new DBManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_list_layout);
		// The views are looked up first, because both the cache path and the callback change
		// score_empty_view, iv_empty, pager and layout.
		initView();
		titleView.setTitle("成绩查询");
		// titleBlock has to be built before loadCache, because requestData passes on whatever this
		// field holds at the moment it is called.
		setTitleBlock();
		loadCache();

	}

	/**
	 * Method:
	 * 加载数据，先判断缓存中是否有数据，若有继续判断网络状况，wifi直接请求，其他网络或无网络时加载缓存；
	 * 如果没有，请求一次。
	 **/
	private void loadCache() {
		// The cache holds the semester list. On Wi-Fi it is still re-requested and the tabs are
		// built in the callback. On any other network, or none, the cached list is shown directly.
		if (manager.queryScoreTitleModel() != null
				&& manager.queryScoreTitleModel().size() > 0) {
			// The cached list stays in modelList even on Wi-Fi, so if the fresh request fails, the
			// callback can still build the tabs from it.
			modelList = manager.queryScoreTitleModel();
			if (MCNetwork.currentNetwork(this) == MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_WIFI) {
				requestData();
			} else {
				obtainDataFromNetOrDB(modelList);
				score_empty_view.setVisibility(View.GONE);
				iv_empty.setVisibility(View.GONE);
			}
		} else {
			requestData();
		}
	}
	
	/**
	 * Method: 请求数据
	 **/
	private void requestData() {
		XLCourseService.getInstance().getScoreTitle(titleBlock, this);
	}

	private void initView() {
		layout = (TabLayout) findViewById(R.id.score_tablayout);
		pager = (ViewPager) findViewById(R.id.score_viewpager);
		titleView = (BaseTitleView) findViewById(R.id.score_base_title);
		score_empty_view = (RelativeLayout) findViewById(R.id.score_empty_view);
		iv_empty = (ImageView) findViewById(R.id.iv_empty);
	}

	/**
	 * 加载数据回调
	 */

	private void setTitleBlock() {
		titleBlock = new MCAnalyzeBackBlock() {
			@Override
			public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
				if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
					// On success the fresh list replaces the cached one and is written back to the
					// database before the tabs are built from it.
					modelList = resultList;
					manager.insertScoreTitle(modelList);
					obtainDataFromNetOrDB(modelList);
					score_empty_view.setVisibility(View.GONE);
				} else if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
					// modelList here is the cached list when loadCache found one; otherwise it is
					// still the empty starting list, which leads to the no-network image.
					if(modelList.size()>0){
						obtainDataFromNetOrDB(modelList);
					}else{
						score_empty_view.setVisibility(View.VISIBLE);
						iv_empty.setImageResource(R.drawable.no_network_icon);
					}
				} else {
					if(modelList.size()>0){
						obtainDataFromNetOrDB(modelList);
					}else{
						score_empty_view.setVisibility(View.VISIBLE);
						iv_empty.setImageResource(R.drawable.empty_page);
					}
				}
			}
		};
	}

	//获取数据
	private void obtainDataFromNetOrDB(List modelList) {
		// Names and ids are added in the same order, so the tab title at index i belongs to the
		// fragment built from typeList index i. The cast assumes every element is an
		// XLScoreTitleModel.
		for (XLScoreTitleModel semester : (List<XLScoreTitleModel>) modelList) {
			titleList.add(semester.semesterName);
			typeList.add(semester.semesterId);
		}
		for (int i = 0; i < typeList.size(); i++) {
			fragments.add(XLScoreListFragmentNew.newInstance(typeList.get(i)));
		}
		fAdapter = new ScoreListFragmentAdapter(fragments, titleList,
				getSupportFragmentManager(), this);
		pager.setAdapter(fAdapter);

		// One or two semesters are shown as fixed tabs that share the bar; three or more, for
		// example five, become a scrollable strip.
		if (titleList.size() <= 2) {
			layout.setTabMode(TabLayout.MODE_FIXED);
		} else {
			layout.setTabMode(TabLayout.MODE_SCROLLABLE);
		}
		// TabLayout creates its tabs from the pager's adapter, so this call has to come after
		// setAdapter.
		layout.setupWithViewPager(pager);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page start here is paired with onPageEnd in onPause under the same simple class
		// name.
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
