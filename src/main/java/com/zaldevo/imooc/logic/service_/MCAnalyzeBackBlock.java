package com.zaldevo.imooc.logic.service_;

import com.zaldevo.imooc.logic.model.MCServiceResult;

import java.util.List;

/**
 * Receives a service's outcome with the models read from the answer (empty unless it
 * succeeded).
 */
public interface MCAnalyzeBackBlock<T> {
	/**
	 * MCBaseService and MCCourseService always pass a list here, never null.
	 */
	void OnAnalyzeBackBlock(MCServiceResult result, List<T> resultList);
}
