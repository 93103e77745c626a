/*
 * Builds the personal-centre screen: a title bar, fixed download and settings rows, and a menu
 * list built from a server response. onCreateView finds the views, installs the pull-to-refresh
 * listener, creates the response callback and then requests the menu, and each later pull re-sends
 * the same request. The callback obtainMenuBlock fills lv_content with one header entry and groups
 * of rows separated by gap views. The fields userName and loginId are read from saved user data in
 * initView and later shown in the header when the response arrives.
 */
package cn.com.jalnorio.xlzx.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.jalnorio.xlzx.R;
import cn.com.jalnorio.xlzx.base.XLBaseV4Fragment;
import cn.com.jalnorio.xlzx.model.XLMineInfoModel;
import cn.com.jalnorio.xlzx.model.XLMineModel;
import cn.com.jalnorio.xlzx.service.XLUserInfoService;
import cn.com.jalnorio.xlzx.ui.activity.XLFragmentChangeActivity;
import cn.com.jalnorio.xlzx.ui.activity.XLPersonInfoActivity;
import cn.com.jalnorio.xlzx.ui.activity.XLSettingActivity;
import com.zaldevo.imooc.logic.utils.OpenOtherUrlActivity;
import cn.com.jalnorio.xlzx.ui.view.SuperSwipeRefreshLayout;

import com.zaldevo.base.asyncimage.MCImageView;
import com.zaldevo.base.utils.DensityUtil;
import com.zaldevo.base.utils.YouMengUtils;
import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.save.MCSaveData;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.utils.Const;
import com.zaldevo.imooc.logic.utils.StringUtils;
import com.zaldevo.imooc.ui.view.BaseTitleView;
import com.zaldevo.imooc.ui.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 *  个人中心
 */
public class MineFragment extends XLBaseV4Fragment {
	
	private RelativeLayout rl_head_info, rl_download, rl_setting;
	private BaseTitleView baseTitleView;
	private LinearLayout lv_content;
	private TextView tv_login_id,tv_user_name;
	private CircleImageView iv_photo;
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The order of calls matters: initView sets swipeRefreshLayout, which refresh() in
		// initEvents needs, and initBlock must create obtainMenuBlock before requestData passes it
		// to the service.
		View view = inflater.inflate(R.layout.mine_fragment, container, false);
		initView(view);
		initEvents();
		initBlock();
		requestData();
		return view;
	}
	
	/**
	 * Shared by the first request and every pull-to-refresh, so both paths rebuild the list the
	 * same way.
	 */
	private MCAnalyzeBackBlock obtainMenuBlock;
	private void initBlock(){
		obtainMenuBlock = new MCAnalyzeBackBlock() {
			
			@Override
			public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
				// Old rows are cleared only when new data arrived, so an empty or null response
				// keeps the menu already shown.
				if(resultList != null && resultList.size()>0){
					lv_content.removeAllViews();
				}
				if(resultList == null || resultList.size() == 0)
					return;
				// Only the first model is used; its dataList is a list of groups, and each group
				// is a list of rows.
				XLMineModel mineModel = (XLMineModel)resultList.get(0);
				for(int i = 0; i < mineModel.dataList.size(); i++){
					ArrayList<XLMineInfoModel> list = mineModel.dataList.get(i);
					for(int j = 0; j < list.size(); j++){
						// An entry with a non-null desc is the user header and does not add a row;
						// the photo, login id and nickname go into the fixed header layout.
						if(list.get(j).desc != null){//我的头像
							rl_head_info.setVisibility(View.VISIBLE);
							// A title that is a network URL is loaded as the avatar; otherwise the
							// default portrait is shown.
							if(StringUtils.isNetUrl(list.get(j).title)){
								iv_photo.setImageUrl(list.get(j).title);
							}else {
								iv_photo.setDefaultImageResId(R.drawable.info_portrait_female);
							}
							tv_login_id.setText(loginId);
							tv_user_name.setText(userName);
							rl_head_info.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									YouMengUtils.onEvent(getActivity(), "mine_info");
									startActivity(new Intent(getActivity(),XLPersonInfoActivity.class));
								}
							});
						} else if(list.get(j).canJump.equals("0")){//不可以跳转
							RelativeLayout layout_content = (RelativeLayout)LayoutInflater
									.from(getActivity()).inflate(R.layout.mine_list_item_notjump, null);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LayoutParams.MATCH_PARENT, DensityUtil.dip2px(48));
							layout_content.setLayoutParams(params);
							View view = layout_content.findViewById(R.id.bottom_view);
							MCImageView iv_title = (MCImageView)layout_content.findViewById(R.id.key);
							TextView tv_content = (TextView)layout_content.findViewById(R.id.value);
							// A title that is not a network URL is loaded as a path under
							// Const.SITE_LOCAL_URL; a title that is a full URL leaves the default
							// notice image.
							if(!StringUtils.isNetUrl(list.get(j).title)){
								iv_title.setImageUrl(Const.SITE_LOCAL_URL + list.get(j).title);
							}else{
								iv_title.setDefaultImageResId(R.drawable.notice_img);
							}
							tv_content.setText(list.get(j).content);
							lv_content.addView(layout_content);
							// After the last row of every group except the final group, a gap view
							// is added and that row's bottom divider is hidden. For example, with
							// groups of 3 and 2 rows, a gap follows row 3 only.
							if(j == list.size() - 1  && i != mineModel.dataList.size() - 1){
								RelativeLayout rl = (RelativeLayout)LayoutInflater
										.from(getActivity()).inflate(R.layout.gap_view, null);
								RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
										LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
								rl.setLayoutParams(params1);
								lv_content.addView(rl);
								view.setVisibility(View.GONE);
							}
						} else if(list.get(j).canJump.equals("1")){//可以跳转
							RelativeLayout layout_content = (RelativeLayout)LayoutInflater
									.from(getActivity()).inflate(R.layout.mine_list_item_canjump, null);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LayoutParams.MATCH_PARENT, DensityUtil.dip2px(48));
							layout_content.setLayoutParams(params);
							View view = layout_content.findViewById(R.id.bottom_view);
							MCImageView iv_title = (MCImageView)layout_content.findViewById(R.id.key);
							TextView tv_content = (TextView)layout_content.findViewById(R.id.value);
							ImageView imageView = (ImageView)layout_content.findViewById(R.id.jump_img);
							jumpToWebViewOrActivity(layout_content, list.get(j));
							if(!StringUtils.isNetUrl(list.get(j).title)){
								iv_title.setImageUrl(Const.SITE_LOCAL_URL + list.get(j).title);
							}else{
								iv_title.setDefaultImageResId(R.drawable.notice_img);
							}
							tv_content.setText(list.get(j).content);
							lv_content.addView(layout_content);
							// Unlike plain rows, clickable rows add a gap after the last row of
							// every group, including the final group.
							if(j == list.size() - 1){
								RelativeLayout rl = (RelativeLayout)LayoutInflater
									.from(getActivity()).inflate(R.layout.gap_view, null);
								RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
										LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
								rl.setLayoutParams(params1);
								lv_content.addView(rl);
								view.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		};
	}
	
	/**
	 * Attaches the click handler for one menu row, capturing its model, so the row's link type
	 * decides what a tap does.
	 */
	private void jumpToWebViewOrActivity(RelativeLayout view,final XLMineInfoModel model){
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rows with these three labels send an analytics event before navigating; other
				// labels send none.
				if(model.content.equals("我的信箱")){
					YouMengUtils.onEvent(getActivity(), "mine_email");
				}else if(model.content.equals("我的积分")){
					YouMengUtils.onEvent(getActivity(), "mine_point");
				}else if(model.content.equals("我的动态")){
					YouMengUtils.onEvent(getActivity(), "mine_trends");
				}
				// "L" opens model.url as given, "H" opens it under Const.SITE_LOCAL_URL, and both
				// pass the link type on to OpenOtherUrlActivity. "I" does nothing here.
				if(model.linkType.equals("L")){//外链
					Intent intent = new Intent(getActivity(), OpenOtherUrlActivity.class);
					intent.putExtra("link", model.url);
					intent.putExtra("type", model.linkType);
					startActivity(intent);
				}else if(model.linkType.equals("H")){//内链
					Intent intent = new Intent(getActivity(), OpenOtherUrlActivity.class);
					intent.putExtra("link", Const.SITE_LOCAL_URL+model.url);
					intent.putExtra("type", model.linkType);
					startActivity(intent);
				}else if(model.linkType.equals("I")){//原生跳转
					
				}
			}
		});
	}

	private void initView(View view) {

		swipeRefreshLayout = (SuperSwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
		// The header view must be created after swipeRefreshLayout is assigned, because
		// createHeaderView inflates using its context.
		swipeRefreshLayout.setHeaderView(createHeaderView());
		swipeRefreshLayout.setTargetScrollWithLayout(true);
		baseTitleView = (BaseTitleView)view.findViewById(R.id.base_title);
		baseTitleView.setTitle("我的");
		baseTitleView.setLeftImgVisible(false);
		lv_content = (LinearLayout)view.findViewById(R.id.lv_content);
		tv_login_id = (TextView)view.findViewById(R.id.my_login_id);
		tv_user_name = (TextView)view.findViewById(R.id.my_user_name);
		rl_head_info = (RelativeLayout)view.findViewById(R.id.user_info_layout);
		iv_photo = (CircleImageView)view.findViewById(R.id.user_photo);
		rl_download = (RelativeLayout)view.findViewById(R.id.rl_download);
		rl_download.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				YouMengUtils.onEvent(getActivity(), "mine_cache");
				Intent intent = new Intent(getActivity(), XLFragmentChangeActivity.class);
				intent.putExtra("type", "download");
				startActivity(intent);
			}
		});
		rl_setting = (RelativeLayout)view.findViewById(R.id.rl_setting);
		rl_setting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				YouMengUtils.onEvent(getActivity(), "setting");
				Intent intent = new Intent(getActivity(), XLSettingActivity.class);
				startActivity(intent);
			}
		});
		// Read once when the view is created, so a nickname change shows only after the view is
		// built again.
		userName = MCSaveData.getUserInfo(Contants.NICKNAME,getActivity()).toString();
		loginId = MCSaveData.getUserInfo(Contants.USERID,getActivity()).toString();
	}
	private String userName;
	private String loginId;
	private void requestData() {
		XLUserInfoService.getInstance().getMineMenu(obtainMenuBlock, getActivity());
	}

	private void initEvents() {
		refresh();
	}

	private SuperSwipeRefreshLayout swipeRefreshLayout;
	private ProgressBar progressBar;
	private TextView textView;
	private ImageView imageView;

	/**
	 * Builds the pull header in its idle state, with the down arrow visible, the spinner hidden
	 * and the "pull to refresh" text; the header's child views are kept in fields so the listener
	 * can update them.
	 */
	private View createHeaderView() {
		View headerView = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.layout_head, null);
		progressBar = (ProgressBar) headerView.findViewById(R.id.pb_view);
		textView = (TextView) headerView.findViewById(R.id.text_view);
		textView.setText("下拉刷新");
		imageView = (ImageView) headerView.findViewById(R.id.image_view);
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageResource(R.drawable.refresh_down);
		progressBar.setVisibility(View.GONE);
		return headerView;
	}
	
	public void refresh(){
		swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull sends the same menu request as the first load and switches the header to
				// its "refreshing" state with the spinner.
				XLUserInfoService.getInstance().getMineMenu(obtainMenuBlock, getActivity());
				textView.setText("正在刷新");
				imageView.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);

				// The spinner is dismissed after a fixed 2000 ms, whenever the menu response
				// arrives.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						swipeRefreshLayout.setRefreshing(false);
						progressBar.setVisibility(View.GONE);
					}
				}, 2000);
			}

			@Override
			public void onPullDistance(int distance) {
			}

			@Override
			public void onPullEnable(boolean enable) {
				// When enable is true, releasing will trigger a refresh, so the arrow turns 180
				// degrees and the text says to release.
				textView.setText(enable ? "松开刷新" : "下拉刷新");
				imageView.setVisibility(View.VISIBLE);
				imageView.setRotation(enable ? 180 : 0);
			}


		});
	}

}
