package com.zaldevo.imooc.ui.base;

import android.app.Activity;

/**
 * Base of the app's screens: an Activity whose fragments are the framework ones that
 * getFragmentManager gives (dialogs, player, pager tabs). Not a support-v4 r7 FragmentActivity,
 * which takes every <fragment> tag of a layout for a support fragment and so can't inflate the
 * player fragments that the screens' layouts hold.
 */
public class MCBaseActivity extends Activity {

}
