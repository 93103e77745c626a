/*
 * Shows a list of notices fetched through XLDiscoveryService, merges each fetched notice's read
 * status with the copy kept in the local DBManager store, and falls back to the stored list when a
 * fetch fails or returns nothing. onCreate builds the adapter first, then the views, then posts
 * the message that wires pull-to-refresh, then creates the result block, and only then starts the
 * first fetch. A successful result replaces the adapter contents, deletes stored notices the
 * server no longer returns, and posts a second handler message whose worker thread stores the
 * fetched list. Tapping a row opens the notice's detail page, marks it read and saves that state.
 */
package cn.com.jalnorio.xlzx.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.jalnorio.xlzx.R;
import cn.com.jalnorio.xlzx.model.XLNoticeModel;
import cn.com.jalnorio.xlzx.service.XLDiscoveryService;
import cn.com.jalnorio.xlzx.ui.view.SuperSwipeRefreshLayout;
import cn.com.jalnorio.xlzx.util.db.DBManager;

import com.umeng.analytics.MobclickAgent;
import com.zaldevo.base.adaper.BaseAdapterHelper;
import com.zaldevo.base.adaper.QuickAdapter;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.utils.YouMengUtils;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.utils.Const;
import com.zaldevo.imooc.logic.utils.OpenOtherUrlActivity;
import com.zaldevo.imooc.ui.view.BaseTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知公告.
 */
public class XLNoticeListActivity extends Activity implements AdapterView.OnItemClickListener {

	private ListView lv_notice;

	private BaseTitleView baseTitleView;

	private SuperSwipeRefreshLayout refreshLayout;

	/**
	 * Detail page address; onItemClick appends "?noticeId=" and the tapped notice's id.
	 */
	public String baseUrl = Const.SITE_LOCAL_URL
			+ "/mobile/notice_detial.action";

	private TextView textView;

	private ImageView imageView;

	private ProgressBar progressBar;

	private QuickAdapter adapter;

	private MCAnalyzeBackBlock getNoticeBlock;

	private RelativeLayout rl_empty;

	private ImageView iv_empty;

	private TextView tv_empty;

	private DBManager manager;

	private List<XLNoticeModel> modelList = new ArrayList<XLNoticeModel>();

	/**
	 * Last list read from the local store, replaced on each query in the result block.
	 */
	private List<XLNoticeModel> dbList = new ArrayList<XLNoticeModel>();

	/**
	 * Latest server result, the same list object handed to the adapter, so read statuses copied
	 * into it also show on screen; message 2 stores it.
	 */
	private List<XLNoticeModel> netList = new ArrayList<XLNoticeModel>();

	/**
	 * Created on the main thread, so both messages are handled there: message 1 installs the
	 * pull-to-refresh listener and message 2 moves the database insert onto a new thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1){

				refreshLayout
						.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {

							@Override
							public void onRefresh() {
								// Each completed pull starts a fresh fetch with the same result
								// block and switches the header from the arrow to the spinner.
								XLDiscoveryService.getInstance().obtainNoticeList(getNoticeBlock, XLNoticeListActivity.this);
								textView.setText("正在刷新");
								imageView.setVisibility(View.GONE);
								progressBar.setVisibility(View.VISIBLE);

								// After 2000 ms the refresh indicator and spinner are hidden,
								// whether or not the fetch has answered.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										refreshLayout.setRefreshing(false);
										progressBar.setVisibility(View.GONE);
									}
								}, 2000);
							}

							@Override
							public void onPullDistance(int distance) {
							}

							@Override
							public void onPullEnable(boolean enable) {
								// enable is true once the pull is far enough to refresh; the arrow
								// turns 180 degrees to show "release".
								textView.setText(enable ? "松开刷新" : "下拉刷新");
								imageView.setVisibility(View.VISIBLE);
								imageView.setRotation(enable ? 180 : 0);
							}
						});
			} else if (msg.what == 2) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						manager.insertNoticeList(netList);
					}
				}).start();
			}
			super.handleMessage(msg);
		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.notice_list_layout);
		// The adapter must exist before initView hands it to the list view.
		initAdapter();
		initView();
		initEvent();
		// The block must exist before the fetch below, which passes it to the service.
		initBlock();
		XLDiscoveryService.getInstance().obtainNoticeList(getNoticeBlock, this);
	}

	private void initView() {

		manager = new DBManager();

		baseTitleView = (BaseTitleView) findViewById(R.id.titleView);
		baseTitleView.setTitle("通知公告");
		lv_notice = (ListView) findViewById(R.id.notice_list);
		refreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.swipe);
		rl_empty = (RelativeLayout) findViewById(R.id.empty_view);
		iv_empty = (ImageView) findViewById(R.id.iv_empty);
		tv_empty = (TextView) findViewById(R.id.tv_empty);

		// createHeaderView also sets the progressBar, textView and imageView fields that the
		// refresh listener uses.
		refreshLayout.setHeaderView(createHeaderView());
		refreshLayout.setTargetScrollWithLayout(true);
		lv_notice.setAdapter(adapter);
		lv_notice.setOnItemClickListener(this);
	}

	private void initEvent() {
		refresh();
	}
	public void refresh() {
		// Handled later on the main loop, after onCreate has returned.
		mHandler.sendEmptyMessage(1);
	}

	private void initBlock(){
		getNoticeBlock = new MCAnalyzeBackBlock(){
			@Override
			public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
				// Example: the store holds ids A and B and the server returns B and C; B's stored
				// read status is copied onto the server's B, A is deleted from the store, and C
				// keeps the status it arrived with.
				if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
					rl_empty.setVisibility(View.GONE);
					adapter.clear();
					netList = resultList;
					// Each queryNoticeList call reads the store again.
					if (manager.queryNoticeList() != null && manager.queryNoticeList().size() > 0){
						dbList = manager.queryNoticeList();
						// Carry over the stored read status; drop stored notices no longer on the server
						for (int i = 0; i < dbList.size(); i++){
							boolean notOnServer = true;
							for (int j = 0; j < netList.size(); j++){
								List<XLNoticeModel> copyList = new ArrayList<XLNoticeModel>();
								for (XLNoticeModel model : netList){
									copyList.add(model);
								}
								if (dbList.get(i).getId().equals(netList.get(j).getId())){
									netList.get(j).readStatus = dbList.get(i).readStatus;
									notOnServer = false;
								}
							}
							if (notOnServer){
								manager.deleteSingleRow(dbList.get(i).getId());
							}
						}
						// Both branches post message 2, so every successful result is stored,
						// whether or not the store had rows.
						mHandler.sendEmptyMessage(2);
					} else {
						mHandler.sendEmptyMessage(2);
					}
					// resultList is the same list as netList, so the adapter shows the merged read
					// statuses.
					adapter.addAll(resultList);
					adapter.notifyDataSetChanged();
				} else if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
					// On a network failure the stored notices are shown; the empty view appears
					// only when the store is empty.
					if (manager.queryNoticeList() != null && manager.queryNoticeList().size() > 0){
						dbList = manager.queryNoticeList();
						adapter.clear();
						adapter.addAll(dbList);
					} else {
						rl_empty.setVisibility(View.VISIBLE);
						iv_empty.setImageResource(R.drawable.no_network_icon);
						tv_empty.setText("网络开小差了");
					}
				} else if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY) {
					if (manager.queryNoticeList() != null && manager.queryNoticeList().size() > 0){
						dbList = manager.queryNoticeList();
						adapter.clear();
						adapter.addAll(dbList);
					} else {
						rl_empty.setVisibility(View.VISIBLE);
						iv_empty.setImageResource(R.drawable.empty_page);
						tv_empty.setText("暂时没有数据");
					}
				} else {
					// Any other result code is handled like an empty result.
					if (manager.queryNoticeList() != null && manager.queryNoticeList().size() > 0){
						dbList = manager.queryNoticeList();
						adapter.clear();
						adapter.addAll(dbList);
					} else {
						rl_empty.setVisibility(View.VISIBLE);
						iv_empty.setImageResource(R.drawable.empty_page);
						tv_empty.setText("暂时没有数据");
					}
				}
			}
		};
	}

	public void requestData() {
		XLDiscoveryService.getInstance().obtainNoticeList(getNoticeBlock, this);
	}

	private void initAdapter() {
		adapter = new QuickAdapter(this, R.layout.notice_list_item) {
			@Override
			protected void convert(BaseAdapterHelper helper, Object obj) {
				XLNoticeModel model = (XLNoticeModel) obj;
				TextView tv_title = helper.getView(R.id.notice_title);
				TextView tv_type = helper.getView(R.id.notice_content);
				TextView tv_time = helper.getView(R.id.notice_time);
				ImageView iv_new_news = helper.getView(R.id.iv_new_news);

				// readStatus "0" shows the unread icon and "1" the read icon; any other value
				// leaves the recycled view's previous icon. A null readStatus (a new notice the
				// background insert has not yet stored as "0") counts as "0".
				if (model.readStatus == null || model.readStatus.equals("0")) {
					iv_new_news.setImageResource(R.drawable.new_sms);
				} else if (model.readStatus.equals("1")) {
					iv_new_news.setImageResource(R.drawable.old_sms);
				}

				tv_title.setText(model.getTitle());
				tv_time.setText(model.getTime());
				tv_type.setText("通知公告");
				modelList.add(model);
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		YouMengUtils.onEvent(this, "notice_content");
		// The model comes from the adapter, so the object changed below is the one shown in the
		// row.
		XLNoticeModel model = (XLNoticeModel) parent.getAdapter().getItem(
				position);
		Intent intent = new Intent(this, OpenOtherUrlActivity.class);
		String link = baseUrl + "?noticeId=" + model.getId();
		String title = model.getTitle();
		intent.putExtra("link", link);
		intent.putExtra("title", title);
		this.startActivity(intent);
		// Setting "1" on the shared model and saving it makes the redraw below show the read icon
		// and keeps that state for later merges.
		model.readStatus = "1";
		manager.updateNoticeList(model);
		adapter.notifyDataSetChanged();
	}

	private View createHeaderView() {
		// Inflated without a parent because setHeaderView attaches it to the refresh layout.
		View headerView = LayoutInflater.from(refreshLayout.getContext())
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

	@Override
	public void onResume() {
		super.onResume();
		// The page is reported under the class's simple name; onPause ends the same page name.
		MobclickAgent.onPageStart("" + getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("" + getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}
}
