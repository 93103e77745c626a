/*
 * Queries the download table through the content resolver and hands each result to the caller's
 * MCAnalyzeBackBlock on the calling thread. Every public method reads rows through querySections.
 * That method returns rows in _ID order, keeps those of the wanted type and drops SFP rows that
 * are not parents. result then sets the code to EMPTY for an empty list and SUCCESS otherwise. The
 * count and size methods wrap their single number in a one-element list, so their result code is
 * always SUCCESS.
 */
package com.zaldevo.imooc.logic.service_;

import android.content.Context;
import android.database.Cursor;

import com.zaldevo.base.define.MCBaseDefine.MCDownloadNodeType;
import com.zaldevo.base.download.MCDownloadVideoNode;
import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.imooc.logic.db.DBCommon.DownloadColumns;
import com.zaldevo.imooc.logic.model.MCServiceResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载表的查询，直接在调用的线程回调
 */
public class MCDownloadService implements MCDownloadServiceInterface {

	@Override
	public void getAllDownloadCourse(MCDownloadNodeType type, MCAnalyzeBackBlock resultBack, Context context) {
		// The LinkedHashMap keeps the first row met for each course, in table order. For example,
		// rows for courses A, B, A yield two nodes, A then B, and A is its first row.
		Map<String, MCDownloadVideoNode> courses = new LinkedHashMap<String, MCDownloadVideoNode>();
		for (MCDownloadVideoNode node : querySections(type, null, context)) {
			if (!courses.containsKey(node.getCourseId())) {
				courses.put(node.getCourseId(), node);
			}
		}
		List list = new ArrayList(courses.values());
		resultBack.OnAnalyzeBackBlock(result(list), list);
	}

	@Override
	public void getAllDownloadSectionByCourseId(MCDownloadNodeType type, String courseId,
			MCAnalyzeBackBlock resultBack, Context context) {
		List list = querySections(type, courseId, context);
		resultBack.OnAnalyzeBackBlock(result(list), list);
	}

	@Override
	public void getSectionCountByCourseId(MCDownloadNodeType type, String courseId, MCAnalyzeBackBlock resultBack,
			Context context) {
		List list = new ArrayList();
		// Zero sections still gives the one-element list [0], so the code is SUCCESS, not EMPTY.
		list.add(querySections(type, courseId, context).size());
		resultBack.OnAnalyzeBackBlock(result(list), list);
	}

	@Override
	public void getTotalSizeByCourseId(MCDownloadNodeType type, String courseId, MCAnalyzeBackBlock resultBack,
			Context context) {
		long size = 0;
		for (MCDownloadVideoNode node : querySections(type, courseId, context)) {
			// SFP child rows were already filtered out, so for SFP courses only parent rows add to
			// the total.
			size += node.getDownloadSize();
		}
		List list = new ArrayList();
		list.add(size);
		resultBack.OnAnalyzeBackBlock(result(list), list);
	}

	/**
	 * 该类型（及课程，courseId为null时不限）的小节，电子课件只取父节点，按下载表的顺序
	 */
	private List<MCDownloadVideoNode> querySections(MCDownloadNodeType type, String courseId, Context context) {
		List<MCDownloadVideoNode> list = new ArrayList<MCDownloadVideoNode>();
		Cursor cursor = context.getContentResolver().query(DownloadColumns.CONTENT_URI_DOWNLOADINFO, null,
				courseId == null ? null : DownloadColumns.COURSE_ID + "=?",
				courseId == null ? null : new String[] { courseId }, DownloadColumns._ID);
		while (cursor.moveToNext()) {
			MCDownloadVideoNode node = new MCDownloadVideoNode(cursor);
			// MC_SFP_AND_VIDEO_TYPE accepts every node type; any other type must match exactly.
			// Separately, an SFP node passes only if it is a parent, so an SFP child row is
			// dropped even under the combined type.
			if ((type == MCDownloadNodeType.MC_SFP_AND_VIDEO_TYPE || node.nodeType == type)
					&& (node.nodeType != MCDownloadNodeType.MC_SFP_TYPE || node.isParent())) {
				list.add(node);
			}
		}
		cursor.close();
		return list;
	}

	private static MCServiceResult result(List list) {
		MCServiceResult result = new MCServiceResult();
		// Only list emptiness picks the code; the description and errorcode are the same for every
		// query.
		result.setResultCode(list.isEmpty() ? MCResultCode.MC_RESULT_CODE_EMPTY : MCResultCode.MC_RESULT_CODE_SUCCESS);
		result.setResultDesc("");
		result.setErrorcode(MCBaseService.RESULT_OK);
		return result;
	}
}
