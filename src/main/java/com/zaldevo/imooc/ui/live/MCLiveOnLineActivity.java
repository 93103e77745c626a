/*
 * Shows a live session's name, time, note and entry button, loaded by the section id passed as the
 * "itemsId" extra. The activity is its own result callback: on success it fills the views from the
 * first result and enables the button only for a live or replay status, and the button opens the
 * live link in whatever app handles it.
 */
package com.zaldevo.imooc.ui.live;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.imooc.logic.model.MCLiveOnLineModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.service_.MCCourseService;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.view.BaseTitleView;
import com.zaldevo.uikit.toast.MCToast;

import java.util.List;

/**
 * 直播小节：直播的名称、时间和说明，直播中或有回放时可进入直播室
 */
public class MCLiveOnLineActivity extends MCBaseActivity implements MCAnalyzeBackBlock {

	private TextView live_name;
	private TextView live_time;
	private TextView live_note;
	private Button come_in_live;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liveonlineactivity);
		((BaseTitleView) findViewById(R.id.title)).setTitle("直播");
		live_name = (TextView) findViewById(R.id.live_name);
		live_time = (TextView) findViewById(R.id.live_time);
		live_note = (TextView) findViewById(R.id.live_note);
		come_in_live = (Button) findViewById(R.id.come_in_live);
		// The activity passes itself for both arguments; the result arrives in OnAnalyzeBackBlock.
		new MCCourseService().getLiveOnLineInfo(getIntent().getStringExtra("itemsId"), this, this);
	}

	@Override
	public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
		// On failure the views stay empty and the button gets no listener.
		if (result.getResultCode() != MCResultCode.MC_RESULT_CODE_SUCCESS) {
			MCToast.show(this, "暂无直播信息");
			return;
		}
		// Only the first result is used.
		final MCLiveOnLineModel live = (MCLiveOnLineModel) resultList.get(0);
		live_name.setText(live.getTitle());
		live_time.setText(live.showTime());
		live_note.setText(live.getNote());
		come_in_live.setText(live.getButtonText());
		// Status 1 is live and 0 a replay; the live room opens at the live link. Before the start
		// (-1) there is nothing to enter.
		come_in_live.setEnabled(live.getStatus() == 1 || live.getStatus() == 0);
		// The listener is set in every status, but a disabled button delivers no clicks, so before
		// the start nothing opens.
		come_in_live.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(live.getLiveLink())));
			}
		});
	}
}
