/*
 * Fetches courseware data and queues courseware downloads. getLiveOnLineInfo and getNewSFPInfo
 * post to the site and let analyzeDataWithResult read the envelope into one model class;
 * getSfpVideoUrl posts to the storage service with a header. The three section methods parse a
 * presentation on a worker thread through SectionsTask and answer on the main thread.
 * addCheckSFPToDownloadQueueNew first prepares local files in the background, then requests each
 * video's address and queues one download node per successful answer. It calls back once, through
 * queueResult, after every request has answered.
 */
package com.zaldevo.imooc.logic.service_;

import android.content.Context;

import com.zaldevo.base.define.MCBaseDefine.MCDownloadNodeType;
import com.zaldevo.base.download.MCDownloadQueue;
import com.zaldevo.base.download.MCDownloadVideoNode;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.base.model.MCXmlSectionModel;
import com.zaldevo.base.model.SFPSectionModel;
import com.zaldevo.base.model.SFPVideoUrlModel;
import com.zaldevo.base.network.MCBaseRequest;
import com.zaldevo.base.network.MCHttpClient;
import com.zaldevo.base.network.MCNetwork;
import com.zaldevo.base.network.MCNetworkBackListener;
import com.zaldevo.base.utils.CommonUtils;
import com.zaldevo.base.utils.ParseXMLUtil;
import com.zaldevo.imooc.logic.model.MCChapterAndSectionModel;
import com.zaldevo.imooc.logic.model.MCCourseModel;
import com.zaldevo.imooc.logic.model.MCLiveOnLineModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.utils.Const;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * 电子课件：课件信息、教案节点、视频地址，以及把选中的课件加入下载队列。
 * 教案在云盘上，地址为 downloadbyte?token=<用户名/站点>&path=<课件目录>/Data/jalnorioPresentation.xml
 */
public class MCCourseService extends MCBaseService implements MCCourseServiceInterface {

	// 云盘：按视频文件的路径取分段视频的地址
	private static final String SFP_VIDEO_URL = "http://storage.example/api/videourl";

	/**
	 * 直播小节的信息（MCLiveOnLineModel）
	 */
	public void getLiveOnLineInfo(String itemId, final MCAnalyzeBackBlock resultBack, Context context) {
		MCBaseRequest request = new MCBaseRequest();
		request.requestUrl = Const.SITE_LOCAL_URL + "/mobile/courseWareLearn_queryLiveInfo.action";
		Map<String, String> params = new HashMap<String, String>();
		params.put("itemId", itemId);
		request.requestParams = this.PreprocessParams(params, context);
		request.listener = new MCNetworkBackListener() {
			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				// A network failure arrives here as a non-success result and ends as FAILURE with
				// no models.
				MCCourseService.this.analyzeDataWithResult(result, responeData, MCLiveOnLineModel.class, resultBack);
			}
		};
		MCNetwork.post(request, context);
	}

	/**
	 * 课件小节的信息（SFPSectionModel）
	 */
	public void getNewSFPInfo(String sectionId, final MCAnalyzeBackBlock resultBack, Context context) {
		MCBaseRequest request = new MCBaseRequest();
		request.requestUrl = Const.SITE_LOCAL_URL + "/mobile/courseWareLearn_querySfpInfo.action";
		Map<String, String> params = new HashMap<String, String>();
		// The section id is sent under the key itemId.
		params.put("itemId", sectionId);
		request.requestParams = this.PreprocessParams(params, context);
		request.listener = new MCNetworkBackListener() {
			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				MCCourseService.this.analyzeDataWithResult(result, responeData, SFPSectionModel.class, resultBack);
			}
		};
		MCNetwork.post(request, context);
	}

	/**
	 * 取课件视频的分段视频地址；回答原文存入Const.SFP_VIDEO
	 */
	public void getSfpVideoUrl(String header, String path, final MCAnalyzeBackBlock resultBack, Context context) {
		MCBaseRequest request = new MCBaseRequest();
		request.requestUrl = SFP_VIDEO_URL;
		Map<String, String> params = new HashMap<String, String>();
		params.put("path", path);
		request.requestParams = this.PreprocessParams(params, context);
		request.listener = new MCNetworkBackListener() {
			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				// Stores the raw answer, failed or not, before parsing. When several requests run
				// at once, as in queueVideos, it holds whichever one answered last.
				Const.SFP_VIDEO = responeData;
				MCCourseService.this.analyzeDataWithResult(result, responeData, SFPVideoUrlModel.class, resultBack);
			}
		};
		// header is the cloud user/site value; queueVideos passes model.cloudUserName.
		MCNetwork.postSFP(header, request, context);
	}

	/**
	 * path为课件的imsmanifest.xml地址，教案下到用户名/站点的目录下再解析
	 */
	@Override
	public void xlgetSFPSectionsByPath(final String header, String link, final String path,
			MCAnalyzeBackBlock resultBack, Context context) {
		// Each SectionsTask subclass supplies only parse; SectionsTask handles failures and the
		// callback.
		new SectionsTask(resultBack) {
			@Override
			void parse(List<MCXmlSectionModel> list) {
				ParseXMLUtil.xlParseDoubleMp4(header, path, list);
			}
		}.start();
	}

	@Override
	public void xlgetLocalSFPSectionsByPath(final String sectionId, final String xmlPath,
			MCAnalyzeBackBlock resultBack, Context context) {
		new SectionsTask(resultBack) {
			@Override
			void parse(List<MCXmlSectionModel> list) {
				ParseXMLUtil.parseLoaclPresentation(xmlPath, sectionId, list);
			}
		}.start();
	}

	/**
	 * url为教案本身的地址
	 */
	@Override
	public void getSFPSectionsByMobileXml(final String url, MCAnalyzeBackBlock resultBack) {
		new SectionsTask(resultBack) {
			@Override
			void parse(List<MCXmlSectionModel> list) {
				ParseXMLUtil.xlParseDoubleMp4ToDownload("mobile", url, list);
			}
		}.start();
	}

	/**
	 * 把选中的课件加入下载队列（已在队列中的跳过）。先在后台把每个课件的教案和幻灯片图片下到
	 * CommonUtils.basePath/<itemId>/，教案改指本地图片；再取课件视频的分段视频地址，写进本地教案，
	 * 交给下载队列下载。全部处理完后回调
	 */
	public void addCheckSFPToDownloadQueueNew(final MCCourseModel course,
			final List<MCChapterAndSectionModel> checkedList, final MCAnalyzeBackBlock resultBack,
			final Context context) {
		// Filled on the worker thread and read in DoAfterExecute on the main thread. AsyncTask
		// runs onPostExecute only after doInBackground returns, so the reads see the finished
		// collections.
		final List<MCChapterAndSectionModel> prepared = new ArrayList<MCChapterAndSectionModel>();
		// Keyed by the model object itself. MCChapterAndSectionModel does not override equals or
		// hashCode, so each key is one instance.
		final Map<MCChapterAndSectionModel, String> localXmls = new HashMap<MCChapterAndSectionModel, String>();
		final Map<MCChapterAndSectionModel, String> videoPaths = new HashMap<MCChapterAndSectionModel, String>();
		new MCAsyncTask(new MCAsyncTaskInterface() {
			@Override
			public String DoInBackground(MCAsyncTask task) {
				for (MCChapterAndSectionModel model : checkedList) {
					String itemId = model.getSection().getId();
					// The queue key is the section id plus "SFP", the same id given to the node in
					// queueVideos. Section 42, already queued as "42SFP", is skipped.
					if (MCDownloadQueue.mDownloadTasks.containsKey(itemId + "SFP")) {
						continue;
					}
					// Each item has its own try, so an exception drops only that courseware, which
					// then never reaches prepared.
					try {
						List<MCXmlSectionModel> list = new ArrayList<MCXmlSectionModel>();
						// Fills list with the slides and returns the path of this item's local
						// presentation.
						String xmlPath = ParseXMLUtil.xlParseDoubleMp4ToDownload(itemId, model.xmlPath, list);
						// Strips the presentation file to get the courseware folder:
						// c/w1/Data/jalnorioPresentation.xml becomes c/w1/. replace removes every
						// occurrence of the text.
						String base = model.xmlPath.replace("Data/jalnorioPresentation.xml", "");
						for (MCXmlSectionModel slide : list) {
							downloadImage(base, slide.filePicName, itemId);
							downloadImage(base, slide.thumbName, itemId);
						}
						// Writes the slide list to the local presentation after all its images
						// have been requested.
						ParseXMLUtil.writeToPresentionXml(itemId, xmlPath, list);
						localXmls.put(model, xmlPath);
						// Only the first slide's video is used, and an empty slide list throws
						// here, so the item is skipped. For example, cloudPath a/b and video v.mp4
						// give a/b/v.mp4.
						videoPaths.put(model, model.cloudPath + "/" + list.get(0).getVideoUrl());
						// Added last, so prepared holds only items where every step finished.
						prepared.add(model);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			public void DoAfterExecute(String result) {
				// Runs on the main thread. An empty prepared list still reaches the callback
				// through queueVideos.
				queueVideos(course, prepared, localXmls, videoPaths, resultBack, context);
			}

			@Override
			public void onProgressUpdate(Integer values) {
			}
		}).executeOnExecutor(MCHttpClient.THREAD_POOL_EXECUTOR, 0);
	}

	/**
	 * 逐个取视频地址并加入下载队列，最后一个回来后回调
	 */
	private void queueVideos(final MCCourseModel course, final List<MCChapterAndSectionModel> prepared,
			final Map<MCChapterAndSectionModel, String> localXmls, final Map<MCChapterAndSectionModel, String> videoPaths,
			final MCAnalyzeBackBlock resultBack, Context context) {
		// Index 0 counts answers and index 1 counts nodes the queue accepted. It is an array so
		// the callbacks can change the counts.
		final int[] answered = { 0, 0 };
		if (prepared.isEmpty()) {
			// No request will be sent, so the result is reported now: queueResult(0) gives
			// FAILURE.
			resultBack.OnAnalyzeBackBlock(queueResult(0), new ArrayList());
			return;
		}
		for (final MCChapterAndSectionModel model : prepared) {
			// One request per item, all sent at once, so answers may arrive in any order.
			getSfpVideoUrl(model.cloudUserName, videoPaths.get(model), new MCAnalyzeBackBlock() {
				@Override
				public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
					// EMPTY and FAILURE answers still count toward the total but queue nothing.
					if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_SUCCESS) {
						// Only the first model in the answer is used.
						String videoUrl = ((SFPVideoUrlModel) resultList.get(0)).videoUrl;
						String xmlPath = localXmls.get(model);
						// Errors in the rewrite are swallowed, so the node is still queued with
						// this path.
						writeVideoUrlToPresentation(xmlPath, videoUrl);
						MCDownloadVideoNode node = new MCDownloadVideoNode();
						// The SFP suffix gives the same key that addCheckSFPToDownloadQueueNew
						// checks before preparing an item.
						node.setSectionId(model.getSection().getId() + "SFP");
						node.setResourceSection(model.getSection().getId());
						node.setSectionName(model.getSection().getName());
						node.setCourseId(course.getId());
						node.setCourseName(course.getName());
						node.setCourseImageUrl(course.getImageUrl());
						node.setParent(true);
						node.setWareXmlPath(xmlPath);
						// Marks the node as courseware. filePicName carries the item type, such as
						// video_image.
						node.nodeType = MCDownloadNodeType.MC_SFP_TYPE;
						node.filePicName = model.download_Type;
						node.downloadUrl = videoUrl;
						// Only a true result counts as added.
						if (MCDownloadQueue.getInstance().addDownloadTask(node)) {
							answered[1]++;
						}
					}
					// Reports once, on the last answer. For example, with three items where two
					// answers succeed and the queue accepts one, the third answer calls back with
					// queueResult(1), which gives SUCCESS.
					if (++answered[0] == prepared.size()) {
						resultBack.OnAnalyzeBackBlock(queueResult(answered[1]), new ArrayList());
					}
				}
			}, context);
		}
	}

	/**
	 * An added count above 0 gives 200 and SUCCESS; 0 gives 400 and FAILURE. Each case has its own
	 * message.
	 */
	private static MCServiceResult queueResult(int added) {
		MCServiceResult result = new MCServiceResult();
		result.setErrorcode(added > 0 ? RESULT_OK : RESULT_REFUSED);
		result.setResultCode(added > 0 ? MCResultCode.MC_RESULT_CODE_SUCCESS : MCResultCode.MC_RESULT_CODE_FAILURE);
		result.setResultDesc(added > 0 ? "已加入缓存队列" : "没有可加入缓存队列的内容");
		return result;
	}

	/**
	 * 下载教案中的图片（相对课件目录的"目录/文件名"）到本地课件目录
	 */
	private static void downloadImage(String base, String name, String itemId) {
		// Matches on contains, not on the file ending, and skips null names and other file types.
		// For example, pics/p1.png is fetched from base plus pics/p1.png into basePath plus
		// itemId.
		if (name != null && (name.contains(".jpg") || name.contains(".png"))) {
			CommonUtils.downloadFileWithChinese(base + name, CommonUtils.basePath + itemId);
		}
	}

	/**
	 * 本地教案的视频改为分段视频的地址，离线时按它找下载好的视频
	 */
	private static void writeVideoUrlToPresentation(String xmlPath, String videoUrl) {
		try {
			// Reads the whole local file into memory first, so the document can be written back
			// over the same path.
			Document document = SAXReader.createDefault().read(new File(xmlPath));
			// Finds properties under the root, then video under properties, and replaces the video
			// text.
			ParseXMLUtil.getMatchElementByName("video",
					ParseXMLUtil.getMatchElementByName("properties", document.getRootElement())).setText(videoUrl);
			OutputFormat format = OutputFormat.createPrettyPrint();
			// Writes the document back over the same file, pretty-printed as UTF-8.
			format.setEncoding("utf-8");
			XMLWriter writer = new XMLWriter(new FileWriter(xmlPath), format);
			writer.write(document);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在后台解析教案，完成后在主线程回调：有节点为SUCCESS，没有为EMPTY，出错（如教案取不到）为FAILURE
	 */
	private abstract static class SectionsTask implements MCAsyncTaskInterface {
		/**
		 * resultBack is called once, from DoAfterExecute.
		 */
		private MCAnalyzeBackBlock resultBack;
		/**
		 * list and failed are set on the worker thread and read in DoAfterExecute after it ends. A
		 * second call to start would add to the same list.
		 */
		private List<MCXmlSectionModel> list = new ArrayList<MCXmlSectionModel>();
		private boolean failed;

		SectionsTask(MCAnalyzeBackBlock resultBack) {
			this.resultBack = resultBack;
		}

		abstract void parse(List<MCXmlSectionModel> list);

		void start() {
			new MCAsyncTask(this).executeOnExecutor(MCHttpClient.THREAD_POOL_EXECUTOR, 0);
		}

		@Override
		public String DoInBackground(MCAsyncTask task) {
			try {
				parse(list);
			} catch (Exception e) {
				e.printStackTrace();
				// Any partial output is discarded in DoAfterExecute.
				failed = true;
			}
			return null;
		}

		@Override
		public void DoAfterExecute(String data) {
			MCServiceResult result = new MCServiceResult();
			if (failed) {
				// Clears nodes parsed before the failure, so FAILURE always comes with an empty
				// list.
				list.clear();
				result.setResultCode(MCResultCode.MC_RESULT_CODE_FAILURE);
				result.setErrorcode(RESULT_REFUSED);
			} else {
				// For example, three nodes give SUCCESS and none gives EMPTY; both cases carry
				// code 200.
				result.setResultCode(list.isEmpty() ? MCResultCode.MC_RESULT_CODE_EMPTY : MCResultCode.MC_RESULT_CODE_SUCCESS);
				result.setErrorcode(RESULT_OK);
			}
			// There is no message in any case.
			result.setResultDesc("");
			resultBack.OnAnalyzeBackBlock(result, list);
		}

		@Override
		public void onProgressUpdate(Integer values) {
		}
	}
}
