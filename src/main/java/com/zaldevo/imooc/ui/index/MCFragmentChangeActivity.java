package com.zaldevo.imooc.ui.index;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.imooc.logic.model.MenuItemModel;
import com.zaldevo.imooc.ui.homework.MCAllMyHomeWorkFragment;
import com.zaldevo.imooc.ui.note.MCAllNoteMenuFragment;
import com.zaldevo.imooc.ui.question.MCAllQuestionMenuFragment;
import com.zaldevo.imooc.ui.view.SlidingTitileView;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧边菜单的主框架：左边是菜单（MCMenuItemFragment），右边显示菜单选中的内容
 */
public class MCFragmentChangeActivity extends FragmentActivity {

	private SlidingTitileView mSlidingTitle;
	private List<MenuItemModel> list = new ArrayList<MenuItemModel>();
	private Fragment content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slidingmenumain);
		mSlidingTitle = (SlidingTitileView) findViewById(R.id.titleBar);
		// The list order is the menu order, and the first item is the start selection.
		list.add(newMenuItem("我的笔记", MCAllNoteMenuFragment.class, R.id.mynote_layout, "sliding_mynote_icon"));
		list.add(newMenuItem("我的答疑", MCAllQuestionMenuFragment.class, R.id.my_talk_layout, "sliding_question_icon"));
		list.add(newMenuItem("我的作业", MCAllMyHomeWorkFragment.class, R.id.lesson_layout, "sliding_myproject_icon"));
		// The first item's content shows at start and is cached under its layout id, as the menu
		// caches the ones it creates.
		list.get(0).currentSelect = true;
		// content must be the fragment on screen, because switchContent hides it.
		Fragment first = content = new MCAllNoteMenuFragment();
		SparseArray<Fragment> fragments = new SparseArray<Fragment>();
		// Cached under the first item's layout id, so choosing that item reuses this instance
		// instead of making another.
		fragments.put(R.id.mynote_layout, first);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new MCMenuItemFragment(fragments))
				.replace(R.id.content_frame, first).commitAllowingStateLoss();
	}

	private MenuItemModel newMenuItem(String name, Class<?> fragment, int layoutId, String icon) {
		MenuItemModel item = new MenuItemModel();
		item.name = name;
		item.fragment = fragment.getName();
		// The layout id is kept as its decimal text.
		item.layout = String.valueOf(layoutId);
		item.leftIcon = icon;
		// The selected icon adds "_on", e.g. "sliding_mynote_icon_on".
		item.leftIconSelected = icon + "_on";
		return item;
	}

	public SlidingTitileView getSlidingTitle() {
		return mSlidingTitle;
	}

	public List<MenuItemModel> getList() {
		return list;
	}

	/**
	 * Shows the menu's choice in the content area: the content shown is hidden, and the chosen one,
	 * kept by the menu once made, is added the first time and shown again after.
	 */
	public void switchContent(Fragment fragment, int layoutId) {
		// Choosing the content already shown does nothing.
		if (fragment == content) {
			return;
		}
		// Content is hidden rather than removed, so each choice keeps its fragment and view.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().hide(content);
		if (fragment.isAdded()) {
			transaction.show(fragment);
		} else {
			transaction.add(R.id.content_frame, fragment);
		}
		transaction.commitAllowingStateLoss();
		content = fragment;
	}
}
