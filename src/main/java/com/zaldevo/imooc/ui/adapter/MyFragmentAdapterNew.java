/*
 * Gives a support ViewPager framework fragments as pages and batches all page changes of one pager
 * pass into a single transaction. instantiateItem and destroyItem only record attach, add or
 * detach steps in the shared transaction field, and finishUpdate commits and runs them. A detached
 * fragment keeps its tag, so when its page comes back it is found and attached again instead of
 * being taken from the list a second time.
 */
package com.zaldevo.imooc.ui.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of framework fragments for a support ViewPager, such as the course screen's tabs. Each
 * fragment is added once, tagged with the pager and its page, and detached while its page is off
 * screen.
 */
public class MyFragmentAdapterNew extends PagerAdapter {

	private final FragmentManager fragmentManager;
	private final List<Fragment> fragments;
	/**
	 * Open transaction shared by the calls of one update pass; null between passes, created lazily
	 * by whichever call comes first.
	 */
	private FragmentTransaction transaction;

	public MyFragmentAdapterNew(FragmentManager fragmentManager, List<Fragment> fragments) {
		this.fragmentManager = fragmentManager;
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		// The tag joins the container id and the page index, so a page is found again only in the
		// same container at the same position.
		String tag = "android:switcher:" + container.getId() + ":" + position;
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		if (fragment != null) {
			transaction.attach(fragment);
		} else {
			// The list is read only when no fragment with this tag exists, that is the first time
			// this page is shown.
			fragment = fragments.get(position);
			transaction.add(container.getId(), fragment, tag);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		transaction.detach((Fragment) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (transaction != null) {
			transaction.commitAllowingStateLoss();
			transaction = null;
			// Runs the commit at once, so the fragment views exist before the pager calls
			// isViewFromObject.
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
}
