package com.zaldevo.imooc.ui.mymooc;

import android.os.Bundle;

import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.logic.utils.OpenOtherUrlActivity;

/**
 * 图文类型的小节：用WebView打开小节的地址
 */
public class PicTxtWebviewActivity extends OpenOtherUrlActivity {

	/**
	 * The section's address is handed on as the "link" extra before the web page screen reads it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Without a "section" extra this screen fails here.
		MCSectionModel section = (MCSectionModel) getIntent().getSerializableExtra("section");
		getIntent().putExtra("link", section.getSharedUrl());
		super.onCreate(savedInstanceState);
	}
}
