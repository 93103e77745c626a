package cn.com.jalnorio.xlzx.base;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens that hold support fragments, such as the main screen's tabs.
 */
public class MyBaseFragmentActivity extends FragmentActivity {

}
