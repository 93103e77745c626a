package com.zaldevo.imooc.ui.base;

import android.app.Fragment;

/**
 * Base of the framework fragments that a screen shows through getFragmentManager, such as the
 * course screen's tabs.
 */
public class MCBaseFragment extends Fragment {

}
