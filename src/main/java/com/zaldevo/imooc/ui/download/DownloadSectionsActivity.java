/*
 * Lists the downloaded and downloading sections of one course, drives their downloads and opens
 * finished ones for offline study. onCreate builds a list adapter, asks MCDownloadService for the
 * course's sections, and OnAnalyzeBackBlock filters, sorts and loads them. Each bound row hooks a
 * listener onto its queued download task; the listener posts coded messages to mHandler, which
 * finds the row's views by tag and updates progress, size and button state. Item clicks either
 * toggle selection in edit mode, move a task between waiting, downloading and paused, or pick a
 * player activity by node type. Edit mode, selection and deletion share isEditing and checkeNodes
 * with the adapter's binding code.
 */
package com.zaldevo.imooc.ui.download;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.adaper.BaseAdapterHelper;
import com.zaldevo.base.adaper.QuickAdapter;
import com.zaldevo.base.define.MCBaseDefine.MCDownloadNodeType;
import com.zaldevo.base.dialog.MCCreateDialog;
import com.zaldevo.base.download.MCDownloadHelper;
import com.zaldevo.base.download.MCDownloadListener;
import com.zaldevo.base.download.MCDownloadNode;
import com.zaldevo.base.download.MCDownloadQueue;
import com.zaldevo.base.download.MCDownloadTask;
import com.zaldevo.base.download.MCDownloadVideoNode;
import com.zaldevo.base.log.MCLog;
import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.base.network.MCNetwork;
import com.zaldevo.base.network.MCNetworkDefine.MCNetworkStatus;
import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.model.MCBreakPointModel;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.service_.MCDownloadService;
import com.zaldevo.imooc.logic.service_.MCDownloadServiceInterface;
import com.zaldevo.imooc.logic.service_.MCLearningRecordService;
import com.zaldevo.imooc.logic.utils.FileUtils;
import com.zaldevo.imooc.ui.SFPscreen.MCSFPImageBaseActivity;
import com.zaldevo.imooc.ui.SFPscreen.MCSFPScreenActivity;
import com.zaldevo.imooc.ui.SFPscreen.MCSFPScreenNoThumbActivity;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.showmooc.ShowMoocCommon;
import com.zaldevo.imooc.ui.view.BaseTitleView;
import com.zaldevo.imooc.ui.view.BaseTitleView.RightClickListener;
import com.zaldevo.uikit.dialog.MCCommonDialog;
import com.zaldevo.uikit.toast.MCToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载了那些章节
 * 
 */
public class DownloadSectionsActivity extends MCBaseActivity implements
		OnClickListener, AdapterView.OnItemClickListener ,MCAnalyzeBackBlock{
	private static  String TAG = DownloadSectionsActivity.class.getSimpleName();
	private BaseTitleView titleView;
	private ListView mListView;
	// 是否编辑状态
	private boolean isEditing = false;
	private LinearLayout bottom_layout;
	private TextView checkedAll_tv, delete_tv;
	/**
	 * Sections picked in edit mode; the adapter draws a row as checked when its node is in this
	 * list, and deletion walks it to remove tasks from the queue.
	 */
	private List<MCDownloadVideoNode> checkeNodes = new ArrayList<MCDownloadVideoNode>();
	private QuickAdapter adapter;
	private Dialog dialog;
	private String courseId, courseName;
	/**
	 * Holds the most recently created confirmation dialog; the delayed runnables read this field
	 * when they run, so they configure whichever dialog createCommonDialog made last.
	 */
	private MCCommonDialog commonDialog ;

	// 创建对话框的类
	private MCCreateDialog creatDialog = new MCCreateDialog();

	/**
	 * Created in onCreate before the first query; the SD-card broadcast reuses it to reload the
	 * section list.
	 */
	private MCDownloadServiceInterface mDownloadService;

	/**
	 * Shared download queue singleton, used to read task state when binding rows, to move tasks
	 * between states on click, to record failures and to delete tasks.
	 */
	private MCDownloadQueue queue;

	/**
	 * Linear scan of the adapter's current items comparing section ids; returns null when no row
	 * matches. sectionId must be non-null because equals is called on it.
	 */
	public MCDownloadVideoNode getItemBySectionId(String sectionId) {
		Object result = null;
		for (Object obj : adapter.getAdapterList()) {
			MCDownloadVideoNode videoNode = (MCDownloadVideoNode) obj;
			if (videoNode != null) {
				if (sectionId.equals(videoNode.getSectionId())) {
					result = videoNode;
					break;
				}
			}
		}

		return (MCDownloadVideoNode) result;
	}

	@Override
	public void OnAnalyzeBackBlock(MCServiceResult serviceResult,
			List objArray) {
		// Cleared before the result code is checked, so a failed query leaves the list empty
		// instead of showing stale rows.
		adapter.clear();
		List<MCDownloadVideoNode> items = new ArrayList<MCDownloadVideoNode>();
		if (serviceResult.getResultCode() == MCResultCode.MC_RESULT_CODE_SUCCESS){
			for (MCDownloadVideoNode videoNode : (List<MCDownloadVideoNode>)objArray){
				// SFP entries are kept only for their parent node, so one row stands for each SFP
				// group; other nodes are dropped only when marked finished but their file is found
				// neither on the phone nor on the SD card.
				if( videoNode.nodeType == MCDownloadNodeType.MC_SFP_TYPE){
					if( videoNode.isParent()){
						items.add(videoNode);
					}
				}else{
					if(videoNode.isDownloadOver()&&!FileUtils.isFileExistsInPhoneOrSdcard(videoNode.getFilename(),DownloadSectionsActivity.this)){
						
					}else{
						items.add(videoNode);
					}
				}
			}
			// Orders rows by chapter_seq, then section_seq. For example (chapter 1, section 3)
			// before (chapter 1, section 5) returns -1, equal pairs return 0, and (chapter 2,
			// section 1) against (chapter 1, section 9) falls through to 1.
			Collections.sort(items, new Comparator<MCDownloadVideoNode>() {

				@Override
				public int compare(MCDownloadVideoNode lhs,
						MCDownloadVideoNode rhs) {
					if (lhs.getChapter_seq() <= rhs.getChapter_seq()) {
						if ((lhs.getChapter_seq() < rhs.getChapter_seq())) {
								return -1;
							
						} else {
							if (lhs.getSection_seq() <= rhs.getSection_seq()) {
								if ((lhs.getSection_seq() < rhs.getSection_seq())) {
									return -1;
								} else {
									return 0;
								}
							}
						}
					}
					return 1;
				}
			});
			adapter.addAll(items);
		}
	}

	/**
	 * Applies download events on the thread that created the activity. Codes: 0 task started, 1
	 * progress, 2 finished, 3 error, 4 redraw the whole list.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			MCDownloadVideoNode node = (MCDownloadVideoNode) msg.obj;
			SeekBar seekBar = null;
			ImageView download_controll_icon = null;
			MCDownloadVideoNode adapterNode = null;
			TextView media_size = null;
			if (node != null) {
				// Rows are found by the tags set in convert; a row that is scrolled off or
				// recycled for another section yields null, so only visible rows are touched.
				seekBar = (SeekBar) mListView.findViewWithTag("mSeekbar_"
						+ node.getSectionId());
				download_controll_icon = (ImageView) mListView
						.findViewWithTag("download_controll_"
								+ node.getSectionId());
				media_size = (TextView) mListView.findViewWithTag("media_size_"
						+ node.getSectionId());
				adapterNode = getItemBySectionId(node.getSectionId());
			}
			// The list's own node copy gets the new sizes even when its row is not visible, so the
			// next bind shows current progress.
			if( adapterNode != null ){
				adapterNode.downloadSize = node.downloadSize ;
				adapterNode.fileSize = node.fileSize;
			}
			switch (msg.what) {
			case 1:
				// updateProcess
				if (seekBar != null) {
					// arg1 and arg2 carry downloaded and total bytes, already narrowed to int by
					// the listener.
					seekBar.setProgress(node.getDownloadProgress());
				}
				if (media_size != null) {
					media_size
							.setText(FileUtils.FormetFileSize(msg.arg1) + "/" + FileUtils.FormetFileSize(msg.arg2));
				}
				break;
			case 0:
				// preDownload
				if (download_controll_icon != null) {
					// Level 2 on the control icon means downloading; the same levels drive the
					// click handling in onItemClick.
					download_controll_icon.getBackground().setLevel(2);
				}
				break;
			case 2:
				// finishDownload
				if (seekBar != null) {
					seekBar.setVisibility(View.GONE);
				}
				if (download_controll_icon != null) {
					download_controll_icon.setVisibility(View.GONE);
				}
				if (media_size != null) {
					media_size.setText(FileUtils.FormetFileSize(msg.arg2));
				}
				break;
			case 3:
				// errorDownload
				String error = msg.getData().getString("error");
				if( error != null ){
					System.out.println(msg.getData().getString("error"));
					queue.addToFailedList( new MCDownloadTask(node));
				}
				if (download_controll_icon != null) {
					download_controll_icon.getBackground().setLevel(1);
				}
				break;
			case 4:
				// Posted 300 ms after a click changes a task's state, so rows rebind from the
				// queue's updated state.
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	/**
	 * RELOAD_CHANGED only redraws rows; SDCARD_STATUS_CHANGED reruns the full section query
	 * because file existence, which filters the list, may have changed.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			MCLog.e(TAG, "DownloadSectionsActivity action:"+action);
			if (action.equals(Contants.RELOAD_CHANGED_ACTION)) {
				adapter.notifyDataSetChanged();
			}else if(action.equals(Contants.SDCARD_STATUS_CHANGED)){
				mDownloadService.getAllDownloadSectionByCourseId(MCDownloadNodeType.MC_SFP_AND_VIDEO_TYPE,
						courseId,
						DownloadSectionsActivity.this, context);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_section_layout);
		// courseId is read as a Serializable extra and courseName as a String; both must be set
		// before initView, which writes courseName into the title.
		this.courseId = (String) getIntent().getExtras().getSerializable(
				"courseId");
		this.courseName = getIntent().getExtras().getString("courseName");
		initView();
		initEvent();
		// The queue and adapter are set before the section query below, because its callback
		// clears and fills the adapter.
		queue = MCDownloadQueue.getInstance();
		adapter = new QuickAdapter<MCDownloadVideoNode>(this,
				R.layout.download_sections_item_layout) {

			@Override
			protected void convert(BaseAdapterHelper helper,
					MCDownloadVideoNode item) {
				MCDownloadVideoNode videoNode = item;
				try{
					helper.setText(R.id.name, videoNode.getSectionName());
					MCDownloadTask downloadTask = null;
					// Task lookup goes through the queue's static map keyed by section id; a
					// section with no task is shown as paused (level 1).
					downloadTask = MCDownloadQueue.mDownloadTasks.get(videoNode.getSectionId());
					// Tags are reassigned on every bind because ListView recycles row views;
					// mHandler relies on them to find the row for a section id.
					helper.getView(R.id.download_controll).setTag(
							"download_controll_" + videoNode.getSectionId());
					helper.getView(R.id.media_size).setTag(
							"media_size_" + videoNode.getSectionId());
					helper.getView(R.id.mSeekbar).setTag(
							"mSeekbar_" + videoNode.getSectionId());
					if (downloadTask == null) {
						helper.getView(R.id.download_controll).getBackground().setLevel(1);
					} else {
						if (queue.isTaskDownloading(downloadTask)) {
							helper.getView(R.id.download_controll).getBackground()
									.setLevel(2);
						}else if( queue.isTaskWaiting(downloadTask)){
							helper.getView(R.id.download_controll).getBackground()
									.setLevel(0);
						}else{
							helper.getView(R.id.download_controll).getBackground()
							.setLevel(1);
						}
						
					}
					// Finished rows hide the seek bar and control and show only the total size;
					// unfinished rows show downloaded/total, e.g. 12 of 40 bytes formatted by
					// FileUtils.
					if (videoNode.isDownloadOver()) {// 下载完成
						helper.getView(R.id.mSeekbar).setVisibility(View.INVISIBLE);
						helper.getView(R.id.download_controll).setVisibility(
								View.INVISIBLE);
						helper.setText(R.id.media_size,
								FileUtils.FormetFileSize(videoNode.getFileSize()));
					} else {
						helper.getView(R.id.mSeekbar).setVisibility(View.VISIBLE);
						helper.getView(R.id.download_controll).setVisibility(
								View.VISIBLE);
						helper.setText(R.id.media_size, FileUtils
										.FormetFileSize(videoNode
												.getDownloadSize())
										+ "/"
										+ FileUtils.FormetFileSize(videoNode
												.getFileSize()));
						helper.setProgress(R.id.mSeekbar,
								videoNode.getDownloadProgress());
					}
					// In edit mode the control is removed and the check box shown, level 1 meaning
					// selected and 0 unselected; outside edit mode the control's visibility
					// follows the finished flag again.
					if(isEditing){
						helper.getView(R.id.download_controll).setVisibility(
								View.GONE
								);
						helper.getView(R.id.check).setVisibility(View.VISIBLE);
						if (checkeNodes.contains(item)) {
							helper.getView(R.id.check)
							.getBackground().setLevel(1);
						} else {
							helper.getView(R.id.check).getBackground()
							.setLevel(0);
						}
					}else{
						if(videoNode.isDownloadOver()){
							helper.getView(R.id.download_controll).setVisibility(View.INVISIBLE);
						}else{
							helper.getView(R.id.download_controll).setVisibility(View.VISIBLE);
						}
						helper.getView(R.id.check).setVisibility(View.GONE);
					}
					// Each bind attaches a listener to the row's task; the callbacks only build
					// messages and post them to mHandler, so view changes happen on the handler's
					// thread whatever thread the task reports from.
					if(downloadTask!=null){
						downloadTask.setListener(new MCDownloadListener() {
	
							@Override
							public void updateProcess(MCDownloadNode node) {
								Message msg = new Message();
								msg.what = 1;
								msg.obj = node;
								// Sizes are cast to int to fit the message's arg1/arg2 fields.
								msg.arg1 = (int) node.getDownloadSize();
								msg.arg2 = (int) node.fileSize;
								mHandler.sendMessage(msg);
	
							}
	
							@Override
							public void preDownload(MCDownloadNode node) {
								Message msg = new Message();
								msg.what = 0;
								msg.obj = node;
								mHandler.sendMessage(msg);
							}
	
							@Override
							public void finishDownload(MCDownloadNode node) {
								MCLog.e(TAG, "finishDownload");
								Message msg = new Message();
								msg.what = 2;
								msg.obj = node;
								msg.arg1 = (int) node.getDownloadSize();
								msg.arg2 = (int) node.fileSize;
								mHandler.sendMessage(msg);
							}
	
							@Override
							public void errorDownload(MCDownloadNode node,String error) {
								Message msg = new Message();
								msg.what = 3;
								msg.obj = node;
								// The error text travels in a Bundle under "error", which case 3
								// of mHandler reads back.
								Bundle bundle = new Bundle();
								bundle.putString("error", error);
								msg.setData(bundle);
								mHandler.sendMessage(msg);
							}
						});
					}
				}catch(Exception e){
				}
			}
	
		};
		mListView.setAdapter(adapter);
		// Results arrive through OnAnalyzeBackBlock of this activity, passed as the callback
		// block.
		mDownloadService = new MCDownloadService();
		mDownloadService.getAllDownloadSectionByCourseId(MCDownloadNodeType.MC_SFP_AND_VIDEO_TYPE, courseId,
				DownloadSectionsActivity.this,DownloadSectionsActivity.this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Contants.NETWORK_CHANGED_ACTION);
		filter.addAction(Contants.RELOAD_CHANGED_ACTION);
		filter.addAction(Contants.SDCARD_STATUS_CHANGED);
		// Paired with unregisterReceiver in onDestroy.
		this.registerReceiver(receiver, filter);
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MCDownloadVideoNode item = (MCDownloadVideoNode) parent.getAdapter()
				.getItem(position);
		// Edit-mode click toggles the item and redraws only the check box of the clicked row; the
		// select-all label flips to its uncheck form once every item is chosen, e.g. picking the
		// third of three rows makes 3 == 3.
		if (isEditing) {
			if (checkeNodes.contains(item)) {
				checkeNodes.remove(item);
				view.findViewById(R.id.check).getBackground().setLevel(0);
			} else {
				checkeNodes.add(item);
				view.findViewById(R.id.check).getBackground().setLevel(1);
			}
			if (checkeNodes.size() == adapter.getAdapterList().size()) {
				checkedAll_tv.setText(getResources().getString(
						R.string.chapter_download_uncheckedall));
			} else {
				checkedAll_tv.setText(getResources().getString(
						R.string.chapter_download_checkedall));
			}
		} else {
			final MCDownloadVideoNode videoNode = item;
			MCDownloadTask task = MCDownloadQueue.mDownloadTasks.get(videoNode.getSectionId());
			// A task whose node is finished is opened for study; any other click is treated as a
			// download control action in the else branch.
			if( task != null && task.getNode().isDownloadOver()){
				// SFP content picks one of three screens: the image screen when filePicName is
				// "video_image", the no-thumbnail screen when the section name contains "FLASH",
				// and MCSFPScreenActivity otherwise.
				if( task.getNode().nodeType == MCDownloadNodeType.MC_SFP_TYPE ){
					final MCDownloadTask finalItemTask = task;
					MCNetworkStatus currentNetWork = MCNetwork.currentNetwork(this);
					// Any network status other than WiFi, mobile data included, shows the
					// confirmation dialog first; the activity starts only from its commit button.
					if( currentNetWork != MCNetworkStatus.MC_NETWORK_STATUS_WIFI){
						createCommonDialog(null,
								"网络未连接，此时学习离线课程，学习进度不会被记录，请连接3g/4g/wifi等网络。是否继续学习？",
								R.layout.customdialog_layout);
						
						// Button texts and listeners are set 200 ms after the dialog's show
						// transaction is begun, not right away.
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								commonDialog.setCommitText("确定");
								commonDialog.setCancelListener(new OnClickListener() {
		
									@Override
									public void onClick(View v) {
										commonDialog.dismiss();
									}
								});
								commonDialog.setCommitListener(new OnClickListener() {
		
									@Override
									public void onClick(View v) {
										commonDialog.dismiss();
										Intent intent = null;
										if(finalItemTask.getNode().filePicName != null && 
												finalItemTask.getNode().filePicName.equals("video_image")){
											intent = new Intent(DownloadSectionsActivity.this,
													MCSFPImageBaseActivity.class);
											intent.putExtra("xmlPath",videoNode.getWareXmlPath());
										}else if(videoNode.getSectionName().contains("FLASH"))
										{
											intent		= new Intent(DownloadSectionsActivity.this,
													MCSFPScreenNoThumbActivity.class);
										}else{
											MCSectionModel section = new MCSectionModel();
											if(videoNode.getSectionId().contains("SFP")){
												// The section model gets the id with every "SFP"
												// removed, e.g. "SFP42" becomes "42".
												section.setId(videoNode.getSectionId().replace("SFP", ""));
											}else{
												section.setId(videoNode.getSectionId());
											}
											section.setCourseId(videoNode.getCourseId());
											section.setName(videoNode.getSectionName());
											section.setTime("0");
											intent		= new Intent(DownloadSectionsActivity.this,
													MCSFPScreenActivity.class);
											Bundle bundle = new Bundle();
											bundle.putSerializable("section", section);
											intent.putExtras(bundle);
											intent.putExtra("xmlPath",videoNode.getWareXmlPath());
										}
										intent.putExtra("courseId", videoNode.getCourseId());
										intent.putExtra("isLocal", true);
										// The extra named sectionId carries getResourceSection,
										// not getSectionId.
										intent.putExtra("sectionId", videoNode.getResourceSection());
										startActivity(intent);
									}
								});
								
							}
						}, 200);
					}else{
						Intent intent = null;
						if(finalItemTask.getNode().filePicName != null && 
								finalItemTask.getNode().filePicName.equals("video_image")){
							intent = new Intent(DownloadSectionsActivity.this,
									MCSFPImageBaseActivity.class);
							intent.putExtra("xmlPath",videoNode.getWareXmlPath());
						}else if(videoNode.getSectionName().contains("FLASH"))
						{
							intent		= new Intent(DownloadSectionsActivity.this,
									MCSFPScreenNoThumbActivity.class);
						}else{
							MCSectionModel section = new MCSectionModel();
							if(videoNode.getSectionId().contains("SFP")){
								section.setId(videoNode.getSectionId().replace("SFP", ""));
							}else{
								section.setId(videoNode.getSectionId());
							}
							section.setCourseId(videoNode.getCourseId());
							section.setName(videoNode.getSectionName());
							section.setTime("0");
							intent		= new Intent(DownloadSectionsActivity.this,
									MCSFPScreenActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("section", section);
							intent.putExtras(bundle);
							intent.putExtra("xmlPath",videoNode.getWareXmlPath());
						}
						intent.putExtra("courseId", videoNode.getCourseId());
						intent.putExtra("isLocal", true);
						intent.putExtra("sectionId", videoNode.getResourceSection());
						startActivity(intent);
					}
				}else if( task.getNode().nodeType == MCDownloadNodeType.MC_VIDEO_TYPE
						&&(task.getNode().downloadUrl.endsWith(".mp4"))){
					MCNetworkStatus currentNetWork = MCNetwork.currentNetwork(this);
					if( currentNetWork != MCNetworkStatus.MC_NETWORK_STATUS_WIFI){
						final MCDownloadTask finalItemTask = task;
						createCommonDialog(null,
								"网络未连接，此时学习离线课程，学习进度不会被记录，请连接3g/4g/wifi等网络。是否继续学习？",
								R.layout.customdialog_layout);
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								commonDialog.setCommitText("确定");
								commonDialog.setCancelListener(new OnClickListener() {
		
									@Override
									public void onClick(View v) {
										commonDialog.dismiss();
									}
								});
								commonDialog.setCommitListener(new OnClickListener() {
		
									@Override
									public void onClick(View v) {
										commonDialog.dismiss();
										MCLearningRecordService learningRecordService=new MCLearningRecordService();
										// The player is started from the callback of the
										// break-point request for the course, so it opens only
										// once that request returns.
										learningRecordService.getBreakPointPlay(finalItemTask.getNode().getCourseId(), new MCAnalyzeBackBlock(){
											@Override
											public void OnAnalyzeBackBlock(MCServiceResult serviceResult, List objArray) {
												MCSectionModel section=new MCSectionModel();
												section.setId(videoNode.getSectionId());
												section.setCourseId(videoNode.getCourseId());
												section.setName(videoNode.getSectionName());
												section.setTime("0");
												// The learning record timer is started for the
												// section before the player opens.
												ShowMoocCommon.startRecordTimerNew(section,DownloadSectionsActivity.this);
												Intent intent=new Intent(DownloadSectionsActivity.this,OfflinePlayerActivity.class);
												Bundle mbundle=new Bundle();
												mbundle.putSerializable("section", section);
												intent.putExtras(mbundle);
												mbundle.putString("filename", videoNode.getFilename());
												mbundle.putString("sectionName", videoNode.getSectionName());
												// putExtras copies the bundle's contents at call
												// time, so it is called again after filename and
												// sectionName are added to the same bundle.
												intent.putExtras(mbundle);
												intent.putExtra("userid", Contants.USERID);
												intent.putExtra("courseid", videoNode.getCourseId());
												intent.putExtra("sectionseq", videoNode.getSection_seq());
												intent.putExtra("sectionid", videoNode.getSectionId());
												intent.putExtra("chapterseq", videoNode.getChapter_seq());
												// Started for a result with request code 11.
												startActivityForResult(intent,11);		
											}
										},DownloadSectionsActivity.this);
										
									}
								});
							}
						}, 200);
					}else{
						MCLearningRecordService learningRecordService=new MCLearningRecordService();
						learningRecordService.getBreakPointPlay(task.getNode().getCourseId(), new MCAnalyzeBackBlock(){
							@Override
							public void OnAnalyzeBackBlock(MCServiceResult serviceResult, List objArray) {
								MCBreakPointModel model=(MCBreakPointModel) objArray.get(0);
								MCSectionModel section=new MCSectionModel();
								section.setId(videoNode.getSectionId());
								section.setCourseId(videoNode.getCourseId());
								section.setName(videoNode.getSectionName());
								section.setTime("0");
								ShowMoocCommon.startRecordTimerNew(section,DownloadSectionsActivity.this);
								Intent intent=new Intent(DownloadSectionsActivity.this,OfflinePlayerActivity.class);
								Bundle mbundle=new Bundle();
								mbundle.putSerializable("section", section);
								intent.putExtras(mbundle);
								mbundle.putString("filename", videoNode.getFilename());
								mbundle.putString("sectionName", videoNode.getSectionName());
								intent.putExtras(mbundle);
								intent.putExtra("userid", Contants.USERID);
								intent.putExtra("courseid", videoNode.getCourseId());
								intent.putExtra("sectionseq", videoNode.getSection_seq());
								intent.putExtra("sectionid", videoNode.getSectionId());
								intent.putExtra("chapterseq", videoNode.getChapter_seq());
								startActivityForResult(intent,11);		
							}
						},this);
					}
				}else if( task.getNode().taskId != null ){
					MCNetworkStatus currentNetWork = MCNetwork.currentNetwork(this);
					if( currentNetWork != MCNetworkStatus.MC_NETWORK_STATUS_WIFI){
						final MCDownloadTask finalItemTask = task;
						createCommonDialog(null,
								"网络未连接，此时学习离线课程，学习进度不会被记录，请连接3g/4g/wifi等网络。是否继续学习？",
								R.layout.customdialog_layout);
						
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								commonDialog.setCommitText("确定");
								commonDialog.setCancelListener(new OnClickListener() {
		
									@Override
									public void onClick(View v) {
										commonDialog.dismiss();
									}
								});
								commonDialog.setCommitListener(new OnClickListener() {
		
									@Override
									public void onClick(View v) {
										commonDialog.dismiss();
										// The helper's task is looked up by taskId only when the
										// queue task does not hold one yet, and is cached on the
										// task for later clicks.
										if(finalItemTask.downloadTask == null){
						    	    		finalItemTask.downloadTask = MCDownloadHelper.getInstance().getDownloadTaskById(finalItemTask.getNode().taskId);
						    	    	}
										MCDownloadTask itemTask = finalItemTask;
										MCLearningRecordService learningRecordService=new MCLearningRecordService();
										learningRecordService.getBreakPointPlay(finalItemTask.getNode().getCourseId(), new MCAnalyzeBackBlock(){
											@Override
											public void OnAnalyzeBackBlock(MCServiceResult serviceResult, List objArray) {
												MCSectionModel section=new MCSectionModel();
												section.setId(itemTask.getNode().getSectionId());
												section.setCourseId(itemTask.getNode().getCourseId());
												section.setName(itemTask.getNode().getSectionName());
												section.setTime("0");
												ShowMoocCommon.startRecordTimerNew(section,DownloadSectionsActivity.this);
												Intent intent=new Intent(DownloadSectionsActivity.this,MCJsonPlayActivity.class);
												Bundle mbundle=new Bundle();
												mbundle.putSerializable("section", section);
												intent.putExtras(mbundle);
												intent.putExtra("taskId", itemTask.getNode().taskId);
												intent.putExtra("courseId", itemTask.getNode().getCourseId());
												intent.putExtra("sectionId", itemTask.getNode().getSectionId());
												intent.putExtra("filename", itemTask.getNode().filename);
												intent.putExtra("sectionName", itemTask.getNode().getSectionName());
												startActivity(intent);			
											}
										},DownloadSectionsActivity.this);
									}
								});
							}
						}, 200);
					
					}else{
					
				    	if(task.downloadTask == null){
				    		task.downloadTask = MCDownloadHelper.getInstance().getDownloadTaskById(task.getNode().taskId);
				    	}
				    	MCDownloadTask finalItemTask = task;
						MCLearningRecordService learningRecordService=new MCLearningRecordService();
						learningRecordService.getBreakPointPlay(task.getNode().getCourseId(), new MCAnalyzeBackBlock(){
							@Override
							public void OnAnalyzeBackBlock(MCServiceResult serviceResult, List objArray) {
								MCSectionModel section=new MCSectionModel();
								section.setId(finalItemTask.getNode().getSectionId());
								section.setCourseId(finalItemTask.getNode().getCourseId());
								section.setName(finalItemTask.getNode().getSectionName());
								section.setTime("0");
								ShowMoocCommon.startRecordTimerNew(section,DownloadSectionsActivity.this);
								Intent intent=new Intent(DownloadSectionsActivity.this,MCJsonPlayActivity.class);
								Bundle mbundle=new Bundle();
								mbundle.putSerializable("section", section);
								intent.putExtras(mbundle);
								intent.putExtra("taskId", finalItemTask.getNode().taskId);
								intent.putExtra("courseId", finalItemTask.getNode().getCourseId());
								intent.putExtra("sectionId", finalItemTask.getNode().getSectionId());
								intent.putExtra("filename", finalItemTask.getNode().filename);
								intent.putExtra("sectionName", finalItemTask.getNode().getSectionName());
								startActivity(intent);					
							}
						},DownloadSectionsActivity.this);
				    	
					}
				}else{
					// Reached when a finished node is neither SFP, an .mp4 video, nor carries a
					// taskId.
					MCToast.show(this, "暂未支持的离线缓存播放类型……");
				}
				return;
			}else{
				// The list node takes the downloaded size from the queue task's node so the list
				// matches the queue.
				if(task!= null && task.getNode() != null){
					videoNode.downloadSize = task.getNode().downloadSize;
				}
				// The control icon's current level selects the transition: 0 waiting moves to
				// downloading, 1 paused moves to downloading, 2 downloading moves to paused. For
				// example, tapping a row at level 2 pauses it.
				int level = view.findViewById(R.id.download_controll)
						.getBackground().getLevel();
				String targetId = videoNode.getSectionId();
				switch (level) {
				case 0: {
					queue.insertTaskFromWaitingToDownloading(targetId);
				}
					break;
				case 1: {
					queue.insertTaskFromPauseToDownloading(targetId);
				}
					break;
				case 2: {
					queue.insertTaskFromDownloadingToPause(targetId);
				}
					break;
				default:
					break;
				}
				// The rows are redrawn 300 ms later through message 4, after the queue has
				// updated.
				mHandler.sendEmptyMessageDelayed(4, 300);
			}
		}
	}

	public void initView() {
		titleView = (BaseTitleView) findViewById(R.id.rl_titile);
		mListView = (ListView) findViewById(R.id.mListView);
		mListView.setOnItemClickListener(this);
		bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
		checkedAll_tv = (TextView) findViewById(R.id.checkedAll_tv);
		delete_tv = (TextView) findViewById(R.id.delete_tv);
		// The title keeps its default when the course name is null or empty; otherwise a space is
		// appended to the name.
		if (courseName != null && !courseName.equals("")) {
			titleView.setTitle(courseName + " ");
		}
		titleView.findViewById(R.id.left_img).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Leaving with RESULT_OK matches the back-key handling in onKeyUp.
						setResult(Activity.RESULT_OK);
						finish();
					}
				});
	}

	private void initEvent() {
		// The right title text toggles edit mode; leaving it hides the bottom bar, resets the
		// select-all label and drops the selection, and both ways trigger a redraw so rows show or
		// hide their check boxes.
		titleView.setRigTextListener(new RightClickListener() {

			@Override
			public void onRightViewClick() {
				if (isEditing) {
					isEditing = false;
					bottom_layout.setVisibility(View.GONE);
					titleView.setRightText(getString(R.string.download_edit_label));
					checkedAll_tv.setText(getResources().getString(
							R.string.chapter_download_checkedall));
					checkeNodes.clear();
				} else {
					isEditing = true;
					bottom_layout.setVisibility(View.VISIBLE);
					titleView.setRightText(getString(R.string.cancel));
				}
				adapter.notifyDataSetChanged();
			}
		});
		checkedAll_tv.setOnClickListener(this);
		delete_tv.setOnClickListener(this);
	}

	/**
	 * Replaces the selection with every item the adapter holds, so nothing is listed twice.
	 */
	private void checkedAllSectiones() {
		checkeNodes.clear();
		checkeNodes.addAll(adapter.getAdapterList());
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The result is set before finishing; the key event is still passed to the superclass
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.checkedAll_tv) {
			// The label text, not a flag, decides the action: when it shows the uncheck form, the
			// selection is cleared; otherwise every row is selected and the label switches to the
			// uncheck form.
			if (checkedAll_tv.getText().equals(
					getResources().getString(R.string.chapter_download_uncheckedall))) {// 全部勾选
				checkeNodes.clear();
				adapter.notifyDataSetChanged();
				checkedAll_tv.setText(getResources().getString(R.string.chapter_download_checkedall));
			} else {
				checkedAllSectiones();
				adapter.notifyDataSetChanged();
				checkedAll_tv.setText(getResources().getString(R.string.chapter_download_uncheckedall));
			}
		} else if (id == R.id.delete_tv) {
			// With a selection, a confirmation dialog whose text includes the count is shown; with
			// none, the button just leaves edit mode.
			if (checkeNodes.size() > 0) {
				final MCCommonDialog dialog = new MCCommonDialog(getString(R.string.download_network_title),
						getString(R.string.delete_download_label, checkeNodes.size()),
						R.layout.network_dialog_layout);
				// The commit listener is attached 200 ms after this call, while show below runs at
				// once.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						dialog.setCommitListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Map<String, MCDownloadTask> taskMap = new HashMap<String, MCDownloadTask>();
								// Each chosen section's task is removed from the queue by id, then
								// the same nodes leave the adapter and the selection is emptied
								// before edit mode ends.
								for (MCDownloadVideoNode node : checkeNodes) {
									queue.deleteTaskBySectionId(node.getSectionId());
								}
								adapter.removeAll(checkeNodes);
								checkeNodes.clear();
								isEditing = false;
								bottom_layout.setVisibility(View.GONE);
								titleView.setRightText(getString(R.string.download_edit_label));
								dialog.dismiss();
							}

						});
					}
				}, 200);
				dialog.show(creatDialog.getFragmentTransaction(this), "删除");
			} else {
				isEditing = false;
				titleView.setRightText(getString(R.string.download_edit_label));
				bottom_layout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Shows the same confirmation dialog as the item-click paths, but its commit button only
	 * dismisses it.
	 */
	private void showAllowNoWifiDialog( ){
		createCommonDialog(null,
				"网络未连接，此时学习离线课程，学习进度不会被记录，请连接3g/4g/wifi等网络。是否继续学习？",
				R.layout.customdialog_layout);
		
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				commonDialog.setCommitText("确定");
				commonDialog.setCancelListener(new OnClickListener() {
		
					@Override
					public void onClick(View v) {
						commonDialog.dismiss();
					}
				});
				commonDialog.setCommitListener(new OnClickListener() {
		
					@Override
					public void onClick(View v) {
						commonDialog.dismiss();
					}
				});
			}
		}, 200);
	}
	
	/**
	 * Creates a new dialog, stores it in commonDialog, replacing the earlier one, and shows it
	 * through a fragment transaction tagged as given below.
	 */
	public void createCommonDialog(String Title, String Content,int layoutRes){
		commonDialog = new MCCommonDialog(Title, Content, layoutRes);
		FragmentTransaction ft = this.getFragmentManager().beginTransaction();
		commonDialog.show(ft, "设置");
	}
}
