/*
 * Shows a person's profile, fetched through XLUserInfoService, as a photo, an id, a name and a
 * column of rows built at run time. onCreate finds the views, creates the result block and then
 * sends the request. Every result first clears the row container; the network-failure, empty and
 * failure codes only show a toast, and any other code reads the first item as an XLPersonModel and
 * inflates one row per entry of each group, with a gap view between groups. Pulling the scroll
 * view down past 300 sends the same request again.
 */
package cn.com.jalnorio.xlzx.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.jalnorio.xlzx.R;
import cn.com.jalnorio.xlzx.engine.ScrollHeightInterface;
import cn.com.jalnorio.xlzx.model.XLPersonInfoModel;
import cn.com.jalnorio.xlzx.model.XLPersonModel;
import cn.com.jalnorio.xlzx.service.XLUserInfoService;
import cn.com.jalnorio.xlzx.ui.view.DropZoomScrollView;

import com.umeng.analytics.MobclickAgent;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.utils.DensityUtil;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.utils.StringUtils;
import com.zaldevo.imooc.ui.view.BaseTitleView;
import com.zaldevo.imooc.ui.view.CircleImageView;
import com.zaldevo.uikit.toast.MCToast;

import java.util.ArrayList;
import java.util.List;

public class XLPersonInfoActivity extends Activity implements
		ScrollHeightInterface {

	private LinearLayout ll_content;

	private BaseTitleView titleView;

	private CircleImageView iv_photo;

	private TextView tv_userId;

	private TextView tv_userName;

	private DropZoomScrollView scrollView;

	private MCAnalyzeBackBlock getInfoBlock;

	private ProgressBar pb_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_info_layout);
		initView();
		initBlock();
		requestData();
	}

	private void initBlock() {
		// The block is created at most once and reused by every request.
		if (getInfoBlock == null) {
			getInfoBlock = new MCAnalyzeBackBlock() {

				@Override
				public void OnAnalyzeBackBlock(MCServiceResult result,
						List resultList) {

					// Clearing first keeps a reload from appending a second copy of every row.
					removeWindowsViews(ll_content);
					if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
						MCToast.show(XLPersonInfoActivity.this, "当前无网络连接");
						removeWindowsViews(ll_content);
					} else if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY) {
						MCToast.show(XLPersonInfoActivity.this, "当前没有数据显示");
						removeWindowsViews(ll_content);
					} else if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_FAILURE) {
						MCToast.show(XLPersonInfoActivity.this, "当前没有数据显示");
						removeWindowsViews(ll_content);
					} else {
						// This branch covers success and any code not listed above, and expects
						// resultList to hold at least one item.
						XLPersonModel model = (XLPersonModel) resultList.get(0);

						// Only a value that StringUtils.isNetUrl accepts is loaded as the photo;
						// anything else shows the default portrait.
						if (StringUtils.isNetUrl(model.photo)) {
							iv_photo.setImageUrl(model.photo);
						} else {
							iv_photo.setDefaultImageResId(R.drawable.info_portrait_female);
						}

						tv_userId.setText(model.userId);
						tv_userName.setText(model.userName);

						for (int i = 0; i < model.dataList.size(); i++) {
							ArrayList<XLPersonInfoModel> infoGroup = model.dataList
									.get(i);
							for (int j = 0; j < infoGroup.size(); j++) {
								// canJump "0" uses the plain row layout and "1" the layout with a
								// jump image; any other value adds no row.
								if (infoGroup.get(j).canJump.equals("0")) {
									RelativeLayout layout_content = (RelativeLayout) LayoutInflater
											.from(XLPersonInfoActivity.this)
											.inflate(
													R.layout.info_list_item_notjump,
													null);
									// Row height is DensityUtil.px2dip(400), full width.
									RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.MATCH_PARENT,
											DensityUtil.px2dip(400));
									layout_content.setLayoutParams(params);
									View view = layout_content.findViewById(R.id.bottom_view);
									TextView tv_title = (TextView) layout_content
											.findViewById(R.id.key);
									TextView tv_content = (TextView) layout_content
											.findViewById(R.id.value);
									tv_title.setText(infoGroup.get(j).title);
									tv_content.setText(infoGroup.get(j).content);
									ll_content.addView(layout_content);

									// Gap between groups, not after the last one
									if (j == infoGroup.size() - 1 && i != model.dataList.size() - 1) {
										RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater
												.from(XLPersonInfoActivity.this)
												.inflate(R.layout.gap_view, null);
										RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
												RelativeLayout.LayoutParams.MATCH_PARENT,
												RelativeLayout.LayoutParams.WRAP_CONTENT);
										relativeLayout.setLayoutParams(params1);
										ll_content.addView(relativeLayout);

										// The row just before a gap hides its bottom view, so the
										// gap separates the groups instead.
										view.setVisibility(View.GONE);
									}

								} else if (infoGroup.get(j).canJump.equals("1")) {
									RelativeLayout layout_content = (RelativeLayout) LayoutInflater
											.from(XLPersonInfoActivity.this)
											.inflate(
													R.layout.info_list_item_canjump,
													null);
									RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.MATCH_PARENT,
											DensityUtil.px2dip(400));
									layout_content.setLayoutParams(params);
									View view = layout_content.findViewById(R.id.bottom_view);
									TextView tv_title = (TextView) layout_content
											.findViewById(R.id.key);
									TextView tv_content = (TextView) layout_content
											.findViewById(R.id.value);
									ImageView jumpImageView = (ImageView) layout_content
											.findViewById(R.id.jump_img);
									tv_title.setText(infoGroup.get(j).title);
									// Rows that can jump use text size 14 for both title and
									// content.
									tv_title.setTextSize(14);
									tv_content.setText(infoGroup.get(j).content);
									tv_content.setTextSize(14);
									ll_content.addView(layout_content);

									if (j == infoGroup.size() - 1 && i != model.dataList.size() - 1) {
										RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater
												.from(XLPersonInfoActivity.this)
												.inflate(R.layout.gap_view, null);
										RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
												RelativeLayout.LayoutParams.MATCH_PARENT,
												RelativeLayout.LayoutParams.WRAP_CONTENT);
										relativeLayout.setLayoutParams(params1);
										ll_content.addView(relativeLayout);

										view.setVisibility(View.GONE);
									}

								}
							}
						}

					}
				}
			};
		}
	}

	private void initView() {

		scrollView = (DropZoomScrollView) findViewById(R.id.scrollView);
		ll_content = (LinearLayout) findViewById(R.id.lv_content);
		titleView = (BaseTitleView) findViewById(R.id.base_title);
		titleView.changeBackground(R.color.transparent);
		iv_photo = (CircleImageView) findViewById(R.id.user_photo);
		tv_userId = (TextView) findViewById(R.id.user_id);
		tv_userName = (TextView) findViewById(R.id.user_name);
		pb_view = (ProgressBar) findViewById(R.id.pb_view);

		// Pulling down far enough reloads the data
		scrollView.setListener(new ScrollHeightInterface() {
			@Override
			public int getHeight(int hei) {
				// Each call with a height above 300 sends a new request and shows the spinner for
				// 3000 ms, whether or not the reply has come back; the return value is 0 in every
				// case.
				if (hei > 300) {
					requestData();
					pb_view.setVisibility(View.VISIBLE);
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							pb_view.setVisibility(View.INVISIBLE);
						}
					}, 3000);
				}
				return 0;
			}
		});
	}

	private void requestData() {
		XLUserInfoService.getInstance().getUserInfo(getInfoBlock, this);
	}

	/**
	 * The activity's own implementation returns 0; the scroll view uses the separate listener set
	 * in initView.
	 */
	@Override
	public int getHeight(int hei) {
		return 0;
	}

	/**
	 * Does nothing when the container is null.
	 */
	private void removeWindowsViews(LinearLayout content) {
		if (content != null) {
			content.removeAllViews();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page is reported under the class's simple name; onPause ends the same page name.
		MobclickAgent.onPageStart("" + getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("" + getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}
}
