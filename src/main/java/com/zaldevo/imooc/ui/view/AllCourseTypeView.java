package com.zaldevo.imooc.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.LinearLayout;

import com.zaldevo.imooc.logic.contants.Contants;

/**
 * The panel of all course types beside the slide-out menu. It follows the user's login and logout
 * from the moment it is made until unRegisterReceiver; logging out empties it.
 */
public class AllCourseTypeView extends LinearLayout {

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Contants.USER_LOGOUT_ACTION.equals(intent.getAction())) {
				// Only logout changes the panel; the login broadcast is received but does nothing
				// here.
				removeAllViews();
			}
		}
	};

	public AllCourseTypeView(Context context) {
		super(context);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Contants.USER_LOGIN_ACTION);
		filter.addAction(Contants.USER_LOGOUT_ACTION);
		// Registered on the view's own context. unRegisterReceiver must run once before that
		// context ends; a second call throws IllegalArgumentException.
		getContext().registerReceiver(receiver, filter);
	}

	public void unRegisterReceiver() {
		getContext().unregisterReceiver(receiver);
	}
}
