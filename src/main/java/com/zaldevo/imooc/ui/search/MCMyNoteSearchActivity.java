/*
 * A search screen with a text box and a cancel button. Pressing the keyboard's search action shows
 * the tip from getNoResultTip, whatever was typed, and cancel closes the screen. Subclasses change
 * only that tip.
 */
package com.zaldevo.imooc.ui.search;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.imooc.ui.base.MCBaseActivity;

/**
 * 搜索我的笔记；没有符合的笔记时显示提示
 */
public class MCMyNoteSearchActivity extends MCBaseActivity {

	private TextView noInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_search_layout);
		noInfo = (TextView) findViewById(R.id.no_info);
		EditText searchContent = (EditText) findViewById(R.id.search_content);
		searchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is handled; other actions return false, so the default
				// handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Called at each search, so a subclass's tip is read there and not when the
					// screen is created.
					noInfo.setText(getNoResultTip());
					noInfo.setVisibility(View.VISIBLE);
					// Returning true consumes the action.
					return true;
				}
				return false;
			}
		});
		findViewById(R.id.search_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The tip shown when the search finds nothing; the question and homework searches give their
	 * own.
	 */
	protected int getNoResultTip() {
		// Tip of the note search; subclasses return their own string id.
		return R.string.no_search_note_label;
	}
}
