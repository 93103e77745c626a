/*
 * Base for list fragments that page through data in a pull-to-refresh list. onCreateView inflates
 * the root layout and routes the list's item clicks and header and footer pulls back to this
 * fragment. onActivityCreated then has the subclass build its adapter, shows a loading tip and
 * asks for the first page through requestData. Header pulls reset mCurrentPage to 1 and footer
 * pulls advance it before calling requestData again. The subclass's request answers through
 * OnAnalyzeBackBlock, which replaces the rows on page 1, appends on later pages, and shows empty
 * or no-network guidance; login, logout and network-change broadcasts named through setActionList
 * start a header refresh.
 */
package com.zaldevo.imooc.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.com.zaldevo.mooc.R;

import com.umeng.analytics.MobclickAgent;
import com.zaldevo.base.adaper.QuickAdapter;
import com.zaldevo.base.log.MCLog;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.ui.view.MCTipManager;
import com.zaldevo.uikit.refreshview.MCPullToRefreshView;

import java.util.List;

public abstract class MCBaseV4ListFragment extends MCBaseV4Fragment implements
		MCAnalyzeBackBlock,MCPullToRefreshView.OnFooterRefreshListener,
		MCPullToRefreshView.OnHeaderRefreshListener,
		AdapterView.OnItemClickListener {
	/**
	 * Assigned in onCreateView, so it is null until the view has been made.
	 */
	public MCPullToRefreshView mListView;
	/**
	 * Must be assigned by the subclass in initAdapter; OnAnalyzeBackBlock and the broadcast
	 * receiver both read it.
	 */
	public QuickAdapter adapter;
	public View mView;
	public abstract void initAdapter();

	public abstract void requestData();

	public abstract void doAfterItemClick(Object item);

	/**
	 * Page numbers start at 1: a header pull resets to 1, a footer pull adds one, and a failed
	 * later page takes one back off.
	 */
	public int mCurrentPage = 1;
	
	//监听广播
	private List<String> actionList;
	private BroadcastReceiver mBroadcastRecevier;

	/**
	 * Called with the raw list before the result code is checked, so overrides must handle null or
	 * empty lists.
	 */
	public void doSomethingWithResult(List result){
		
	}
	
	public void doSomeThingWithResultCode(MCServiceResult result){

	}
	
	/**
	 * Subclasses may return another layout, but it must hold a MCPullToRefreshView with id
	 * mListView, since onCreateView casts that view.
	 */
	public int getRootViewId(){
		return R.layout.common_list_fragment;
	}
	
	public int getNoDataImage(){
		return R.drawable.no_course_icon;
	}
	
	public String getNoDataTip(){
		return "列表为空";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The subclass must set adapter here; otherwise the next line hands null to the list view.
		initAdapter();
		mListView.setDataAdapter(adapter);
		//初始化一个无标题的loading
		initLoadingNoTitle();
				
		requestData();
		
		// The receiver is registered only if setActionList gave a non-empty list before this
		// point, and only once when the view is made again. onDestroy unregisters only when the
		// receiver was created.
		if(mBroadcastRecevier==null && actionList!=null && actionList.size()>0){
			mBroadcastRecevier = new BroadcastReceiver(){
	
				@Override
				public void onReceive(Context context, Intent intent) {
					// Each branch needs the action both requested in actionList and matching the
					// intent.
					if (actionList.contains(Contants.USER_LOGIN_ACTION)
							&& intent.getAction().equals(Contants.USER_LOGIN_ACTION)){
						mListView.headerRefreshing();
					}else if(actionList.contains(Contants.USER_LOGOUT_ACTION)
							&& intent.getAction().equals(Contants.USER_LOGOUT_ACTION)){
						mListView.headerRefreshing();
					}else if (actionList.contains(Contants.NETWORK_CHANGED_ACTION)
							&& intent.getAction().equals(Contants.NETWORK_CHANGED_ACTION)){
						// On a network change the list reloads only while it has no rows, so rows
						// already shown are not fetched again.
						if(adapter.getAdapterList().size()==0){
							mListView.headerRefreshing();							
						}
					}
				}
				
			};		
			// The filter takes every listed action, including ones onReceive does not act on.
			IntentFilter intentFilter = new IntentFilter();
			for(String action:actionList){
				intentFilter.addAction(action);
			}
			// Registered on the hosting activity, so onDestroy unregisters it on that same
			// activity.
			getActivity().registerReceiver(mBroadcastRecevier, intentFilter);
		}
				
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getRootViewId(), null);
		mListView = (MCPullToRefreshView) view.findViewById(R.id.mListView);
		mListView.setOnItemClickListener(this);
		mListView.setOnHeaderRefreshListener(this);
		mListView.setOnFooterRefreshListener(this);
		mView = view;
		return view;
	}

	@Override
	public void onFooterRefresh(MCPullToRefreshView view) {
		// For example, after page 2 has loaded, a footer pull sets page 3 and requests it.
		mCurrentPage++;
		requestData();
	}

	@Override
	public void onHeaderRefresh(MCPullToRefreshView view) {
		mCurrentPage = 1;
		requestData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		doAfterItemClick(parent.getAdapter().getItem(position));
	}

	@Override
	public void OnAnalyzeBackBlock(MCServiceResult result, List list) {
		// The loading tip is removed before any result handling, for every result code.
		removeLoading();
		doSomethingWithResult(list);
		// Turns a non-network result into EMPTY when the list is null, has no items or starts with
		// null; a SUCCESS with an empty list therefore takes the EMPTY branch, and the caller's
		// result object is changed.
		if (result.getResultCode() != MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE && (list == null || list.size() == 0 || list.get(0)==null)) {
			result.setResultCode(MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY);
		}
		
		// Both refresh indicators are closed whichever pull started the request.
		mListView.onHeaderRefreshComplete();
		mListView.onFooterRefreshComplete();
		
		if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
			mListView.setAdapterViewWhenHasData();
			// Page 1 replaces the rows; page 3, for example, appends to the rows of pages 1 and 2.
			if (mCurrentPage == 1) {
				adapter.clear();
			}
			adapter.addAll(list);
		} else if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY) {
			// An empty first page clears the rows and shows the no-data guidance; an empty later
			// page keeps the rows already shown.
			if (mCurrentPage == 1) {
				adapter.clear();
				mListView.setGuidanceViewWhenNoData(getNoDataImage(), getNoDataTip());
			} else {
				mListView.setNoContentVisibility();
			}
		} else if(result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE){
			// A later page that failed (here or below) is asked for again by the next footer pull.
			if (mCurrentPage > 1) {
				mCurrentPage--;
			}
			mListView.setGuidanceViewWhenNoNet();			
		}else{
			if (mCurrentPage > 1) {
				mCurrentPage--;
			}
			// Any other result code changes no view and is only logged.
			MCLog.e("MCBaseV4ListFragment", "错误的list返回状态");
		}
	}

	public void initLoadingWithTitle() {
		// The tip is keyed by this fragment's toString(), the same key removeLoading passes.
		MCTipManager.initLoading(getActivity(), toString(), mView, 1);
	}
	
	public void initLoadingNoTitle(){
		MCTipManager.initLoading(getActivity(), toString(), mView, 0);
	}
	
	public void removeLoading() {
		MCTipManager.removeLoading(toString());
	}
	
	@Override
	public void onDestroy() {
		if(mBroadcastRecevier!=null){
			getActivity().unregisterReceiver(mBroadcastRecevier);
		}
		super.onDestroy();
	}

	/**
	 * Only the reference is stored, so later changes to that list change what onReceive acts on.
	 */
	public void setActionList(List<String> actionList) {
		this.actionList = actionList;
	}
	
	public List<String> getActionList(){
		return actionList;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page name is the concrete subclass's simple name, so each subclass is counted apart;
		// onPause ends the same name.
		MobclickAgent.onPageStart(""+this.getClass().getSimpleName());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(""+this.getClass().getSimpleName());
	}

}
