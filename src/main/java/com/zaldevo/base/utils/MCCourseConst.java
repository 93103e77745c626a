/*
 * Builds one shared table of course function buttons on first use and returns it on every later
 * call.
 */
package com.zaldevo.base.utils;

import com.zaldevo.imooc.ui.homework.MCMyHomeWorkSearchActivity;
import com.zaldevo.imooc.ui.search.MCMyNoteSearchActivity;
import com.zaldevo.imooc.ui.search.MCMyQuestionSearchActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 课程界面的功能按钮：MapClass按序号（5到0：通知、讨论、测试、作业、问答、笔记）给出名称和打开的界面。
 * count为显示的按钮数，只留后面的count个（作业、问答、笔记），前面几个没有界面
 */
public class MCCourseConst {

	private static MCCourseConst instance;

	/**
	 * Each value is {name, Activity class}; the class is null where no screen opens.
	 */
	public Map<Integer, Object[]> MapClass = new HashMap<Integer, Object[]>();
	/**
	 * Raising it above 3 reaches entries whose class is null.
	 */
	public Integer count = 3;

	private MCCourseConst() {
		MapClass.put(5, new Object[] { "通知", null });
		MapClass.put(4, new Object[] { "讨论", null });
		MapClass.put(3, new Object[] { "测试", null });
		MapClass.put(2, new Object[] { "作业", MCMyHomeWorkSearchActivity.class });
		MapClass.put(1, new Object[] { "问答", MCMyQuestionSearchActivity.class });
		MapClass.put(0, new Object[] { "笔记", MCMyNoteSearchActivity.class });
	}

	public static MCCourseConst getInstance() {
		if (instance == null) {
			instance = new MCCourseConst();
		}
		return instance;
	}
}
