package cn.com.jalnorio.xlzx.base;

import android.support.v4.app.Fragment;

/**
 * Base of the main screen's tab fragments (home, learn, discover, mine).
 */
public class XLBaseV4Fragment extends Fragment {

}
