/*
 * Builds and posts learning-record requests. Each method fills a parameter map, passes it through
 * PreprocessParams, attaches a listener and posts it with MCNetwork. The listener hands the
 * response to analyzeDataWithResult with a model class (MCCourseModel, MCSectionModel,
 * StudyRecordModel or MCBreakPointModel), so the caller's MCAnalyzeBackBlock receives parsed
 * results. updateStudyTime ties the pieces together: when the network is available it first
 * uploads the local log file, then replays offline study-time records from OfflineDao through
 * saveTimeRecord. Every request is asynchronous, and no method here waits for a response.
 */
package com.zaldevo.imooc.logic.service_;

import android.content.Context;

import com.zaldevo.base.define.MCBaseDefine.MCMediaType;
import com.zaldevo.base.log.MCLog;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.base.network.MCBaseRequest;
import com.zaldevo.base.network.MCNetwork;
import com.zaldevo.base.network.MCNetworkBackListener;
import com.zaldevo.base.weblog.JalnorioLog;
import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.model.MCBreakPointModel;
import com.zaldevo.imooc.logic.model.MCCourseModel;
import com.zaldevo.imooc.logic.model.MCLearnOfflineRecord;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.model.StudyRecordModel;
import com.zaldevo.imooc.logic.save.MCSaveData;
import com.zaldevo.imooc.logic.utils.Const;
import com.zaldevo.imooc.logic.utils.RequestUrl;
import com.zaldevo.imooc.logic.utils.TimeFormatUtils;
import com.zaldevo.imooc.logic.whatydb.dao.base.OfflineDao;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * Holds no fields of its own; each call creates a fresh MCBaseRequest and parameter map, so
 * concurrent calls share nothing here.
 */
public class MCLearningRecordService extends MCBaseService implements
		MCLearningRecordServiceInterface {

	public MCLearningRecordService() {
		super();
	}

	@Override
	public void saveClickRecord(String courseId, String itemId,
			final MCAnalyzeBackBlock resultBack, final Context context) {
		MCBaseRequest request = new MCBaseRequest();
		request.requestUrl = RequestUrl.getInstance().SAVE_LEARNING_RECORD;
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("recordType", "0");
		params.put("courseId", courseId);
		params.put("itemId", itemId);
		// The map must be complete before this call, because the request carries PreprocessParams'
		// output, not the map itself.
		request.requestParams = this.PreprocessParams(params, context);
		request.listener = new MCNetworkBackListener() {
			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				MCLearningRecordService.this.analyzeDataWithResult(result, responeData, MCCourseModel.class, resultBack);
			}
		};
		MCNetwork.post(request,context);
	}
	
	@Override
	public void saveTimeRecord(String courseId, String itemId,
			final String studyTime,String resourceTotalTime,
			MCMediaType type, final MCAnalyzeBackBlock resultBack, 
			final Context context){
		// A null or non-numeric studyTime is caught and leaves time at 0, so the check below
		// returns silently and resultBack is never called. Example: "45" is posted, while "0",
		// "601" or "abc" stop with no callback.
		long time = 0;
		try {
			time = Long.valueOf(studyTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// only durations of 1..600 seconds are reported
		if(time==0||time>600)
			return;
		MCBaseRequest request = new MCBaseRequest();
		Map <String,String> params = new HashMap<String, String>();
		
		// Courseware goes to the SFP endpoint with totalTime as the raw number and a fixed percent
		// string; every other type goes to the timer endpoint.
		if(type==MCMediaType.MC_COURSEWARE_TYPE){
			request.requestUrl = RequestUrl.getInstance().SAVE_SFP_LEARNING_RECODE;
			params.put("entity.courseId", courseId);
			params.put("entity.scormTime", studyTime);
			params.put("entity.totalTime", resourceTotalTime);//直接传数字
			params.put("entity.itemId", itemId);
			params.put("entity.percent", "0.8 ");
			
		}else{
			request.requestUrl = RequestUrl.getInstance().SAVE_LEARNING_FOR_TIMER; 
			
			params.put("entity.itemId", itemId);
			params.put("entity.courseId", courseId);
			params.put("entity.studyTime", studyTime);
			// Unlike studyTime, this parse is not inside a try, so resourceTotalTime must be a
			// numeric string of seconds. Example: "90" becomes 90000 ms before formatTime.
			params.put("entity.resourceTotalTime",TimeFormatUtils.formatTime(Long.valueOf(resourceTotalTime)*1000));
		}
		
		request.requestParams = this.PreprocessParams(params, context); 
			// Both branches share this listener: the reply is parsed as MCCourseModel, and the raw
			// response is also printed to standard output.
			request.listener = new MCNetworkBackListener() {
				@Override
				public void onNetworkBackListener(MCCommonResult result, String responeData) {
					MCLearningRecordService.this.analyzeDataWithResult(result, responeData, MCCourseModel.class, resultBack);
					System.out.println("SFP==   "+responeData);
				}
			};
			MCNetwork.post(request,context);
	}

	@Override
	public void getCourseLearnRecord(String courseId,
			final MCAnalyzeBackBlock resultBack, final Context context) {
		MCBaseRequest request = new MCBaseRequest();
		request.requestUrl = RequestUrl.getInstance().GET_LEARNING_RECORD;
		
		// Relies on a stored user id, because toString is called directly on the stored value.
		String uid = MCSaveData.getUserInfo(Contants.USERID, context).toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("params.courseId", courseId);
		params.put("params.loginId", uid);
		params.put("params.siteCode", Const.SITECODE);
		request.requestParams = this.PreprocessParams(params, context);
		request.listener = new MCNetworkBackListener() {
			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				MCLearningRecordService.this.analyzeDataWithResult(result, responeData, MCSectionModel.class, resultBack);
			}
		};
		MCNetwork.post(request,context);
	}

	/**
	 * Queries the study record for one item, passing the video's total time, and parses the reply
	 * as StudyRecordModel.
	 */
	public void getVideoRecord(String courseId, String itemId,
			String videoTime, final MCAnalyzeBackBlock resultBack, final Context context) {
		MCBaseRequest request = new MCBaseRequest();
		request.requestUrl = RequestUrl.getInstance().GET_VIDEO_LEARNING_RECORD;
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("page.searchItem.courseId", courseId);
		params.put("page.searchItem.itemId", itemId);
		params.put("page.searchItem.videoTotalTime", videoTime);
		request.requestParams = this.PreprocessParams(params, context);
		request.listener = new MCNetworkBackListener() {
			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				MCLearningRecordService.this.analyzeDataWithResult(result, responeData, StudyRecordModel.class, resultBack);
			}
		};
		MCNetwork.post(request, context);
	}
	
	/**
	 * Uses the same timer endpoint as the non-courseware branch of saveTimeRecord, but sends start
	 * and end times and an unformatted totalTime, with no 600-second check.
	 */
	public void saveVideoRecord(String courseId, String itemId,
			String startTime, String endTime, String totalTime,
			final MCAnalyzeBackBlock resultBack, final Context context) {
		MCBaseRequest request = new MCBaseRequest();
		request.requestUrl = RequestUrl.getInstance().SAVE_LEARNING_FOR_TIMER;
		
		Map<String, String> params  =  new HashMap<String, String>();
		params.put("entity.courseId", courseId);
		params.put("entity.itemId", itemId);
		params.put("entity.startTime", startTime);
		params.put("entity.endTime", endTime);
		params.put("entity.resourceTotalTime", totalTime);
		request.requestParams = this.PreprocessParams(params, context);
		request.listener = new MCNetworkBackListener() {
			
			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				MCLearningRecordService.this.analyzeDataWithResult(result, responeData, StudyRecordModel.class, resultBack);
			}
		};
		MCNetwork.post(request, context);
	}

	/**
	 * Stores a playback position (videoTime) for an item; the reply is parsed as
	 * MCBreakPointModel.
	 */
	public void saveBreakPointPlay(String courseId, String itemId,
			String videoTime, final MCAnalyzeBackBlock resultBack, final Context context) {
		MCBaseRequest request = new MCBaseRequest();
		request.requestUrl = RequestUrl.getInstance().SAVE_BREAKPOINT_PLAY;
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("entity.courseId", courseId);
		params.put("entity.itemId", itemId);
		params.put("entity.videoTime", videoTime);
		request.requestParams = this.PreprocessParams(params, context);
		request.listener = new MCNetworkBackListener() {
			
			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				MCLearningRecordService.this.analyzeDataWithResult(result, responeData, MCBreakPointModel.class, resultBack);
			}
		};
		MCNetwork.post(request, context);
	}

	/**
	 * When Const.IS_XL is set, the item filter comes from the global Const.ITEM_ID rather than a
	 * parameter, so that value must be set before calling.
	 */
	public void getBreakPointPlay(String courseId, final MCAnalyzeBackBlock resultBack, final Context context) {
		MCBaseRequest request = new MCBaseRequest();
		request.requestUrl = RequestUrl.getInstance().GET_BREAKPOINT_PLAY;
		
		Map<String, String> params = new HashMap<String, String>();
			if (Const.IS_XL) {
				params.put("page.searchItem.itemId", Const.ITEM_ID);
			}
			params.put("page.searchItem.courseId", courseId);
		request.requestParams = this.PreprocessParams(params, context);
		request.listener = new MCNetworkBackListener() {
			
			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				MCLearningRecordService.this.analyzeDataWithResult(result, responeData, MCBreakPointModel.class, resultBack);
			}
		};
		MCNetwork.post(request, context);
	}
	
	/**
	 * Same request as getBreakPointPlay, but the caller always passes the item id.
	 */
	public void xl_getBreakPointPlay(String courseId, String itemId, final MCAnalyzeBackBlock resultBack, final Context context) {
		MCBaseRequest request = new MCBaseRequest();
		request.requestUrl = RequestUrl.getInstance().GET_BREAKPOINT_PLAY;
		
		Map<String, String> params = new HashMap<String, String>();
			params.put("page.searchItem.courseId", courseId);
			params.put("page.searchItem.itemId", itemId);
		request.requestParams = this.PreprocessParams(params, context);
		request.listener = new MCNetworkBackListener() {
			
			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				MCLearningRecordService.this.analyzeDataWithResult(result, responeData, MCBreakPointModel.class, resultBack);
			}
		};
		MCNetwork.post(request, context);
	}
	
	@Override
	public void recordJalnorioLog(final Context context) {
		MCBaseRequest request = new MCBaseRequest();
		Map<String,String> params = new HashMap<String, String>();
		request.requestUrl = "http://weblog.example/2.was";
		long start = System.currentTimeMillis();
		try {
			// log entries are separated by "@@"; the part before the first separator is skipped
			String[] strings = JalnorioLog.is2Str(context.openFileInput("mooc.txt")).split("@@");
			request.fileParams = new ArrayList<>();
			for (int i=0; i<strings.length; i++){
				try{
					if (strings.length<1)
						break;
					// Example: "a@@b@@c" splits into ["a","b","c"]; "a" is skipped, and "b" and
					// "c" become two "info" parameters.
					if (i==0)
						continue;
					request.fileParams.add(new BasicNameValuePair("info", strings[i]));
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A missing file, or one with no "@@" separator, leaves nothing to send, so no request is
		// made.
		if (request.fileParams == null || request.fileParams.size() == 0) {
			return;
		}
		// Logs the time spent reading and splitting the file, in milliseconds.
		MCLog.d(MCLearningRecordService.class.getSimpleName(), "解析日志耗时："+(System.currentTimeMillis()-start));
		// The map is empty, so the body holds only the preprocessed parameters plus the file
		// parameters.
		request.requestParams = this.PreprocessParams(params, context);
		request.listener = new MCNetworkBackListener() {
			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_SUCCESS) {
					// Rebuilds the path from getFilesDir, the same directory that openFileInput
					// read from.
					File fileByName = new File(context.getFilesDir().getAbsolutePath()+"/mooc.txt");
					if (fileByName.exists()) {
						fileByName.delete();
					}
					MCLog.d(MCLearningRecordService.class.getSimpleName(), "日志上传成功并已删除！");
				} else {
					MCLog.d(MCLearningRecordService.class.getSimpleName(), "日志上传失败！");
				}
			}
		};
		MCNetwork.post(request, context);
	}
	
	/**
	 * Does nothing when there is no network, leaving both the log file and the offline records for
	 * a later call.
	 */
	public void updateStudyTime(final Context context){
		if (!MCNetwork.checkedNetwork(context))
				return;
		
		// The log upload is started but not awaited; it runs alongside the record uploads below.
		this.recordJalnorioLog(context);
		
		final OfflineDao dao = new OfflineDao();
		List<MCLearnOfflineRecord> list = dao.queryAll();
		for(int i=0;i<list.size();i++)
		{
			final MCLearnOfflineRecord record = list.get(i);
			// Records whose study time is "0" are not sent.
			if(!record.getStudyTime().equals("0"))
			{
				String courseId = record.getCourseId();
				// The record's id is sent as the item id. These values are final because the
				// callback runs after the loop has moved on.
				final String itemId = record.getId();
				final String studyTime = record.getStudyTime();
				String resourceTotalTime = record.getTotalTime();
				
				// Type 0 maps to video, and any other value maps to courseware. Records that
				// saveTimeRecord drops (over 600 seconds or non-numeric) get no callback, so the
				// DAO is not updated for them and they are considered again on every run.
				this.saveTimeRecord(courseId, itemId, studyTime,resourceTotalTime, record.getType()==0?MCMediaType.MC_VIDEO_TYPE:MCMediaType.MC_COURSEWARE_TYPE,
						new MCAnalyzeBackBlock() {
					
							@Override
							public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
								if(result.getResultCode()==MCResultCode.MC_RESULT_CODE_SUCCESS)
								{
									// Passes the DAO the exact studyTime string that was sent,
									// keyed by item id; on failure the record is left as it was.
									dao.updateStudyTime(studyTime, itemId);
									MCLog.d("第一次启动测试", "更新成功");
								}
								else
								{
									MCLog.d("第一次启动测试", "更新失败");
								}
							}
						}, context);
			}
		}
	}
}
