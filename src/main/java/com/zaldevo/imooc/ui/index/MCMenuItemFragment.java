/*
 * Runs the sliding side menu. It shows a user header with name, avatar and login icon, lists the
 * menu items supplied by the host activity, and on a tap asks the host to swap in the matching
 * content fragment. Content fragments are built by reflection from each item's class name and
 * cached in a SparseArray keyed by the item's layout id; that array is the one given to the
 * constructor, so the caller shares it. A user counts as logged in when the saved UID differs from
 * DEFAULT_UID, and broadcasts for login, logout, avatar and nickname changes keep the header up to
 * date. Setup runs in onActivityCreated, with initView before initData because initData uses the
 * views that initView finds.
 */
package com.zaldevo.imooc.ui.index;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.adaper.BaseAdapterHelper;
import com.zaldevo.base.adaper.QuickAdapter;
import com.zaldevo.base.login.MCLoginBackListener;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.imooc.logic.JSBridge.CustomFragment;
import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.model.MenuItemModel;
import com.zaldevo.imooc.logic.proxy.MCLoginProxy;
import com.zaldevo.imooc.logic.save.MCSaveData;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.utils.StringUtils;
import com.zaldevo.imooc.ui.base.MCBaseV4Fragment;
import com.zaldevo.imooc.ui.homework.MCAllMyHomeWorkFragment;
import com.zaldevo.imooc.ui.homework.MCMyHomeWorkSearchActivity;
import com.zaldevo.imooc.ui.note.MCAllNoteMenuFragment;
import com.zaldevo.imooc.ui.question.MCAllQuestionMenuFragment;
import com.zaldevo.imooc.ui.search.MCMyNoteSearchActivity;
import com.zaldevo.imooc.ui.search.MCMyQuestionSearchActivity;
import com.zaldevo.imooc.ui.view.AllCourseTypeView;
import com.zaldevo.imooc.ui.view.CircleImageView;
import com.zaldevo.imooc.ui.view.SlidingTitileView;
import com.zaldevo.uikit.resolution.MCResolution;
import com.zaldevo.uikit.toast.MCToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Silences lint's ValidFragment warning, raised because of the constructor that takes the fragment
 * cache.
 */
@SuppressLint("ValidFragment")
public class MCMenuItemFragment extends MCBaseV4Fragment implements
		View.OnClickListener, MCLoginBackListener, MCAnalyzeBackBlock {

	private static final String TAG = "MCMenuItemFragment";

	/**
	 * Set in onCreateView and filled with the adapter in onActivityCreated.
	 */
	public ListView lv_menu;

	/**
	 * Cache of content fragments keyed by the integer parsed from MenuItemModel.layout.
	 */
	private SparseArray fragments;
	// 菜单项
	private List<MenuItemModel> itemModelList = new ArrayList<MenuItemModel>();

	private SlidingTitileView mSlidingTitle;
	private ImageView login_ic;
	/**
	 * Starts as DEFAULT_UID and is read again from MCSaveData in initData and on every login or
	 * logout refresh.
	 */
	private String uid;
	/**
	 * rightListener reads this to choose a search screen; initSlideTitle clears it before each
	 * menu tap is handled.
	 */
	private Fragment newContent; // 当前Fragment
	private CircleImageView mHeadImageView;
	private TextView name;
	
	private AllCourseTypeView mCourseTypeView;

	// 顶部搜索按钮
	private SlidingTitileView.IRightListener rightListener;

	/**
	 * Bound to the looper of the thread that builds the fragment; it receives the results posted
	 * by OnAnalyzeBackBlock.
	 */
	private Handler mHandler;

	@Override
	public void OnLoginBack(MCCommonResult result) {

	}

	/**
	 * Receives the result of login(), which passes this fragment as its callback. The result is
	 * posted with what 0 after a 500 ms delay.
	 */
	@Override
	public void OnAnalyzeBackBlock(MCServiceResult result, List itemEntities) {

		Message msg = new Message();
		msg.what = 0;
		msg.obj = result;
		mHandler.sendMessageDelayed(msg, 500);
	}

	/**
	 * Delegates with a new empty cache, so newContent starts out null.
	 */
	public MCMenuItemFragment(){
		this(new SparseArray());
	}
	/**
	 * Everything this fragment relies on is built here: the search listener, the handler, the
	 * receiver and the fragment cache. A fragment made with the no-argument constructor, as the
	 * system makes it again, starts with an empty cache.
	 */
	public MCMenuItemFragment(SparseArray fragments){
		// Uses the cached "my course" fragment as the current content, if the caller stored one
		// under that id.
		this.newContent = (Fragment) fragments.get(R.id.mycourse_layout);
		uid = Contants.DEFAULT_UID;
		// Opens the search screen that matches the type of the current content; for any other
		// content, or null, the tap does nothing.
		rightListener = new SlidingTitileView.IRightListener() {
			@Override
			public void onRightListener() {
				if (newContent instanceof MCAllNoteMenuFragment) {
					getActivity().startActivity(
							new Intent(getActivity(), MCMyNoteSearchActivity.class));
				} else if (newContent instanceof MCAllQuestionMenuFragment) {
					getActivity().startActivity(
							new Intent(getActivity(),
									MCMyQuestionSearchActivity.class));
				} else if (newContent instanceof MCAllMyHomeWorkFragment) {
					getActivity().startActivity(
							new Intent(getActivity(),
									MCMyHomeWorkSearchActivity.class));
				}
				
			}

		};
		mHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				MCServiceResult result = (MCServiceResult) msg.obj;
				// Success results are ignored. An EMPTY result stays silent, and any other failure
				// is shown as a toast only when isExposedToUser is true.
				if (result.getResultCode() != MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
					if (result.getResultCode() != MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY) {
						if (result.isExposedToUser())
							MCToast.show(getActivity(), result.getResultDesc());
					}
					super.handleMessage(msg);
				}
			}
		};
		// initData registers this receiver for six actions, but only four are handled here;
		// unread-count and query-finish broadcasts fall through with no effect.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				if (intent.getAction().equals(Contants.USER_LOGIN_ACTION)) {
					refreshAfterLogin();
				} else if (intent.getAction().equals(Contants.USER_LOGOUT_ACTION)) {
					refreshAfterLogout();
	            } else if(intent.getAction().equals(Contants.USER_UPDATE_HANDIMG_ACTION)){
	                // The new avatar path arrives in the "path" extra and the new nickname in
	                // "newNickName".
	                mHeadImageView.setImageUrl(intent.getStringExtra("path"));
	            }else if(intent.getAction().equals(Contants.NICKNAME)){
	                name.setText(intent.getStringExtra("newNickName"));
	            }
			}
		};
		this.fragments = fragments;
	}

	/**
	 * Returns true when the saved UID differs from DEFAULT_UID.
	 */
	private boolean isLogined() {
		String userInfo = MCSaveData.getUserInfo(Contants.UID, getActivity())
				.toString();
		return !userInfo.equals(Contants.DEFAULT_UID);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// info_layout is looked up in the host activity's views, not this fragment's; without it
		// no setup runs and the menu stays empty.
		final View infoLayout = getActivity().findViewById(
				R.id.info_layout);
		if (infoLayout != null) {
			initView();
			initData();
			// The title starts as the first item's name, so the host's list must contain at least
			// one item.
			mSlidingTitle.setMidViewText(itemModelList.get(0).name);
			initAdapter();
			lv_menu.setAdapter(adapter);
			adapter.addAll(itemModelList);
			lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Resets the title bar and clears newContent first, so a tap while logged out
					// leaves no current content.
					initSlideTitle();
					MenuItemModel itemModel = itemModelList.get(position);
					// Exactly one item ends up marked currentSelect, which convert uses to
					// highlight it.
					for (MenuItemModel item : itemModelList) {
						item.currentSelect = false;
					}
					itemModel.currentSelect = true;
					adapter.notifyDataSetChanged();
					// When logged out, the highlight still moves but the content is not switched.
					if(isLogined()){
						initNewFragment(itemModel);
					}else{
						login();
					}
				}

			});
			goInfoActivity();

		}

	}
	
	/** 
	* 初始化新的fragment
	*/
	private void initNewFragment(MenuItemModel itemModel) {
		mSlidingTitle.setMidViewText(itemModel.name);

		// For example, layout "2131" parses to key 2131. A cache hit reuses that fragment, and a
		// miss builds one from itemModel.fragment through its no-argument constructor. layout must
		// be a decimal integer string or parseInt throws.
		newContent = (Fragment) fragments
				.get(Integer.parseInt(itemModel.layout));
		if (newContent == null) {
			try {
				Class<?> newContentClass = Class
						.forName(itemModel.fragment);
				newContent = (Fragment) newContentClass
						.newInstance();
				// The URL is set before caching, so the cached instance keeps it for later taps.
				if (newContent instanceof CustomFragment){
					((CustomFragment)newContent).setUrl(itemModel.webviewUrl);
				}
				fragments.put(Integer.parseInt(itemModel.layout),
						newContent);
			} catch (Exception e) {
				// If forName or newInstance fails, newContent stays null and no switch takes
				// place.
				e.printStackTrace();

			}
		}
		if (newContent != null) {
			switchFragment(newContent, Integer.parseInt(itemModel.layout));

		}
	}
	/**
	 * 查看个人信息
	 */
	private void goInfo() {
		MCLoginProxy.loginInstance().jumpUserInfo(getActivity());
	}
	/**
	 * 登录
	 */
	private void goLogin() {
		// Unlike login(), this callback refreshes the header directly instead of going through the
		// delayed handler.
		MCLoginProxy.loginInstance().login(getActivity(), new MCAnalyzeBackBlock() {
			@Override
			public void OnAnalyzeBackBlock(MCServiceResult result, List itemEntities) {
				refreshAfterLogin();
			}
		});
		
	}
	
	private void login() {
		MCLoginProxy.loginInstance()
				.login(getActivity(), this);
	}

	/**
	 * 让用户跳转到个人信息页面
	 */
	private void goInfoActivity() {

		// The click handler is attached only if the user is logged in, when the view is set up and
		// after each later login.
		if (isLogined()) {
			mHeadImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					goInfo();
				}
			});

		} 
	}

	/**
	 * 初始化滑动标题(中间视图/右路视图/左移动画)
	 */
	private void initSlideTitle() {
		// While this is null, rightListener does nothing until initNewFragment sets new content.
		newContent = null;
		mSlidingTitle.setRightViewImage(0); // 右路视图
		mSlidingTitle.setRightViewVisibility(false);
		mSlidingTitle.setArrowImageVisibility(false); // 左移动画
		mSlidingTitle.setOnMidListener(null); // 中间视图
	}

	private void initData() {
		
		ViewGroup.LayoutParams params = mHeadImageView.getLayoutParams();
		// The avatar width is scaled for the screen from USER_PIC_WIDTH_SLIDING, and the height is
		// set to match so the avatar stays square.
		params.width = MCResolution.getInstance(getActivity()).scaleWidth(
				Contants.USER_PIC_WIDTH_SLIDING);
		params.height = params.width;
		mHeadImageView.setLayoutParams(params);
		
		login_ic = (ImageView) getActivity().findViewById(R.id.login_pic);
		login_ic.setOnClickListener(this);
		// A view keeps only one click listener, so this one replaces the listener set just above
		// and taps start goLogin.
		login_ic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goLogin();
			}
		});
		// If reading the UID throws, uid keeps its earlier value, which is DEFAULT_UID on first
		// setup, and the logged-out header is shown.
		try {
			uid = MCSaveData.getUserInfo(Contants.UID, getActivity())
					.toString();
			
			
		} catch (Exception e) {

		}
		if (uid.equals(Contants.DEFAULT_UID)) {
			// INVISIBLE hides the avatar and name but keeps the space they take in the layout.
			login_ic.setVisibility(View.VISIBLE);
			mHeadImageView.setVisibility(View.INVISIBLE);
			name.setVisibility(View.INVISIBLE);

		} else {
			refreshAfterLogin();
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Contants.USER_LOGIN_ACTION);
		filter.addAction(Contants.USER_LOGOUT_ACTION);
		filter.addAction(Contants.UPDATE_UNREAD_NUM_ACTION);
		filter.addAction(Contants.QUERY_MESSAGE_FINISH_ACTION);
        filter.addAction(Contants.USER_UPDATE_HANDIMG_ACTION);
        filter.addAction(Contants.NICKNAME);
		getActivity().registerReceiver(receiver, filter);
		isRegister = true;

	}

	
	private void initView() {
		// These views come from the host activity's layout. The host must be an
		// MCFragmentChangeActivity, or the cast below throws ClassCastException.
		name = (TextView) getActivity().findViewById(R.id.nickname);
		mHeadImageView = (CircleImageView) getActivity().findViewById(
				R.id.pic);
		mHeadImageView.setOnClickListener(this);
		
		MCFragmentChangeActivity activity = (MCFragmentChangeActivity)getActivity();
		mSlidingTitle = activity.getSlidingTitle();
		mCourseTypeView = new AllCourseTypeView(getActivity());
		// The host's list replaces any list passed earlier through setList.
		itemModelList = activity.getList();
	}

	public void setList(List<MenuItemModel> list) {
		itemModelList = list;
	}
	/**
	 * Attached to the avatar in initView and only stops the title arrow's animation; once the user
	 * is logged in, goInfoActivity replaces it with the user info jump.
	 */
	@Override
	public void onClick(View v) {

		if (mSlidingTitle.getArrowImageView() != null)
			mSlidingTitle.getArrowImageView().clearAnimation();

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's XML layout params are not resolved against
		// container.
		View v = inflater.inflate(R.layout.sliding_behind_layout, null);
		lv_menu = (ListView) v.findViewById(R.id.menu_lv);
		return v;
	}

	/**
	 * Created by initAdapter in onActivityCreated and null before then.
	 */
	public QuickAdapter adapter;

	private void initAdapter() {
		adapter = new QuickAdapter<MenuItemModel>(getActivity(),
				R.layout.menu_lv_item) {
			@Override
			protected void convert(BaseAdapterHelper helper, MenuItemModel item) {
				// A selected row shows the divider line, a theme-coloured label and the selected
				// icon. Other rows hide the line and use an opaque white label and the normal
				// icon. Icon names become resource ids through StringUtils.getResId.
				helper.setText(R.id.label_name, item.name);
				if (item.currentSelect) {
					helper.setVisible(R.id.hor_line, true);
					helper.setTextColor(
							R.id.label_name,
							getResources().getColor(R.color.theme_color));
					helper.setImageResource(R.id.left_icon,
							StringUtils.getResId(item.leftIconSelected));
				} else {
					helper.setVisible(R.id.hor_line, false);
					helper.setTextColor(R.id.label_name, 0xFFFFFFFF);
					helper.setImageResource(R.id.left_icon,
							StringUtils.getResId(item.leftIcon));
				}
			}

		};
	}

	@Override
	public void onDestroy() {
		// Only a receiver that initData registered is unregistered.
		if (isRegister) {
			getActivity().unregisterReceiver(receiver);
		}
		//当Fragment中创建了其他的广播接收器，在此处必须进行接收器的反注册。
		if(mCourseTypeView!=null){
			mCourseTypeView.unRegisterReceiver();
		}
		super.onDestroy();
	}
	/**
	 * 登陆成功之后调用
	 */
	public void refreshAfterLogin() {
		// Reads the UID, nickname and picture URL from MCSaveData, shows the name and avatar,
		// hides the login icon, then attaches the avatar's info click handler.
		uid = MCSaveData.getUserInfo(Contants.UID, getActivity())
				.toString();

		name.setVisibility(View.VISIBLE);
		login_ic.setVisibility(View.INVISIBLE);
		mHeadImageView.setVisibility(View.VISIBLE);
		name.setText(MCSaveData.getUserInfo(Contants.NICKNAME, getActivity())
				.toString());

		String picUrl = MCSaveData.getUserInfo(Contants.PIC, getActivity())
				.toString();
		mHeadImageView.setDefaultImageResId(R.drawable.user_default_img);
		mHeadImageView.setImageUrl(picUrl);
		goInfoActivity();

	}
	/**
	 * 注销后调用
	 */
	public void refreshAfterLogout() {
		// Only changes what is visible; the avatar click handler set by goInfoActivity stays
		// attached while the avatar is hidden.
		uid = MCSaveData.getUserInfo(Contants.UID, getActivity())
				.toString();
		name.setVisibility(View.INVISIBLE);
		name.setText("");
		
		login_ic.setVisibility(View.VISIBLE);
		mHeadImageView.setVisibility(View.INVISIBLE);

	}

	
	private BroadcastReceiver receiver;
	private boolean isRegister;
	
	
	/**
	 * Only passes the flag on to the superclass.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	/**
     * 界面切换
     * 
     * @param layoutId
     *            要显示的控件id
     */
	private void switchFragment(Fragment fragment, int layoutId){
		// Does nothing once the fragment is detached or when the host is not an
		// MCFragmentChangeActivity; the host performs the swap into layoutId.
		if(getActivity() == null) return;
		if(getActivity() instanceof MCFragmentChangeActivity){
			((MCFragmentChangeActivity) getActivity()).switchContent(fragment, layoutId);
		}
	}
}
