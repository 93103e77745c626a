/*
 * Shows one course's chapter items in a pull-to-refresh list, lets the user tick items for offline
 * download, and opens a player screen for a tapped item. onCreate reads the course from the intent
 * and builds the adapter, views and listeners. requestData then asks the chapter service, whose
 * callback replaces the rows with the first chapter's items. Ticking a row, or pressing "select
 * all", turns an item into a download entry kept in checkedList; the commit button hands a copy of
 * that list to the download queue after a free-space check. Row state comes from three shared
 * flags (ischeck, allCheck, deleteCheck) and from the static MCDownloadQueue.mDownloadTasks, keyed
 * by item id plus "SFP".
 */
package cn.com.jalnorio.xlzx.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.jalnorio.xlzx.R;
import cn.com.jalnorio.xlzx.model.XLChapterItemModel;
import cn.com.jalnorio.xlzx.model.XLChapterListModel;
import cn.com.jalnorio.xlzx.service.XLCourseService;
import cn.com.jalnorio.xlzx.ui.view.SuperSwipeRefreshLayout;

import com.zaldevo.base.adaper.BaseAdapterHelper;
import com.zaldevo.base.adaper.QuickAdapter;
import com.zaldevo.base.dialog.MCCreateDialog;
import com.zaldevo.base.download.MCDownloadQueue;
import com.zaldevo.base.download.MCDownloadVideoNode;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.imooc.logic.db.DBCommon;
import com.zaldevo.imooc.logic.model.MCBreakPointModel;
import com.zaldevo.imooc.logic.model.MCChapterAndSectionModel;
import com.zaldevo.imooc.logic.model.MCChapterModel;
import com.zaldevo.imooc.logic.model.MCCourseModel;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.save.MCSaveData;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.service_.MCCourseService;
import com.zaldevo.imooc.logic.service_.MCLearningRecordService;
import com.zaldevo.imooc.logic.utils.Const;
import com.zaldevo.imooc.logic.utils.FileUtils;
import com.zaldevo.imooc.ui.SFPscreen.MCSFPImageBaseActivity;
import com.zaldevo.imooc.ui.SFPscreen.MCSFPScreenActivity;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.download.XLSingleScreenActivity;
import com.zaldevo.imooc.ui.showmooc.ShowMoocCommon;
import com.zaldevo.uikit.dialog.MCCommonDialog;
import com.zaldevo.uikit.toast.MCToast;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示课程的章节列表
 */
public class XLCourseDetailToListActivity extends MCBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Base of every link built here: base + "user/site" header + "&path=" + item path + file
	 * suffix. For example, header "u/s" and path "p" give base + "u/s&path=p/imsmanifest.xml".
	 */
	private String YUNPAN_PATH = "http://storage.example/api/downloadbyte?token=";// 云盘的路径
	/**
	 * Replaced by the chapter callback; only element 0's item list is ever shown.
	 */
	private List<XLChapterListModel> chapterList = new ArrayList<XLChapterListModel>();// 服务接口返回的课程数据
	private RelativeLayout rl_commit;// 底部选择弹出框
	private TextView tv_commit;// 选择下载内容
	private TextView tv_cancel_select;// 完全不选
	private TextView tv_selectAll;// 全选
	private TextView tv_download_select;// 提交选择下载
	private ListView lv_course_list;
	private QuickAdapter adapter;
	/**
	 * Reused for the loading dialog in downloadSections; the low-space dialog uses a fresh
	 * instance.
	 */
	private MCCreateDialog createDialog = new MCCreateDialog();
	/**
	 * Set by "select all". While true, each bind ticks its row, and the check listener skips
	 * building entries because setAllCheckStatus has already built them.
	 */
	private boolean allCheck;// 全选
	/**
	 * Set by "select none" and by pull-to-refresh. While true and allCheck is false, each bind
	 * unticks its row, and the listener then removes that row's entry.
	 */
	private boolean deleteCheck;// 取消选择
	private MCCourseModel courseModel;// 课程列表页传递的对象
	private TextView tv_right_donwload;// 课程列表的下载
	private TextView tv_right_cancel;// 课程列表的取消
	private ImageView iv_back;// 返回
	/**
	 * True in select mode: rows show check boxes instead of the arrow, and tapping a row only
	 * rebinds the list instead of opening a player.
	 */
	private boolean ischeck;// 是否选择
	/**
	 * The first chapter's items. onItemClick indexes it by list position, and "select all" shows
	 * its size as the count.
	 */
	private List<XLChapterItemModel> itemList = new ArrayList<XLChapterItemModel>();
	private RelativeLayout rl_download_dialog_layout;
	/**
	 * Download entries for ticked items, kept to at most one per section id. Its size is shown in
	 * tv_commit, and a copy is handed to the download queue.
	 */
	private List<MCChapterAndSectionModel> checkedList = new ArrayList<MCChapterAndSectionModel>();
	private SuperSwipeRefreshLayout refreshLayout;// 下拉刷新自定义布局
	private ProgressBar progressBar;// 加载条
	private TextView textView;// 下拉刷新文字
	private ImageView imageView;// 下拉刷新图片
	/**
	 * Built in initBlock before requestData first runs, because the request passes it as the
	 * callback.
	 */
	private MCAnalyzeBackBlock getCourseListBlock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xl_course_detail_to_list_activity);

		// The extras must carry a serializable "course"; its id drives both the chapter
		// request and the break-point lookups below.
		courseModel = (MCCourseModel) getIntent().getExtras().getSerializable(
				"course");

		// Order matters: initEvent attaches the adapter made here, and refresh, called from
		// initEvent, needs the views found in initView.
		initAdapter();
		initView();
		initEvent();
		initBlock();
		requestData();
	}

	/**
	 * Sent on create and on each pull-to-refresh; the answer arrives in getCourseListBlock.
	 */
	private void requestData() {
		XLCourseService.getInstance().getChapterCourseList(courseModel.getId(),
				getCourseListBlock, this);
	}

	private void initEvent() {
		lv_course_list.setAdapter(adapter);
		refresh();
	}

	private void initBlock() {
		getCourseListBlock = new MCAnalyzeBackBlock() {

			@Override
			public void OnAnalyzeBackBlock(MCServiceResult result,
					List resultList) {
				// On success the rows are replaced with the first chapter's items. On network
				// failure nothing changes, so the previous rows stay.
				if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
					chapterList = resultList;
					itemList = chapterList.get(0).list;
					adapter.clear();
					adapter.addAll(itemList);
				} else if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {

				}
			}
		};
	}

	/**
	 * Binds each row: title, check box, and cached or caching icons taken from the download queue.
	 * The check listener keeps checkedList in step with the ticks.
	 */
	private void initAdapter() {
		adapter = new QuickAdapter(this,
				R.layout.course_list_item) {
			@Override
			protected void convert(BaseAdapterHelper helper,
					final Object obj) {

				final XLChapterItemModel model = (XLChapterItemModel) obj;
				TextView tv_name = helper.getView(R.id.tv_chapter_name);
				final ImageView iv_cached = helper
						.getView(R.id.iv_cached_status);
				final ImageView iv_caching = helper
						.getView(R.id.iv_caching_status);
				final CheckBox checkBox = helper.getView(R.id.check);
				ImageView iv_go = helper.getView(R.id.go_image);
				// A new listener is set before the setChecked calls below, so ticks made while
				// binding also run it and update checkedList and the counter.
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					// Remembers the entry this listener built, so an untick on the same bind
					// removes that exact object.
					MCChapterAndSectionModel chapterAndSectionModel = null;

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						model.isChecked = isChecked;
						// When allCheck is true, setAllCheckStatus has already made the entries,
						// so a tick here only records model.isChecked.
						if (isChecked && !allCheck) {
							String cloudPath = null;
							String header = null;
							String path = null;
							String link = null;
							XLChapterItemModel xlChapterItemModel = (XLChapterItemModel) obj;
							try {
								// The decoded path goes into the presentation link and cloudPath;
								// the manifest link uses the raw path. If decoding throws,
								// cloudPath stays null.
								cloudPath = URLDecoder.decode(
										model.itemCloudPath, "utf-8");
							} catch (Exception e) {
								e.printStackTrace();
							}
							header = xlChapterItemModel.itemCloudUserName + "/"
									+ xlChapterItemModel.itemCloudSiteCode;
							path = YUNPAN_PATH + header + "&path="
									+ xlChapterItemModel.itemCloudPath
									+ "/imsmanifest.xml";
							link = YUNPAN_PATH + header + "&path=" + cloudPath
									+ "/Data/jalnorioPresentation.xml";
							chapterAndSectionModel = new MCChapterAndSectionModel();
							List<MCSectionModel> list = new ArrayList<MCSectionModel>();
							MCSectionModel sectionModel = new MCSectionModel();
							MCChapterModel chapterModel = new MCChapterModel();
							sectionModel.setId(xlChapterItemModel.itemId);
							sectionModel.setMediaUrl(path);
							sectionModel.setName(xlChapterItemModel.itemTitle);
							sectionModel.setSharedUrl(path);
							list.add(sectionModel);
							chapterModel.setSections(list);
							chapterModel.setName(xlChapterItemModel.itemTitle);
							// 此处为电子课件的item类型
							chapterAndSectionModel.download_Type = xlChapterItemModel.itemType;
							chapterAndSectionModel.setChapter(chapterModel);
							chapterAndSectionModel.setSection(sectionModel);
							chapterAndSectionModel.downloadType = xlChapterItemModel.downloadType;
							chapterAndSectionModel.xmlPath = link;
							chapterAndSectionModel.cloudPath = cloudPath;
							chapterAndSectionModel.cloudUserName = header;

							// Entries with the same section id are dropped before the add, so each
							// item appears in checkedList once.
							if (checkedList.size() > 0) {
								List<MCChapterAndSectionModel> delList = new ArrayList<MCChapterAndSectionModel>();
								for (MCChapterAndSectionModel entry : checkedList) {
									if (entry.getSection().getId().equals(chapterAndSectionModel
											.getSection().getId())) {
										delList.add(entry);
									}
								}
								checkedList.removeAll(delList);
							}
							checkedList.add(chapterAndSectionModel);
						} else {
							// A listener set on a rebind, or after "all", built no entry: the row's
							// entry is found by its item id.
							for (MCChapterAndSectionModel entry : checkedList) {
								if (!isChecked && entry.getSection().getId().equals(model.itemId)) {
									chapterAndSectionModel = entry;
								}
							}
							checkedList.remove(chapterAndSectionModel);
							iv_cached.setVisibility(View.GONE);
							iv_caching.setVisibility(View.GONE);
						}
						// After every change the counter shows the current number of entries.
						tv_commit.setText("" + checkedList.size());
					}
				});
				// Restores the stored tick state first, which fires the listener with this row's
				// model.
				checkBox.setChecked(model.isChecked);
				if (ischeck) {
					checkBox.setVisibility(View.VISIBLE);
					iv_go.setVisibility(View.GONE);

				} else {
					// Outside select mode every bound row is unticked, which through the listener
					// removes its entry and hides both status icons.
					checkBox.setChecked(false);
					checkBox.setVisibility(View.GONE);
					iv_go.setVisibility(View.VISIBLE);
				}
				if (allCheck) {
					// setChecked notifies the listener only when the state changes, so only the
					// first pass of the loop can change anything.
					for (int i = 0; i <= itemList.size(); i++) {
						checkBox.setChecked(true);
					}
				} else if (deleteCheck) {
					for (int i = 0; i <= itemList.size(); i++) {
						checkBox.setChecked(false);
					}
				}
				tv_name.setText(model.itemTitle);
				// An item that is already queued has its check box unticked and hidden. A finished
				// task shows the cached icon and an unfinished one the caching icon. A null node
				// leaves the icons as they were.
				if (MCDownloadQueue.mDownloadTasks
						.containsKey(model.itemId + "SFP")) {
					MCDownloadVideoNode node = MCDownloadQueue.mDownloadTasks
							.get(model.itemId + "SFP").getNode();
					if (node != null && node.isDownloadOver()) {
						checkBox.setChecked(false);
						checkBox.setVisibility(View.GONE);
						iv_cached.setVisibility(View.VISIBLE);
						iv_caching.setVisibility(View.GONE);
					} else if (node != null && !node.isDownloadOver()) {
						checkBox.setChecked(false);
						checkBox.setVisibility(View.GONE);
						iv_cached.setVisibility(View.GONE);
						iv_caching.setVisibility(View.VISIBLE);
					}
				} else {
					iv_cached.setVisibility(View.GONE);
					iv_caching.setVisibility(View.GONE);
				}
			}
		};
	}

	/**
	 * tv_commit and tv_download_select look up the same id, so the counter view is also the button
	 * that receives the download-select click.
	 */
	private void initView() {
		rl_commit = (RelativeLayout) findViewById(R.id.commit);
		tv_commit = (TextView) findViewById(R.id.tv_commit);
		tv_cancel_select = (TextView) findViewById(R.id.tv_null);
		tv_selectAll = (TextView) findViewById(R.id.tv_all);
		tv_download_select = (TextView) findViewById(R.id.tv_commit);
		iv_back = (ImageView) findViewById(R.id.back_to);
		tv_right_donwload = (TextView) findViewById(R.id.tv_download);
		tv_right_cancel = (TextView) findViewById(R.id.tv_cancel);
		rl_download_dialog_layout = (RelativeLayout) findViewById(R.id.rl_download_dialog);
		refreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.swipe);
		// createHeaderView also fills progressBar, textView and imageView, which the pull listener
		// uses later.
		refreshLayout.setHeaderView(createHeaderView());
		refreshLayout.setTargetScrollWithLayout(true);// 设置滚动跟随内容布局
		lv_course_list = (ListView) findViewById(R.id.lv_course_list);
		initClickListener();
	}

	/**
	 * Clicks on every control go to onClick, which dispatches by view id; row taps go to
	 * onItemClick.
	 */
	private void initClickListener() {
		tv_cancel_select.setOnClickListener(this);
		tv_selectAll.setOnClickListener(this);
		tv_download_select.setOnClickListener(this);
		tv_right_donwload.setOnClickListener(this);
		tv_right_cancel.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		rl_commit.setOnClickListener(this);
		lv_course_list.setOnItemClickListener(this);
	}

	// 设置下拉刷新的布局
	private View createHeaderView() {
		// Inflated without a parent, because the refresh layout attaches it as its header.
		View headerView = LayoutInflater
				.from(refreshLayout.getContext())
				.inflate(
						cn.com.jalnorio.xlzx.R.layout.layout_head,
						null);
		progressBar = (ProgressBar) headerView
				.findViewById(cn.com.jalnorio.xlzx.R.id.pb_view);
		textView = (TextView) headerView
				.findViewById(cn.com.jalnorio.xlzx.R.id.text_view);
		textView.setText("下拉刷新");
		imageView = (ImageView) headerView
				.findViewById(cn.com.jalnorio.xlzx.R.id.image_view);
		imageView.setVisibility(View.VISIBLE);
		imageView
				.setImageResource(cn.com.jalnorio.xlzx.R.drawable.refresh_down);
		progressBar.setVisibility(View.GONE);
		return headerView;
	}

	/**
	 * Installs the pull listener; it is called once, from initEvent.
	 */
	public void refresh() {
		refreshLayout
				.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
					// 下拉刷新
					@Override
					public void onRefresh() {
						adapter.notifyDataSetChanged();
						// Later binds will untick rows and drop their entries, while requestData
						// fetches fresh rows.
						deleteCheck = true;
						requestData();
						textView.setText("正在刷新");
						imageView.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
						// 刷新结束
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								refreshLayout.setRefreshing(false);
								progressBar.setVisibility(View.GONE);
							}
						}, 2000);

					}

					// 下拉距离变化时回调
					@Override
					public void onPullDistance(int distance) {
					}

					// 设置松手可以下拉刷新布局的可用状态
					@Override
					public void onPullEnable(boolean enable) {
						// The text and a 180-degree turn of the arrow show whether releasing now
						// would refresh.
						textView.setText(enable ? "松开刷新" : "下拉刷新");
						imageView.setVisibility(View.VISIBLE);
						imageView.setRotation(enable ? 180 : 0);
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Enters select mode; the rebind makes rows show check boxes, and the bottom panel
		// appears.
		if (v.getId() == R.id.tv_download) {
			ischeck = true;
			adapter.notifyDataSetChanged();
			tv_right_donwload.setVisibility(View.GONE);
			tv_right_cancel.setVisibility(View.VISIBLE);
			rl_download_dialog_layout.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.tv_cancel) {
			// Leaves select mode. The rebind with ischeck false unticks each bound row, which
			// removes its entry from checkedList.
			tv_commit.setText("0");
			ischeck = false;
			adapter.notifyDataSetChanged();
			tv_right_cancel.setVisibility(View.GONE);
			tv_right_donwload.setVisibility(View.VISIBLE);
			rl_download_dialog_layout.setVisibility(View.GONE);
		} else if (v.getId() == R.id.back_to) {
			rl_download_dialog_layout.setVisibility(View.GONE);
			finish();
		} else if (v.getId() == R.id.tv_null) {
			// Clears "all" and sets deleteCheck, so the rebind unticks rows; the counter is reset
			// to "0" directly.
			allCheck = false;
			deleteCheck = true;
			adapter.notifyDataSetChanged();
			tv_cancel_select.setVisibility(View.GONE);
			tv_selectAll.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
			tv_commit.setText("0");
		} else if (v.getId() == R.id.tv_all) {
			// Entries for every adapter row are made before allCheck is set, so the rebind that
			// follows ticks the rows without adding duplicates. With 5 items the counter shows
			// "5".
			List<XLChapterItemModel> list = adapter.getAdapterList();
			for (int i = 0; i < list.size(); i++) {
				setAllCheckStatus(i);
			}
			deleteCheck = false;
			allCheck = true;
			tv_cancel_select.setVisibility(View.VISIBLE);
			tv_selectAll.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			tv_commit.setText("" + itemList.size());
		} else if (v.getId() == R.id.commit) {
			// Leaves select mode and starts the download. ischeck only takes effect on the next
			// rebind, which unticks the rows.
			rl_download_dialog_layout.setVisibility(View.GONE);
			tv_right_cancel.setVisibility(View.GONE);
			tv_right_donwload.setVisibility(View.VISIBLE);
			ischeck = false;
			downloadSections();
		}
	}

	/**
	 * 单击全选是模拟勾选列表项
	 * 
	 * @param position
	 */
	private void setAllCheckStatus(int position) {
		String cloudPath = null;
		String header = null;
		String path = null;
		String link = null;
		MCChapterAndSectionModel chapterAndSectionModel = new MCChapterAndSectionModel();
		XLChapterItemModel xlChapterItemModel = (XLChapterItemModel) adapter
				.getAdapterList().get(position);
		try {
			cloudPath = URLDecoder.decode(xlChapterItemModel.itemCloudPath,
					"utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		header = xlChapterItemModel.itemCloudUserName + "/"
				+ xlChapterItemModel.itemCloudSiteCode;
		path = YUNPAN_PATH + header + "&path="
				+ xlChapterItemModel.itemCloudPath + "/imsmanifest.xml";
		link = YUNPAN_PATH + header + "&path=" + cloudPath
				+ "/Data/jalnorioPresentation.xml";
		List<MCSectionModel> list = new ArrayList<MCSectionModel>();
		MCSectionModel sectionModel = new MCSectionModel();
		MCChapterModel chapterModel = new MCChapterModel();
		sectionModel.setId(xlChapterItemModel.itemId);
		sectionModel.setMediaUrl(path);
		sectionModel.setName(xlChapterItemModel.itemTitle);
		sectionModel.setSharedUrl(path);
		list.add(sectionModel);
		chapterModel.setSections(list);
		chapterModel.setName(xlChapterItemModel.itemTitle);
		// 此处为电子课件的item类型
		chapterAndSectionModel.download_Type = xlChapterItemModel.itemType;
		chapterAndSectionModel.setChapter(chapterModel);
		chapterAndSectionModel.setSection(sectionModel);
		chapterAndSectionModel.downloadType = xlChapterItemModel.downloadType;
		chapterAndSectionModel.xmlPath = link;
		chapterAndSectionModel.cloudPath = cloudPath;
		chapterAndSectionModel.cloudUserName = header;

		if (checkedList.size() > 0) {
			List<MCChapterAndSectionModel> delList = new ArrayList<MCChapterAndSectionModel>();
			for (MCChapterAndSectionModel entry : checkedList) {
				if (entry.getSection().getId().equals(chapterAndSectionModel
						.getSection().getId())) {
					delList.add(entry);
				}
			}
			checkedList.removeAll(delList);
		}
		checkedList.add(chapterAndSectionModel);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// These statics are set before the branch, so they hold the last tapped item even in
		// select mode.
		Const.IS_XL = true;
		Const.ITEM_ID = itemList.get(position).itemId;
		if (ischeck) {
			adapter.notifyDataSetChanged();
		} else {
			final XLChapterItemModel model = itemList.get(position);

			String cloudPath = null;
			try {
				cloudPath = URLDecoder.decode(model.itemCloudPath, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			final String header = model.itemCloudUserName + "/" + model.itemCloudSiteCode;
			final String link = YUNPAN_PATH + header + "&path=" + cloudPath
					+ "/Data/jalnorioPresentation.xml";
			final String path = YUNPAN_PATH + header + "&path=" + model.itemCloudPath
					+ "/imsmanifest.xml";

			// The item type picks the screen: "video_image", "video_video" or "video". A tap on
			// any other type opens nothing.
			if (model.itemType.equals("video_image")) {
				MCLearningRecordService recordService = new MCLearningRecordService();
				final String finalCloudPath = cloudPath;
				// The break-point query uses the course id, and the first returned record's video
				// time becomes the start time for this item.
				recordService.getBreakPointPlay(courseModel.getId(),
						new MCAnalyzeBackBlock() {
							@Override
							public void OnAnalyzeBackBlock(
									MCServiceResult result, List resultList) {
								// With no record (no answer, or none stored) the item starts at "0".
								MCBreakPointModel breakPointModel = resultList.isEmpty() ? new MCBreakPointModel()
										: (MCBreakPointModel) resultList.get(0);
								MCSectionModel sectionModel = new MCSectionModel();
								sectionModel.setId(model.itemId);
								// A null or empty time makes the section start at "0".
								if (!TextUtils.isEmpty(breakPointModel.getVideoTime())) {
									sectionModel.setTime(breakPointModel
											.getVideoTime());
								} else {
									sectionModel.setTime("0");
								}
								// The record timer is started before the image-and-audio screen is
								// opened.
								ShowMoocCommon.startRecordTimerNew(
										sectionModel, XLCourseDetailToListActivity.this);
								Intent intent = new Intent(XLCourseDetailToListActivity.this,
										MCSFPImageBaseActivity.class);
								judgeIsInMCDownloadTasks(intent, model, link,
										path, header, finalCloudPath,
										sectionModel);
								startActivity(intent);
							}
						}, this);
			} else if (model.itemType.equals("video_video")) {

				// 获取播放记录
				MCLearningRecordService recordService = new MCLearningRecordService();
				final String finalCloudPath = cloudPath;
				recordService.getBreakPointPlay(courseModel.getId(),
						new MCAnalyzeBackBlock() {
							@Override
							public void OnAnalyzeBackBlock(
									MCServiceResult result, List resultList) {

								MCBreakPointModel breakPointModel = resultList.isEmpty() ? new MCBreakPointModel()
										: (MCBreakPointModel) resultList.get(0);
								MCSectionModel sectionModel = new MCSectionModel();
								sectionModel.setId(model.itemId);
								if (!TextUtils.isEmpty(breakPointModel.getVideoTime())) {
									sectionModel.setTime(breakPointModel
											.getVideoTime());
								} else {
									sectionModel.setTime("0");
								}
								ShowMoocCommon.startRecordTimerNew(
										sectionModel, XLCourseDetailToListActivity.this);
								Intent intent = new Intent(XLCourseDetailToListActivity.this,
										MCSFPScreenActivity.class);
								judgeIsInMCDownloadTasks(intent, model, link,
										path, header, finalCloudPath,
										sectionModel);
								startActivity(intent);
							}
						}, this);

			} else if (model.itemType.equals("video")) {
				// A plain "video" item gets no break-point lookup and passes an empty section
				// model.
				MCSectionModel sectionModel = new MCSectionModel();
				Intent intent = new Intent(this,
						XLSingleScreenActivity.class);
				judgeIsInMCDownloadTasks(intent, model, link, path, header,
						cloudPath, sectionModel);
				startActivity(intent);
			}
		}
	}

	/**
	 * 判断是否在下载的表中
	 * 
	 * @param path
	 * @param cloudPath
	 * @param link
	 * @param model
	 * @param intent
	 * @param header
	 */
	private void judgeIsInMCDownloadTasks(Intent intent,
			XLChapterItemModel model, String link, String path, String header,
			String cloudPath, MCSectionModel sectionModel) {
		// Adds the shared extras. "local" is true only when the queue holds this item's task and
		// its node has finished; otherwise it is false. xmlPath is added when the download table
		// holds a non-empty value.
		Bundle bundle = new Bundle();
		bundle.putSerializable("section", sectionModel);
		intent.putExtras(bundle);
		intent.putExtra("sectionId", model.itemId);
		intent.putExtra("isXL", true);
		intent.putExtra("link", link);
		intent.putExtra("path", path);
		intent.putExtra("courseId", courseModel.getId());
		if (MCDownloadQueue.mDownloadTasks != null
				&& MCDownloadQueue.mDownloadTasks.size() > 0) {
			// 判断是否在下载的表中。
			if (MCDownloadQueue.mDownloadTasks.containsKey(model.itemId
					+ "SFP")) {
				MCDownloadVideoNode node = MCDownloadQueue.mDownloadTasks.get(
						model.itemId + "SFP").getNode();
				// Rows are matched by SECTION_ID equal to itemId + "SFP"; if several rows match,
				// the last one's xmlPath wins.
				Cursor cursor = getContentResolver()
						.query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, null,
								DBCommon.DownloadColumns.SECTION_ID + "=?", new String[] { model.itemId + "SFP" }, null);
				String xmlPath = null;
				// Only this item's download row is read.
				while (cursor.moveToNext()) {
					xmlPath = cursor.getString(cursor
							.getColumnIndex("xmlPath"));
				}
				if (!TextUtils.isEmpty(xmlPath)) {
					intent.putExtra("xmlPath", xmlPath);
				}
				// 判断视频任务是否下载完成。
				if (node != null && node.isDownloadOver()) {
					intent.putExtra("local", true);
				} else {
					intent.putExtra("local", false);
				}
			} else {
				intent.putExtra("local", false);
			}
		} else {
			intent.putExtra("local", false);
		}
		// cloudPath and header are added on every path through this method.
		intent.putExtra("cloudPath", cloudPath);
		intent.putExtra("header", header);
	}

	/**
	 * 下载选中的课程列表
	 */
	private void downloadSections() {
		long sdsize = 0;
		// With two storage cards, the space is measured on the configured download card; otherwise
		// on the primary external storage.
		if (FileUtils.isTwoSdcard(this)) {
			sdsize = FileUtils.getAvailaleSDSize(MCSaveData
					.getDownloadSDcardPath(this));
		} else {
			sdsize = FileUtils.getAvailaleSDSize(Environment
					.getExternalStorageDirectory().getPath());
		}
		// The threshold is 1024 * 1024 * 500 = 524288000 in the unit getAvailaleSDSize returns;
		// below it the user sees the out-of-space dialog and nothing is queued.
		if (sdsize < 1024 * 1024 * 500) {
			new MCCreateDialog().createOkDialog(this, "您的手机剩余内存空间不足");
		} else {
			MCCourseService courseService = new MCCourseService();
			String msg;
			// The longer-wait message is shown whenever any item is ticked.
			if (checkedList.size() > 0) {
				msg = "缓存的视频中有电子课件类型，\n操作时间可能会稍长，请稍后~";
			} else {
				msg = "正在添加到缓存队列，请稍后~";
			}
			final MCCommonDialog loading_dialog = createDialog
					.createLoadingDialog(this, msg);
			// The dialog cannot be dismissed while items are being queued; only the callback
			// closes it.
			loading_dialog.setCancelable(false);// 下载时不能退出
			// A copy: the rows unticked on leaving select mode take their entries out of checkedList
			// while the chosen items are still being prepared.
			courseService.addCheckSFPToDownloadQueueNew(courseModel,
					new ArrayList<MCChapterAndSectionModel>(checkedList), new MCAnalyzeBackBlock() {

						@Override
						public void OnAnalyzeBackBlock(MCServiceResult result,
								List resultList) {
							// Once the dialog closes, the rows are rebound if the queue has tasks,
							// so queued items show their icons; the toast shows the service's
							// result text.
							loading_dialog.dismiss();
							if (MCDownloadQueue.mDownloadTasks != null
									&& MCDownloadQueue.mDownloadTasks.size() > 0) {
								adapter.notifyDataSetChanged();
							}
							MCToast.show(XLCourseDetailToListActivity.this,
									result.getResultDesc());
						}
					}, this);
		}
	}
}
