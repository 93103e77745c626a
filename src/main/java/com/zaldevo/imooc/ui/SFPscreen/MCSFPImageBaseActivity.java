/*
 * Plays a sectioned course video beside a slide image that follows the playback time, with a
 * sliding drawer that lists chapter nodes and a title search. onCreate reads the intent extras
 * and, through a 300 ms delayed mHandler message, asks the course service to load the nodes from a
 * mobile XML link, a local path or a cloud path. The service answers in OnAnalyzeBackBlock, which
 * fills imageModelList with each slide's file and start time and then calls playSection to fill
 * the list and start the first video. Seeks, buffering updates and flings caught by the activity's
 * onTouchEvent all map a playback time to a slide through afterSeekTo and doResult, which share
 * slideIndex and imageModelList. Watched ranges are sent to MCLearningRecordService on seek-bar
 * drags, node clicks and onPause, and the saved ranges are drawn as lines on the player's progress
 * bar.
 */
package com.zaldevo.imooc.ui.SFPscreen;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.jalnorio.download.DownloadService;
import com.jalnorio.media.AnnProgress;
import com.jalnorio.media.MCTimeInterface;
import com.jalnorio.media.JalnorioMediaPlayerCommonFragment;
import com.jalnorio.media.model.SFPMediaLineModel;
import com.jalnorio.mediaplayer.JalnorioSegDownloadTaskRunner;
import com.zaldevo.base.adaper.BaseAdapterHelper;
import com.zaldevo.base.adaper.QuickAdapter;
import com.zaldevo.base.asyncimage.MCImageView;
import com.zaldevo.base.define.MCBaseDefine;
import com.zaldevo.base.download.MCDownloadHelper;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.model.MCImageSectionModel;
import com.zaldevo.base.model.MCXmlSectionModel;
import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.model.SaveRecordModel;
import com.zaldevo.imooc.logic.model.StudyRecordModel;
import com.zaldevo.imooc.logic.save.MCSaveData;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.service_.MCBaseService;
import com.zaldevo.imooc.logic.service_.MCCourseService;
import com.zaldevo.imooc.logic.service_.MCCourseServiceInterface;
import com.zaldevo.imooc.logic.service_.MCLearningRecordService;
import com.zaldevo.imooc.logic.utils.Const;
import com.zaldevo.imooc.logic.utils.StringUtils;
import com.zaldevo.imooc.logic.utils.TimeFormatUtils;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;
import com.zaldevo.imooc.ui.showmooc.ShowMoocCommon;
import com.zaldevo.imooc.ui.view.MySlidingDrawer;
import com.zaldevo.uikit.resolution.MCResolution;
import com.zaldevo.uikit.toast.MCToast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives callbacks from the player fragment (full screen, seek, buffering, next), the
 * node-loading service result, drawer list clicks and touches on the slide view.
 */
public class MCSFPImageBaseActivity extends MCBaseActivity implements View.OnClickListener,
		JalnorioMediaPlayerCommonFragment.FullScreenHandler, JalnorioMediaPlayerCommonFragment.SeekToHandler, JalnorioMediaPlayerCommonFragment.BufferingUpdateHandler,MCAnalyzeBackBlock,AdapterView.OnItemClickListener,JalnorioMediaPlayerCommonFragment.PlayNextHandler, View.OnTouchListener{

	protected JalnorioMediaPlayerCommonFragment fm_video_screen;
	protected MCImageView fm_video_ppt;
	private static final String TAG = "MCSFPScreenBaseActivity";
	protected QuickAdapter adapter;
	protected QuickAdapter listAdapter;
	protected String courseId;
	protected String sectionId;
	/**
	 * Every node that passes through playSection, kept in service order; it is the full set that
	 * the title search filters.
	 */
	protected List<MCXmlSectionModel> childSections = new ArrayList<MCXmlSectionModel>();
	protected MCXmlSectionModel currentModel;
	protected String xmlPath;
	/**
	 * Maps a view id to a height/width ratio. Both ratios are 0.0, which adjustVideoView treats as
	 * "below 0.1" and answers with half the screen height.
	 */
	protected Map<Integer, Double> videoSizeMap = new HashMap<Integer, Double>();
	protected MySlidingDrawer sd_node_drawer;
	protected ListView section_list;
	protected TextView tv_search;
	protected EditText ev_search;
    private boolean isLocal;
    protected MCCourseServiceInterface service;
    private Long totalTime = 0L;
	private boolean local;
	private View rl_guide;
	private AnnProgress progress;
	/**
	 * One entry per loaded node whose file is non-null, in service order. Entries are appended on
	 * each successful load and never removed.
	 */
	public List<MCImageSectionModel>  imageModelList=new ArrayList<MCImageSectionModel>();
	public MCImageSectionModel imageModel;
	private String link;
	public String header;
	public String path;
	private GestureDetector gestureDetector;
	/**
	 * Index into imageModelList of the slide on screen. afterSeekTo writes it and doResult reads
	 * it to pick the neighbouring slide.
	 */
	public int slideIndex;
	/**
	 * Nodes from childSections split by isChapter. Only chapterList is given to the drawer
	 * adapter.
	 */
	List<MCXmlSectionModel> chapterList = new ArrayList<MCXmlSectionModel>();
	List<MCXmlSectionModel> imageList = new ArrayList<MCXmlSectionModel>();
	protected MCSectionModel section;
	private boolean isXL;
	
	String videoTime;
	final MCLearningRecordService recordService = new MCLearningRecordService();
	private String studentId;
	/**
	 * Copy of each slide's start time, rebuilt after every successful load.
	 */
	int[] time;

	// what 0: 按路径加载节点信息；what 1: 按移动端xml加载
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// isLocal picks between the local XML file (by sectionId and xmlPath) and the cloud
			// files (by header, link and path).
			if(msg.what == 0) {
				if(isLocal) {
					service.xlgetLocalSFPSectionsByPath(sectionId, xmlPath, MCSFPImageBaseActivity.this, MCSFPImageBaseActivity.this);
				} else {
					service.xlgetSFPSectionsByPath(header, link, path, MCSFPImageBaseActivity.this, MCSFPImageBaseActivity.this);
				}
			} else if(msg.what == 1) {
				// msg.obj holds the mobileLink string that onCreate put in the message.
				service.getSFPSectionsByMobileXml(msg.obj.toString(), MCSFPImageBaseActivity.this);
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Filters the drawer list, then hides the soft keyboard using the clicked view's window
		// token.
		if(id == R.id.tv_search) {//搜索
			showSearchResult(ev_search.getText().toString());
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);	
		} else if(id == R.id.iv_test_know) {
			rl_guide.setVisibility(View.GONE);
			// Only some layouts contain rv_bottom, so the lookup may return null.
			View thumbnailStrip = findViewById(R.id.rv_bottom);
			if(thumbnailStrip!=null) {
				thumbnailStrip.setVisibility(View.VISIBLE);
			}
			
		}
			
	}

	/**
	 * An empty or null keyword restores every child node, not just the chapters shown at first.
	 * Otherwise it keeps titles that contain the keyword as a case-sensitive substring: "2" keeps
	 * "1.2" and "2.1" and drops "1.1". A toast appears when nothing matches.
	 */
	private void showSearchResult(String keyword) {
		if(TextUtils.isEmpty(keyword)) {
			adapter.clear();
			adapter.addAll(childSections);
		} else {
			List<MCXmlSectionModel> list = new ArrayList<MCXmlSectionModel>();
			for(MCXmlSectionModel model : childSections) {
				if(model.getTitle().contains(keyword)) {
					list.add(model);
				}
			}
			adapter.clear();
			adapter.addAll(list);
			if(list.size() == 0) {
				MCToast.show(this, "没有符合条件的结果");
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the keyboard hidden until asked for, and resizes the layout when it shows.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
		studentId=MCSaveData.getUserInfo(Contants.USERID, this).toString();
		// Fixes portrait before super.onCreate so the first layout is already portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iamge_no_thumb_activity);
		initView();
		Bundle bundle = getIntent().getExtras();
		if(getIntent().getExtras()!=null) {
			isXL = getIntent().getExtras().getBoolean("isXL");
		}
		link = getIntent().getExtras().getString("cloudPath");
		header = getIntent().getExtras().getString("header");
		path = getIntent().getStringExtra("path");
		if(bundle != null) {
			section = (MCSectionModel) bundle.getSerializable("section");
		}
		sd_node_drawer = (MySlidingDrawer) findViewById(R.id.sd_node_drawer);
		section_list = (ListView) findViewById(R.id.section_list);
		// Each row compares its id with currentModel's id, or with "" before any node plays. The
		// matching row gets the current icon and text style; every other row gets the normal ones.
		adapter = new QuickAdapter<MCXmlSectionModel>(this, R.layout.sfp_item_layout){
			@Override
			protected void convert(BaseAdapterHelper helper, MCXmlSectionModel item) {
				TextView tv_node_name = helper.getView(R.id.tv_node_name);
				String currentId = currentModel == null ? "" : currentModel.getId();
				tv_node_name.setText(item.getTitle());
				if(currentId.equals(item.getId())) {
					helper.setImageResource(R.id.iv_node_image, R.drawable.sfp_node_current);
					tv_node_name.setTextAppearance(MCSFPImageBaseActivity.this, R.style.sfp_item_current_name);
				} else {
					helper.setImageResource(R.id.iv_node_image, R.drawable.sfp_node_normal);
					tv_node_name.setTextAppearance(MCSFPImageBaseActivity.this, R.style.sfp_item_name);
				}
			}
		};
		section_list.setAdapter(adapter);
		section_list.setOnItemClickListener(this);
		service = new MCCourseService();
        isLocal=getIntent().getBooleanExtra("isLocal", false);
        String url = getIntent().getStringExtra("mobileLink");
        // Three load sources, tried in order: mobileLink, then the isLocal flag, then the section
        // extras. Each posts a delayed message, so loading starts on the main thread after
        // onCreate returns.
        if(url != null) {
            final Message msg=Message.obtain();
            msg.what=1;
            msg.obj=url;
            mHandler.sendMessageDelayed(msg, 300);
            
        } else if(isLocal) {
        	xmlPath = getIntent().getStringExtra("xmlPath");
			courseId = getIntent().getStringExtra("courseId");
			sectionId = getIntent().getStringExtra("sectionId");
			mHandler.sendEmptyMessageDelayed(0, 300);
        } else {
        	section = (MCSectionModel) getIntent().getExtras().getSerializable("section");
            if(section!=null){
            	// 最后播放时间定位
            	getSFPPlayRecord(section);
            	fm_video_screen.setSeekTime(section.getTime());
            }
			if(section != null) {
				local = getIntent().getBooleanExtra("local", false);//是否本地
				xmlPath = getIntent().getStringExtra("xmlPath");//本地地址
				// The "local" extra overrides the isLocal value read above.
				if(local) {
					isLocal = true;//本地
				} else {
					isLocal = false;//从云端获取
				}
				sectionId = getIntent().getStringExtra("sectionId");
				courseId = getIntent().getStringExtra("courseId");
				if(section == null) {
					section = new MCSectionModel();
				}
				mHandler.sendEmptyMessageDelayed(0, 300);
			} else {
				sectionId = getIntent().getStringExtra("sectionId");
				courseId = getIntent().getStringExtra("courseId");
				mHandler.sendEmptyMessageDelayed(0, 300);
			}
        }
		
		// A ratio of 0.0 makes adjustVideoView fall back to half the screen height.
		videoSizeMap.put(R.id.fm_video_screen, 0.0);//（高/宽）下同
		videoSizeMap.put(R.id.fm_image_ppt, 0.0);
		adjustVideoView(fm_video_screen, videoSizeMap.get(R.id.fm_video_screen));
	}
	
	// 获取视频总时长后拉取学习记录并显示进度线
	private void getSFPPlayRecord(final MCSectionModel model) {
		fm_video_screen.setMCTimeListener(new MCTimeInterface() {
			
			@Override
			public void getTimeTotal(long mills) {
			}

			@Override
			public void getJsonTimeTotal(long mills) {
			}
			@Override
			public void getSFPTimeTotal(long mills) {
				// Runs only once a positive total is known. The total is formatted as a time
				// string and sent with the record request, and lines are drawn only when the
				// result description contains that literal text.
				if (mills > 0) {
					videoTime = TimeFormatUtils.formatTime(mills);
					recordService.getVideoRecord(courseId, model.getId(), videoTime, new MCAnalyzeBackBlock() {
						@Override
						public void OnAnalyzeBackBlock(MCServiceResult result,List resultList) {
							if(result.getResultDesc() !=null && result.getResultDesc().contains("成功")){
								showRecordLine(videoTime,resultList);
							}
						}
					},MCSFPImageBaseActivity.this); 
				}
			}
		});
	}
	
	public void showRecordLine(String mills,List<StudyRecordModel> list){
		progress = (AnnProgress) fm_video_screen.getActivity().findViewById(R.id.progress_sfp);
		if(progress != null) {
			long timeTotal = TimeFormatUtils.timeToSec(mills);
			progress.sfpShowInfoList.clear();
			for(StudyRecordModel model : list) {
				if(!model.getType().equals("undo")){		//判断是不是未看的
					SFPMediaLineModel line = new SFPMediaLineModel();
					line.startIndex = TimeFormatUtils.timeToSec(model.getStartTime());
					line.endIndex = TimeFormatUtils.timeToSec(model.getEndTime());
					if(line.startIndex > line.endIndex) {
					} else {
						line.duration = timeTotal;
						progress.sfpShowInfoList.add(line);
					}
				}
			}
			if(progress.sfpShowInfoList.size() == 0) {
				progress.sfpShowInfoList.add(new SFPMediaLineModel(0, 0, timeTotal));
			}
			progress.update();
		}
	}
	
	private void initView() {
		// The subclass hook runs before the base lookups, so a subclass can prepare views first.
		childInitView();
		tv_search = (TextView) findViewById(R.id.tv_search);
		ev_search = (EditText) findViewById(R.id.ev_search);
		tv_search.setOnClickListener(this);
		rl_guide = findViewById(R.id.rl_guide);
		ImageView iv_test_finger = (ImageView) findViewById(R.id.iv_test_finger);
		iv_test_finger.setImageResource(R.drawable.guide_sfp_hint_graphic);
		ImageView iv_know = (ImageView) findViewById(R.id.iv_test_know);
		iv_know.setOnClickListener(this);
		// Keeps the guide overlay above the player and slide views.
		findViewById(R.id.rl_guide).bringToFront();
		fm_video_screen = (JalnorioMediaPlayerCommonFragment) this
				.getFragmentManager().findFragmentById(R.id.fm_video_screen);
		fm_video_ppt=(MCImageView)this.findViewById(R.id.fm_image_ppt);
		fm_video_screen.setParentViewId(R.id.fm_video_screen);
		fm_video_screen.getVideoView().setZOrderMediaOverlay(true);
		fm_video_screen.setSeekToHandler(this);
		fm_video_screen.setFullScreenHandler(this);
		
		fm_video_screen.setOnBufferingUpdate(this);
		// Fed from onTouchEvent. Only onFling is handled, to step between slides.
		gestureDetector = new GestureDetector(this, onGestureListener);
		
		fm_video_ppt.setOnTouchListener(this);
		// Hooks the seek bar so that drags report watched ranges.
		setSFPRecordListener(fm_video_screen);
	}
	
	/**
	 * The listener keeps one SaveRecordModel across calls. progressChanged from playback tracks
	 * the current position, trackSeekBar saves the range from the section's last time (seconds
	 * times 1000) to that position, and afterTrackSeekbar moves the start to the drop point. With
	 * progress on a 0..1000 scale, progress 500 and duration 600000 ms give 300000 ms, and the
	 * section time becomes "300".
	 */
	private void setSFPRecordListener(JalnorioMediaPlayerCommonFragment fm_video_screen) {
		fm_video_screen.setSaveSFPRecordListener(new JalnorioMediaPlayerCommonFragment.SFPSaveRecordInterface() {
			MCLearningRecordService service;
			SaveRecordModel model = null;
			//拖动进度时保存seek
			@Override
			public void trackSeekBar(SeekBar seekBar, long duration) {
				service = new MCLearningRecordService();
				if(model != null && section != null) {
					service.saveVideoRecord(courseId, section.getId(), TimeFormatUtils.formatTime(Long.parseLong(section.getTime())*1000),
							TimeFormatUtils.formatTime(model.endIndex), TimeFormatUtils.formatTime(duration), new MCAnalyzeBackBlock() {
								@Override
								public void OnAnalyzeBackBlock(MCServiceResult result, List list) {
									
								}
							}, MCSFPImageBaseActivity.this);
				}
			}
			@Override
			public void afterTrackSeekbar(SeekBar seekBar, long duration) {
				long newposition = seekBar.getProgress() * duration / 1000;//获取拖动后的视频时间点
				if(model != null) {
					model.startIndex = newposition;
					if(section != null) {
						section.setTime(String.valueOf(model.startIndex / 1000));
					}
				}
			}
			@Override
			public void progressChanged(SeekBar seekBar, long duration, boolean fromUser) {
				// Changes made by the user are skipped, so the model keeps the position from just
				// before the drag.
				if(!fromUser) {
					long newposition = seekBar.getProgress() * duration / 1000;//获取当前的视频时间点
					model = new SaveRecordModel(newposition, newposition);
					model.endIndex = seekBar.getProgress() * duration / 1000;
				}
			}
		});
	}
	
	public void childInitView() {
		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && fm_video_screen != null
				&& fm_video_screen.isFullScreen()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			fm_video_screen.toggleFullScreen();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * In full screen, the video shrinks to a draggable 180x135 dp window above a full-height 450
	 * dp drawer, and the slide view no longer sits below it. Otherwise the video takes the device
	 * width, and its height comes from the ratio or from half the screen minus the status bar. A
	 * 1920 px screen with a 60 px bar gives 930 px; a 0.5625 ratio at 1080 px wide gives 607 px.
	 */
	public void adjustVideoView(JalnorioMediaPlayerCommonFragment videoFragment,
			Double videoHiWi) {
		int devHeight = MCResolution.getInstance(this).getDevHeight(this);
		int devWidth = MCResolution.getInstance(this).getDevWidth(this);
		
		
		View view = videoFragment.getView();
		RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		RelativeLayout.LayoutParams sd_params = (RelativeLayout.LayoutParams) sd_node_drawer
				.getLayoutParams();
		if (videoFragment.isFullScreen()) {
			videoParams.height = (int) getResources().getDimension(
					R.dimen.mooc_135_dp);
			videoParams.width = (int) getResources().getDimension(
					R.dimen.mooc_180_dp);
			videoFragment.hideMediaController();
			videoFragment.setControlShow(false);
			videoFragment.setCanDrag(true);
			videoFragment.getView().bringToFront();
			sd_params.height = devHeight;
			sd_params.width = (int) getResources().getDimension(
					R.dimen.mooc_450_dp);
			
			// An anchor of 0 removes the BELOW rule, so the slide view no longer depends on the
			// video's position.
			setDoubleScreen(0);
			sd_params.addRule(RelativeLayout.BELOW, 0);
		} else {
			videoParams.width = devWidth;
			if (videoHiWi < 0.1) {
				int barHeight = MCResolution.getInstance(this)
						.getStatusBarHeight(this);
				videoParams.height = (devHeight - barHeight) / 2;
			} else {
				videoParams.height = (int) (videoParams.width * videoHiWi);
			}
			
			videoParams.leftMargin = 0;
			videoParams.topMargin = 0;
			videoParams.bottomMargin = 0;
			videoParams.rightMargin = 0;
			videoFragment.setControlShow(true);
			videoFragment.setCanDrag(false);
			setDoubleScreen(R.id.fm_video_screen);
		}
		// Subclass hook that sees the new params before they are applied.
		operateAfterToggle(devWidth, devHeight, videoParams);
		view.setLayoutParams(videoParams);
		// Redraws the inner view too, since only the fragment root's layout params changed.
		if (videoFragment.getVideoView().getCurrentView() != null) {
			videoFragment.getVideoView().getCurrentView().invalidate();
		}
		view.invalidate();
	}
	
	private void setDoubleScreen(int relativId) {
		RelativeLayout.LayoutParams pptParams = (RelativeLayout.LayoutParams) fm_video_ppt.getLayoutParams();
		pptParams.addRule(RelativeLayout.BELOW, relativId);
	}

	public void operateAfterToggle(int devWidth, int devHeight,
			RelativeLayout.LayoutParams videoParams) {
		
	}

	@Override
	public void afterToggleFullScreen(
			JalnorioMediaPlayerCommonFragment videoFragment) {
		// The guide overlay is dropped once the user toggles full screen.
		if(rl_guide != null && rl_guide.getVisibility() != View.GONE) {
			rl_guide.setVisibility(View.GONE);
		}
		// Looks up the ratio by the fragment's parent view id, the key used in onCreate.
		adjustVideoView(videoFragment, videoSizeMap.get(videoFragment.getParentViewId()));
	}

	@Override
	public void playNext(View v) {
		
	}
	
	// 节点信息加载完成后的回调
	@Override
	public void OnAnalyzeBackBlock(MCServiceResult result, List list) {
		// On success with at least one node, only nodes that have a file become slides.
		if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
			if (list != null && list.size() > 0) {
				List<MCXmlSectionModel> modelList = list;
				for(int i = 0;i<modelList.size();i++){
					if(modelList.get(i).file!=null){
						imageModel=new MCImageSectionModel();
						imageModel.filePath=modelList.get(i).file;
						imageModel.time=modelList.get(i).getTime();
						imageModelList.add(imageModel);
					}
				}
				//If it is local
				if(isLocal){
					playSection(modelList,imageModelList);
					time= new int[imageModelList.size()];
					for(int j=0;j<time.length;j++){
						time[j]=imageModelList.get(j).time;
					}
				} else {
					//If it is cloudpath
					final String fullvideoPath = link+"/"+modelList.get(0).getVideoUrl();
					new MCCourseService().getSfpVideoUrl(header,fullvideoPath,new MCAnalyzeBackBlock() {
						@Override
						public void OnAnalyzeBackBlock(MCServiceResult result,List list) {
							if(result.getErrorcode()!=MCBaseService.RESULT_REFUSED){
									// Takes the text after the videoURL key in Const.SFP_VIDEO up
									// to the next comma, removes the quotes matched by the two
									// replace calls, and stores it as the first node's URL.
									String[] parts = Const.SFP_VIDEO.split("\"videoURL\":");
									String[] fields=parts[1].split(",");
									modelList.get(0).setVideoUrl(fields[0].replace("\"v","v").replace("n\"","n"));
								playSection(modelList,imageModelList);
								time= new int[imageModelList.size()];
								for(int j=0;j<time.length;j++){
									time[j]=imageModelList.get(j).time;
								}					
							}
						}
					}, MoocApplication.getInstance());
				} 
			} else {
				MCToast.show(this, "没有节 点信息");
			}
		} else if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY) {
			MCToast.show(this, "节点信息不存在！");
		} else {
			MCToast.show(this, "未知错误！");
		}
	}
	/**
	 * Moves each node into childSections, then splits those into chapters and images. Only
	 * chapters go into the drawer. totalTime adds up only nodes that isParent still reports as
	 * parents after setParent(false), and startRecord acts only when that total is positive.
	 */
	public void playSection(List<MCXmlSectionModel> modelList,List<MCImageSectionModel> mcImageSectionModelList) {
		List<MCXmlSectionModel> list = new ArrayList<MCXmlSectionModel>();//有缩略图的节点
		for(MCXmlSectionModel model : modelList) { //分文件夹和文件，同时将有缩略图的区分开
			model.setParent(false);
			model.setParentModel(model);
			if(!model.isParent()) {
				childSections.add(model);
				if(!TextUtils.isEmpty(model.getThumbImage())) {
					list.add(model);
				}
			} else {
				totalTime += model.getTime();
			}
		}
				for(int i=0;i<childSections.size();i++){
					if(childSections.get(i).isChapter){
						chapterList.add(childSections.get(i));
					} else {
						imageList.add(childSections.get(i));
					}
				}
				adapter.addAll(chapterList);
		
				if(childSections.size() > 0) {
					// Playback starts from the first child node, whether it is a chapter or an
					// image.
					startNewVideo(childSections.get(0),mcImageSectionModelList);
					startRecord();
				} else {
					MCToast.show(this, "节点数量为空");
				}
	}
	

	
	/**
	 * A local node is played from the segmented download task found by the raw URL; a remote node
	 * is played by its encoded URL. The seek turns the section's seconds into ms. The first slide
	 * is then shown, decoded from a file for local paths or loaded by URL. currentModel is set
	 * last, so the drawer highlight follows the node that is playing.
	 */
	private void startNewVideo(MCXmlSectionModel model,List<MCImageSectionModel> imageList) {	
		String video =StringUtils.encodeUrl(model.getVideoUrl());
		if(isLocal){
			// 本地教案的视频是分段视频的地址，离线时按它找到下载好的任务来播放
			DownloadService downloadService = MCDownloadHelper.getInstance();
			fm_video_screen.play((JalnorioSegDownloadTaskRunner) downloadService.getDownloadTaskRunner(downloadService.getDownloadTaskByUrl(model.getVideoUrl())));
		} else {
			fm_video_screen.play(video);
		}
		if(section!=null){
			fm_video_screen.seekTo(Integer.parseInt(section.getTime())*1000);
		}
		if(!StringUtils.isNetUrl(imageList.get(0).filePath)){
				Bitmap bitmap=getLocalBitmap(imageList.get(0).filePath);
				fm_video_ppt.setImageBitmapByOri(bitmap);
			} else {
				fm_video_ppt.setImageUrl(imageList.get(0).filePath);
			}
		if(section != null){
			ShowMoocCommon.startRecordTimerNew(section, this);
            ShowMoocCommon.updateTimeInfo(section.getId(), courseId, fm_video_screen.getVideoView());
		}
		currentModel = model;
	}
	
	/**
	 * Returns null when the file is missing. BitmapFactory.decodeStream also returns null when the
	 * data is not an image.
	 */
	public static Bitmap getLocalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			 FileInputStream fis = new FileInputStream(url);
			 bitmap = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final MCXmlSectionModel model  = (MCXmlSectionModel) parent.getAdapter().getItem(position);
		long currentPosition = fm_video_screen.getVideoView().getCurrentPosition();//获取播放到多少
		if(section!=null){
			MCLearningRecordService service = new MCLearningRecordService();
			service.saveVideoRecord(courseId, section.getId(),
					TimeFormatUtils.formatTime(Long.parseLong(section.getTime())*1000),
					TimeFormatUtils.formatTime(currentPosition),
					TimeFormatUtils.formatTime(fm_video_screen.getVideoView().getDuration()), new MCAnalyzeBackBlock() {
						@Override
						public void OnAnalyzeBackBlock(MCServiceResult result,List list) {
							section.setTime(String.valueOf(model.getTime() / 1000));
						}
					},MCSFPImageBaseActivity.this);
		}
		// setFromUser marks the jump as user-made for the fragment.
		fm_video_screen.setSeekTime(String.valueOf(model.getTime() / 1000));
		fm_video_screen.setFromUser(true);
		playSectionModel(model);
	    if(sd_node_drawer.isOpened()) {
			sd_node_drawer.animateClose();
		}
	}

	/**
	 * Seeks to the node time in ms, marks it current, and refreshes both adapters so the highlight
	 * moves.
	 */
	private void playSectionModel(MCXmlSectionModel model) {
		fm_video_screen.seekTo(model.getTime());
		currentModel = model;
		adapter.notifyDataSetChanged();
		if(listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}
	
	private  GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {//获取滑动的距离
			float x = e2.getX() - e1.getX();
			if (x > 0) {
				doResult(RIGHT);
			} else if (x < 0) {
				doResult(LEFT);
			}
			return true;
		}
		
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
	/**
	 * Gesture codes used by onFling and doResult.
	 */
	final int RIGHT = 0;
	final int LEFT = 1;
	/**
	 * RIGHT seeks to the previous slide's time, clamped to slide 0 once slideIndex is 1 or less.
	 * LEFT seeks to the next slide, clamped to the last. With 5 slides and slideIndex 4, LEFT
	 * seeks to slide 4's own time again.
	 */
	public void doResult(int action) {
		switch (action) {
		case RIGHT:
			if (slideIndex<=1) {
				fm_video_screen.seekTo(imageModelList.get(0).time);
			} else{
				fm_video_screen.seekTo(imageModelList.get(slideIndex-1).time);
			}
			break;
		case LEFT:
			if (slideIndex>=imageModelList.size()-1) {
				fm_video_screen.seekTo(imageModelList.get(imageModelList.size()-1).time);
			} else{
				fm_video_screen.seekTo(imageModelList.get(slideIndex+1).time);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Picks the slide whose time window holds the given position in ms, shows it and sets
	 * slideIndex. With fewer than two slides the loop body never runs. Example with slide times 0,
	 * 10000, 25000: 5000 shows slide 0 and sets slideIndex to 0, 10000 and 12000 show slide 1.
	 */
	@Override
	public void afterSeekTo(int time) {
		double curentTime=time;
		for(int i=1;i<imageModelList.size();i++){
				// This slide-1 check runs on every pass, so any position before slide 1's time
				// stops on the first pass.
				if(curentTime<imageModelList.get(1).time){
				if(!StringUtils.isNetUrl(imageModelList.get(0).filePath)){
					Bitmap bitmap=getLocalBitmap(imageModelList.get(0).filePath);
					fm_video_ppt.setImageBitmapByOri(bitmap);
				} else {
					fm_video_ppt.setImageUrl(imageModelList.get(0).filePath);
				}
				slideIndex=0;
				break;
				} else if(curentTime>=imageModelList.get(imageModelList.size()-1).time){
					if(!StringUtils.isNetUrl(imageModelList.get(imageModelList.size()-1).filePath)){
						Bitmap bitmap=getLocalBitmap(imageModelList.get(imageModelList.size()-1).filePath);
						fm_video_ppt.setImageBitmapByOri(bitmap);
					} else {
						fm_video_ppt.setImageUrl(imageModelList.get(imageModelList.size()-1).filePath);
					}
					slideIndex=imageModelList.size()-1;
					break;
				} else if(curentTime>=imageModelList.get(i-1).time&&curentTime<imageModelList.get(i).time){
					if(!StringUtils.isNetUrl(imageModelList.get(i-1).filePath)){
						Bitmap bitmap=getLocalBitmap(imageModelList.get(i-1).filePath);
						fm_video_ppt.setImageBitmapByOri(bitmap);
					} else {
						fm_video_ppt.setImageUrl(imageModelList.get(i-1).filePath);
					}
					slideIndex=i-1;
					break;
				}
				
			}
			}
	


	@Override
	protected void onPause() {
		if(fm_video_screen.getVideoView().isPlaying()){
			fm_video_screen.pause();		
		}
		
		//往服务器传播放进度
		MCLearningRecordService service = new MCLearningRecordService();
		if(courseId != null && sectionId != null) {
			service.saveBreakPointPlay(courseId, sectionId, 
					String.valueOf(fm_video_screen.getVideoView().getCurrentPosition() / 1000), new MCAnalyzeBackBlock() {
						@Override
						public void OnAnalyzeBackBlock(MCServiceResult result,List list) {
							
						}
					},MCSFPImageBaseActivity.this);
		}
		ShowMoocCommon.stopRecordTimer(sectionId);//暂停时就停止记录时间
		super.onPause();

	}
	@Override
	protected void onDestroy() {
		// Releases the player before the activity is torn down.
		fm_video_screen.release();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Restarts the time recording that onPause stopped, but only when a section came with the
		// intent.
		if(section != null) {
            ShowMoocCommon.startRecordTimerNew(section,this);
            ShowMoocCommon.updateTimeInfo(section.getId(), courseId, fm_video_screen.getVideoView());
            startRecord();
		}
		super.onResume();
	}

	private void startRecord() {
		// Course-level recording starts only when parent nodes gave a positive totalTime.
		if(totalTime > 0) {
			ShowMoocCommon.startRecordTimer(sectionId, MCBaseDefine.MCMediaType.MC_COURSEWARE_TYPE, this);
			ShowMoocCommon.updateTimeInfo(sectionId, courseId, totalTime);
		}
	}
	@Override
	public void afterBufferingUpdate(int position) {
		afterSeekTo(position);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The video height is known only after layout, so it is passed to the drawer here, once
		// the window has focus.
		sd_node_drawer.setNoTouchScope(fm_video_screen.getView().getMeasuredHeight());
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
