/*
 * The note search screen reused as is, except that a search shows the no-homework tip.
 */
package com.zaldevo.imooc.ui.homework;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.imooc.ui.search.MCMyNoteSearchActivity;

/**
 * 搜索我的作业；没有符合的作业时显示提示
 */
public class MCMyHomeWorkSearchActivity extends MCMyNoteSearchActivity {

	@Override
	protected int getNoResultTip() {
		return R.string.no_homework_label;
	}
}
