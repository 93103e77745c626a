/*
 * Lists the items of one SFPSectionModel taken from the launching intent and opens a player
 * activity for the tapped item. onCreate reads the section, course, item model and base path
 * extras, builds the adapter, and then initView fills it with the item titles and attaches it to
 * the list. onItemClick looks up the tapped item and builds content and manifest URLs from the
 * base path and the item's cloud user, site code and path. It then starts an image or video
 * activity chosen by item type, passing the section, course and URLs as extras.
 */
package com.zaldevo.imooc.ui.showmooc;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.adaper.BaseAdapterHelper;
import com.zaldevo.base.adaper.QuickAdapter;
import com.zaldevo.base.model.SFPItemModel;
import com.zaldevo.base.model.SFPSectionModel;
import com.zaldevo.imooc.logic.model.MCCourseModel;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.ui.SFPscreen.MCSFPImageBaseActivity;
import com.zaldevo.imooc.ui.SFPscreen.MCSFPScreenActivity;
import com.zaldevo.imooc.ui.SFPscreen.MCSFPScreenNoThumbActivity;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.view.BaseTitleView;

import java.util.ArrayList;
import java.util.List;

public class MCSFPListActivity extends MCBaseActivity implements AdapterView.OnItemClickListener{
	private BaseTitleView titleView;
	private MCCourseModel mCourse;
	protected MCSectionModel section;
	private ListView lv_list;
	private QuickAdapter adapter;
	private SFPSectionModel model;
	private List<SFPItemModel> modelList = new ArrayList<SFPItemModel>();
	private String path  = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sfp_list_activity);
		
		Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
                // 获取传递过来的课程和章节
                this.section = (MCSectionModel) bundle.getSerializable("section");
                this.mCourse = (MCCourseModel) bundle.getSerializable("course");
        }
        model = (SFPSectionModel) this.getIntent().getSerializableExtra("itemModel");
        path = this.getIntent().getStringExtra("path");
        // The click handler indexes this list, and initView adds the same list to the adapter, so
        // list positions match item positions.
        modelList = model.itemModelList;
		// initAdapter must run first, because initView calls addAll on the adapter it creates.
		initAdapter();
		initView();
	}
	/**
     * 初始化控件
     */
	private void initView(){
		lv_list = (ListView)findViewById(R.id.sfp_listview);
		titleView = (BaseTitleView)findViewById(R.id.sfp_title);
		adapter.addAll(model.itemModelList);
        lv_list.setAdapter(adapter);
        lv_list.setOnItemClickListener(this);
	}
	/**
	 * 初始化adapter
	 */
	private void initAdapter(){
		adapter = new QuickAdapter<SFPItemModel>(this, R.layout.sfp_list_item) {

			@Override
			protected void convert(BaseAdapterHelper helper, SFPItemModel objModel) {
				TextView title = helper.getView(R.id.title_name);
				// Each row shows only the item title.
				title.setText(objModel.itemTitle);
			}
			
		};
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		SFPItemModel  model = modelList.get(position);
		String cloudPath = model.itemCloudPath;
		// The user name and site code joined by a slash form the prefix shared by both URLs and
		// passed on as the header extra.
		String header = model.itemCloudUserName+"/"+model.itemCloudSiteCode;
		// Both URLs are built as path + "user/site" + "&path=" + item cloud path + file; for
		// example user "u", site "s", cloud path "c" gives path +
		// "u/s&path=c/Data/jalnorioPresentation.xml".
		String link = path+header+"&path="+cloudPath+"/Data/jalnorioPresentation.xml";
		// Uses the same prefix as link but points at imsmanifest.xml under the item's cloud path.
		String manifestPath = path+header+"&path="+model.itemCloudPath+"/imsmanifest.xml";
		// Only "video_image" and "video_video" start an activity; a click on any other item type
		// does nothing.
		if(model.itemType.equals("video_image")){
			Intent intent = new Intent(this,MCSFPImageBaseActivity.class);			
			Bundle bundle = new Bundle();
			bundle.putSerializable("section", this.section);
			bundle.putSerializable("course", mCourse);
			intent.putExtras(bundle);
			intent.putExtra("link", link);
			intent.putExtra("path", manifestPath);
			intent.putExtra("cloudPath", cloudPath);
			intent.putExtra("header", header);
			startActivity(intent);
		}
		else if(model.itemType.equals("video_video")){
			Intent intent ;
			// Sections whose name contains "FLASH" open the screen activity without thumbnails.
			if(this.section.getName().contains("FLASH")){
				intent = new Intent(this,MCSFPScreenNoThumbActivity.class);   
			}
			else{
				intent = new Intent(this,MCSFPScreenActivity.class);   
			}
			Bundle bundle = new Bundle();
			// This changes the id on the section this activity holds, so later clicks also carry
			// the last tapped item's id.
			this.section.setId(model.itemId);
			bundle.putSerializable("section", this.section);
			bundle.putSerializable("course", mCourse);
			intent.putExtras(bundle);
			intent.putExtra("link", link);
			intent.putExtra("path", manifestPath);
			intent.putExtra("cloudPath", cloudPath);
			intent.putExtra("header", header);
			startActivity(intent);
		}
		
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this list directly and returns false instead of passing the key on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {            
			finish();
			return false;
	    } else {  
	        return super.onKeyDown(keyCode, event);  
	    }
	}
	
}
