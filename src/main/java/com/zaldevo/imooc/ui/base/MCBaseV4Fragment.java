package com.zaldevo.imooc.ui.base;

import android.support.v4.app.Fragment;

/**
 * Base of the support fragments, such as the paged lists and the slide-out menu.
 */
public class MCBaseV4Fragment extends Fragment {

}
