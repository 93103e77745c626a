package com.zaldevo.imooc.ui.SFPscreen;

import android.text.TextUtils;
import android.widget.Gallery;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.adaper.BaseAdapterHelper;
import com.zaldevo.base.adaper.QuickAdapter;
import com.zaldevo.base.asyncimage.MCImageView;
import com.zaldevo.base.model.MCImageSectionModel;
import com.zaldevo.base.model.MCXmlSectionModel;
import com.zaldevo.imooc.logic.utils.StringUtils;
import com.zaldevo.imooc.logic.utils.TimeFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 课件讲堂：视频与屏幕画面，底部是各节点的缩略图条，点缩略图跳到该节点
 */
public class MCSFPScreenActivity extends MCSFPImageBaseActivity {

	/**
	 * The base screen sets its own layout; this one is the same screen with the thumbnail strip
	 * (rv_bottom) added.
	 */
	@Override
	public void setContentView(int layoutResID) {
		// The given layoutResID is ignored; this screen always uses sfp_activity_layout.
		super.setContentView(R.layout.sfp_activity_layout);
	}

	@Override
	public void childInitView() {
		Gallery thumbnails = (Gallery) findViewById(R.id.hlv_thumbnail);
		listAdapter = new QuickAdapter<MCXmlSectionModel>(this, R.layout.sfp_thumb_item_layout) {
			@Override
			protected void convert(BaseAdapterHelper helper, MCXmlSectionModel item) {
				MCImageView thumb = helper.getView(R.id.iv_ppt_thumb);
				// A network address is loaded by the view itself. Anything else is taken as a
				// local path for getLocalBitmap.
				if (StringUtils.isNetUrl(item.getThumbImage())) {
					thumb.setImageUrl(item.getThumbImage());
				} else {
					thumb.setImageBitmapByOri(getLocalBitmap(item.getThumbImage()));
				}
				helper.setText(R.id.tv_node_time, TimeFormatUtils.formatTime(item.getTime()));
				// The node now playing has its time drawn in the theme colour.
				boolean current = currentModel != null && currentModel.getId().equals(item.getId());
				// The colours are ARGB: blue for the current node, white for the rest.
				helper.setTextColor(R.id.tv_node_time, current ? 0xFF1E88E5 : 0xFFFFFFFF);
			}
		};
		thumbnails.setAdapter(listAdapter);
		// The base screen's item click seeks to the node that the clicked row holds.
		thumbnails.setOnItemClickListener(this);
	}

	/**
	 * The nodes that carry a thumbnail fill the strip once the presentation is loaded.
	 */
	@Override
	public void playSection(List<MCXmlSectionModel> modelList,
			List<MCImageSectionModel> mcImageSectionModelList) {
		// super runs first, and the strip is built from childSections afterwards.
		super.playSection(modelList, mcImageSectionModelList);
		List<MCXmlSectionModel> thumbList = new ArrayList<MCXmlSectionModel>();
		for (MCXmlSectionModel model : childSections) {
			// Nodes without a thumbnail are left out, so strip positions need not match node
			// positions.
			if (!TextUtils.isEmpty(model.getThumbImage())) {
				thumbList.add(model);
			}
		}
		// addAll appends to what the strip already holds.
		listAdapter.addAll(thumbList);
	}
}
