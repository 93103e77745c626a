/*
 * Shows the shared empty page with the no-homework tip in it; no homework is loaded, so that tip
 * is all this fragment shows.
 */
package com.zaldevo.imooc.ui.homework;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.imooc.ui.base.MCBaseV4Fragment;

/**
 * 我的作业列表；没有可列的作业时显示提示
 */
public class MCAllMyHomeWorkFragment extends MCBaseV4Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.page_empty, container, false);
		((TextView) view.findViewById(R.id.guidance_label)).setText(R.string.no_homework_label);
		return view;
	}
}
