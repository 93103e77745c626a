/*
 * Shows the shared empty page with the no-question tip in it; no questions are loaded, so that tip
 * is all this fragment shows.
 */
package com.zaldevo.imooc.ui.question;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.imooc.ui.base.MCBaseV4Fragment;

/**
 * 我的答疑列表；没有可列的问题时显示提示
 */
public class MCAllQuestionMenuFragment extends MCBaseV4Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.page_empty, container, false);
		((TextView) view.findViewById(R.id.guidance_label)).setText(R.string.no_question_label);
		return view;
	}
}
