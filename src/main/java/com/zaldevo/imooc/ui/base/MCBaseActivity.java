package com.zaldevo.imooc.ui.base;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens. A support FragmentActivity, so a screen can use the support fragments
 * as well as the framework ones that getFragmentManager gives (dialogs, player, pager tabs).
 */
public class MCBaseActivity extends FragmentActivity {

}
