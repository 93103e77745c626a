/*
 * Keeps all search behaviour of MCMyNoteSearchActivity and changes only the tip shown when nothing
 * matches.
 */
package com.zaldevo.imooc.ui.search;

import cn.com.zaldevo.mooc.R;

/**
 * 搜索我的答疑；没有符合的问题时显示提示
 */
public class MCMyQuestionSearchActivity extends MCMyNoteSearchActivity {

	@Override
	protected int getNoResultTip() {
		return R.string.no_search_question_label;
	}
}
