/*
 * Lists downloaded courses with their section count, downloaded size and a downloading marker,
 * above a bar showing used against free storage. It builds on the paged list base, but requestData
 * and every refresh trigger call getAllDownloadCourse with this fragment as callback. Its own
 * OnAnalyzeBackBlock rebuilds the whole list on each answer. The triggers are a content observer
 * on the download table, an SD card status broadcast, a RESULT_OK return from the sections screen,
 * and a handler message that repeats every five seconds. onDestroy removes the observer, the
 * receiver and the pending handler messages that onActivityCreated set up.
 */
package com.zaldevo.imooc.ui.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.adaper.BaseAdapterHelper;
import com.zaldevo.base.adaper.QuickAdapter;
import com.zaldevo.base.asyncimage.MCAsyncImageDefine;
import com.zaldevo.base.asyncimage.MCCacheManager;
import com.zaldevo.base.asyncimage.MCImageView;
import com.zaldevo.base.define.MCBaseDefine;
import com.zaldevo.base.download.MCDownloadQueue;
import com.zaldevo.base.download.MCDownloadVideoNode;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.db.DBCommon;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.save.MCSaveData;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.service_.MCDownloadService;
import com.zaldevo.imooc.logic.service_.MCDownloadServiceInterface;
import com.zaldevo.imooc.logic.utils.FileUtils;
import com.zaldevo.imooc.ui.base.MCBaseV4ListFragment;
import com.zaldevo.uikit.resolution.MCResolution;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadFragment extends MCBaseV4ListFragment {
    private static String TAG = DownloadFragment.class.getSimpleName();
    private List list = new ArrayList();
    /**
     * Created in onActivityCreated before super runs, because the base calls requestData from
     * there.
     */
    private MCDownloadServiceInterface mDownloadService = null;
    /**
     * Looked up among the activity's views rather than this fragment's root, so the storage bar
     * must be in the activity layout.
     */
    private ImageView used_img;
    private TextView sdcard_space;
    /**
     * Flag shared between the loop in OnAnalyzeBackBlock and the section query callback it passes.
     */
    boolean isExists = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mDownloadService = new MCDownloadService();
        used_img = (ImageView) getActivity().findViewById(R.id.used_img);
        sdcard_space = (TextView) getActivity().findViewById(R.id.sdcard_space);
        // The storage bar is filled once at start; later updates come from the observer, handler
        // and onActivityResult.
        showSdCardSpace();
        // With notifyForDescendants set to true, changes to any URI under the download table also
        // reach the observer.
        getActivity().getContentResolver().registerContentObserver(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, true, observer);
        // Message 0 redraws rows and message 1 reloads the list; both first fire after 5000 ms.
        handler.sendEmptyMessageDelayed(0,5000);
        handler.sendEmptyMessageDelayed(1,5000);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Contants.SDCARD_STATUS_CHANGED);
        getActivity().registerReceiver(receiver, filter);
        // super runs last so the service and views above already exist when the base calls
        // initAdapter and requestData.
        super.onActivityCreated(savedInstanceState);
    }
    @Override
	public void OnAnalyzeBackBlock(MCServiceResult result, List retList) {
    	// Unlike the base handler, this never appends or reads mCurrentPage: every answer clears
    	// and rebuilds the full list.
    	adapter.clear();
    	removeLoading();
        if(result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
        	mListView.setAdapterViewWhenHasData();
        	List<MCDownloadVideoNode> nodeList = new ArrayList<MCDownloadVideoNode>();
            Iterator<MCDownloadVideoNode> nodeIter = ((List<MCDownloadVideoNode>) retList).iterator();
            while(nodeIter.hasNext()) {
                MCDownloadVideoNode videoNode = nodeIter.next();
                // Reset for each course before its section query so a value left from the previous
                // course does not carry over.
                isExists=false;
                // Asks for every downloaded section of this course; the callback reports back only
                // through the shared isExists flag.
                mDownloadService.getAllDownloadSectionByCourseId(MCBaseDefine.MCDownloadNodeType.MC_SFP_AND_VIDEO_TYPE, videoNode.getCourseId(), new MCAnalyzeBackBlock() {

                    public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
                        if(result.getResultCode()==MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS){
                            Iterator<MCDownloadVideoNode> innerIter = ((List<MCDownloadVideoNode>) resultList).iterator();
                            while(innerIter.hasNext()) {
                                MCDownloadVideoNode item = innerIter.next();
                                if(item.isDownloadOver() && item.nodeType != MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE){
                                    isExists=true;
                                }else{
                                    isExists=true;
                                }
                            }
                        }
                    }
                }, getActivity());
                // The course is kept only if the flag is set by the time the section query call
                // has returned.
                if(isExists){
                    nodeList.add(videoNode);
                }
            }
            adapter.addAll(nodeList);
        }
        else if(result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY){
            // An empty result shows the no-download guidance; codes other than SUCCESS and EMPTY
            // leave the cleared list with no guidance.
            mListView.setGuidanceViewWhenNoData(R.drawable.no_download_icon, R.string.no_download_label);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 is the one the item click passes to startActivityForResult; only a
        // RESULT_OK return reloads courses and storage space.
        if(requestCode == 10 && resultCode == Activity.RESULT_OK) {
            mDownloadService.getAllDownloadCourse(MCBaseDefine.MCDownloadNodeType.MC_SFP_AND_VIDEO_TYPE, this, getActivity());
            showSdCardSpace();
        }
        super.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onDestroy() {
        getActivity().getContentResolver().unregisterContentObserver(observer);
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // receiver was never registered
        }
        // Drops both pending loops so neither runs after the fragment is destroyed.
        handler.removeMessages(0);
        handler.removeMessages(1);
        super.onDestroy();
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int delay = 5000;
            if (msg.what == 0) {
                // Message 0 redraws rows so downloading markers update, and it posts itself again
                // only while the queue still has downloads. Once nothing is downloading the loop
                // stops, and only onActivityCreated posts message 0 again.
                adapter.notifyDataSetChanged();
                if (MCDownloadQueue.getInstance().getDownloadingSize(MCBaseDefine.MCDownloadNodeType.MC_SFP_AND_VIDEO_TYPE) > 0) {
                    sendEmptyMessageDelayed(0, delay);
                } else {
                    removeMessages(0);
                }
            } else if (msg.what == 1) {
                // Message 1 reloads the course list and storage space and reposts itself with no
                // condition until onDestroy removes it.
                showSdCardSpace();
                mDownloadService.getAllDownloadCourse(MCBaseDefine.MCDownloadNodeType.MC_SFP_AND_VIDEO_TYPE, DownloadFragment.this, getActivity());
                sendEmptyMessageDelayed(1, delay);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Built with handler, so onChange is delivered through that handler.
     */
    private ContentObserver observer = new ContentObserver(handler) {
        public void onChange(boolean selfChange) {
            // Database changes reload only while the page is visible to the user; the timed reload
            // in message 1 has no such check.
            if(getUserVisibleHint()){
                mDownloadService.getAllDownloadCourse(MCBaseDefine.MCDownloadNodeType.MC_SFP_AND_VIDEO_TYPE, DownloadFragment.this, getActivity());
                showSdCardSpace();
            }

            super.onChange(selfChange);
        }
    };

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Opens the sections screen with courseId and courseName extras, using request code 10,
        // which onActivityResult checks.
        MCDownloadVideoNode viewNode = (MCDownloadVideoNode) parent.getAdapter().getItem(position);
        Intent intent = new Intent(getActivity(), DownloadSectionsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseId", viewNode.getCourseId());
        bundle.putString("courseName", viewNode.getCourseName());
        intent.putExtras(bundle);
        startActivityForResult(intent, 10);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An SD card status change reloads the course list whether or not the page is visible.
            if (intent.getAction().equals(Contants.SDCARD_STATUS_CHANGED)) {
                mDownloadService.getAllDownloadCourse(MCBaseDefine.MCDownloadNodeType.MC_SFP_AND_VIDEO_TYPE, DownloadFragment.this, getActivity());
            }
        }
    };

    @SuppressLint("StringFormatMatches")
    private void showSdCardSpace() {
        long allsize;
        long sdsize;
        // With two cards the saved download path is measured; otherwise primary external storage
        // is measured.
        if(FileUtils.isTwoSdcard(getActivity())) {
            allsize = FileUtils.getAllSDSize(MCSaveData.getDownloadSDcardPath(getActivity()));
            sdsize = FileUtils.getAvailaleSDSize(MCSaveData.getDownloadSDcardPath(getActivity()));
        } else {
            allsize = FileUtils.getAllSDSize(Environment.getExternalStorageDirectory().getPath());
            sdsize = FileUtils.getAvailaleSDSize(Environment.getExternalStorageDirectory().getPath());
        }
        try {
            // Shows used space (total minus available) and free space, each formatted by
            // FormetFileSize.
            sdcard_space.setText(getActivity().getString(R.string.space_label,FileUtils.FormetFileSize(allsize - sdsize),FileUtils.FormetFileSize(sdsize)));
            ViewGroup.LayoutParams layoutParams = used_img.getLayoutParams();
            // Multiplies before dividing so the fraction is not truncated; with 32 GB total and 8
            // GB free on a 1080-pixel-wide screen, used is 24 GB and the bar is 24 × 1080 / 32 =
            // 810 pixels.
            layoutParams.width = (int) ((allsize-sdsize) * MCResolution.getInstance(getActivity()).getDevWidth(getActivity())/allsize);
            used_img.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	@Override
	public void requestData() {
		// Ignores mCurrentPage, so header and footer pulls both reload the full list of downloaded
		// courses.
		mDownloadService.getAllDownloadCourse(MCBaseDefine.MCDownloadNodeType.MC_SFP_AND_VIDEO_TYPE, this, getActivity());
	}
	@Override
	public void doAfterItemClick(Object obj) {
        // Builds the same sections-screen intent with request code 10 as onItemClick.
        MCDownloadVideoNode viewNode = (MCDownloadVideoNode) obj;
        Intent intent = new Intent(getActivity(), DownloadSectionsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseId", viewNode.getCourseId());
        bundle.putString("courseName", viewNode.getCourseName());
        intent.putExtras(bundle);
        startActivityForResult(intent,10);
	}
	@Override
	public void initAdapter() {
		adapter = new QuickAdapter<MCDownloadVideoNode>(
				getActivity(), R.layout.download_course_item_layout) {

							@Override
							protected void convert(final BaseAdapterHelper helper,
									final MCDownloadVideoNode item) {
								final MCImageView imageView = helper.getView(R.id.image);
								helper.setText(R.id.name, item.getCourseName());
								helper.setText(R.id.desc, item.getCourseName());
								// Alpha 0 hides the description text while it keeps its place in
								// the row layout.
								helper.setAlpha(R.id.desc, 0);
								helper.setImageResource(R.id.left,R.drawable.download_count_icon);
								helper.setImageResource(R.id.right, R.drawable.download_size_icon);
                                
                                // INVISIBLE keeps the marker's space, so rows do not shift when a
                                // download starts or ends.
                                if(MCDownloadQueue.getInstance().isCourseDownloading(item.getCourseId())) {
                                	helper.getView(R.id.downloading_img).setVisibility(View.VISIBLE);
                                } else {
                                	helper.getView(R.id.downloading_img).setVisibility(View.INVISIBLE);
                                }
								// Each bind starts two service queries; their callbacks write into
								// the row held by this helper.
								mDownloadService.getSectionCountByCourseId(MCBaseDefine.MCDownloadNodeType.MC_SFP_AND_VIDEO_TYPE, item.getCourseId(), new MCAnalyzeBackBlock() {
											// 获得下载的视频数量
											@Override
											public void OnAnalyzeBackBlock(
													MCServiceResult result,
													List objs) {
												// Shows the first element of the result list as the
												// downloaded section count.
												helper.setText(R.id.learnedcount_tv,objs.get(0).toString());
											}
								}, getActivity());
								mDownloadService.getTotalSizeByCourseId(MCBaseDefine.MCDownloadNodeType.MC_SFP_AND_VIDEO_TYPE, item.getCourseId(), new MCAnalyzeBackBlock() {
											// 获得所有已下载视频的大小
											@Override
											public void OnAnalyzeBackBlock(
													MCServiceResult result,
													List objs) {
												// The first element's text is parsed as a byte count
												// and formatted for display.
												helper.setText(R.id.learnedtime_tv, FileUtils.FormetFileSize(Long.valueOf(objs.get(0).toString())));
											}
								}, getActivity());
								ViewGroup.LayoutParams layoutParams = helper.getView(R.id.image).getLayoutParams();
								// Width is scaled from COURSE_IMAGE_WIDTH, and height is derived
								// from that width.
								layoutParams.width = MCResolution.getInstance(getActivity()).scaleWidth(Contants.COURSE_IMAGE_WIDTH);
								layoutParams.height = MCResolution.getInstance(getActivity()).scaleHeightByScaleWidth(layoutParams.width);
								helper.getView(R.id.image).setLayoutParams(layoutParams);
								ViewGroup.LayoutParams contentLayoutLp = helper.getView(R.id.content_layout).getLayoutParams();
								// The content layout takes the same size as the image.
								contentLayoutLp.width = layoutParams.width;
								contentLayoutLp.height = layoutParams.height;
								helper.getView(R.id.content_layout).setLayoutParams(contentLayoutLp);
								// Loads a circle-cropped image at the computed size, with a
								// default background resource set for the view.
								helper.setImageUrl(R.id.image, item.getCourseImageUrl(), MCCacheManager.getInstance().getImageLoader(), layoutParams.width, layoutParams.height, false, MCAsyncImageDefine.ImageType.CICLE_IMAGE, null);
								imageView.setDefaultImageResId(R.drawable.course_default_bg);
							}

				};

	}
	@Override
	public int getRootViewId() {
		// This layout must also hold the mListView view that the base casts in onCreateView.
		return R.layout.download_layout;
	}

}
