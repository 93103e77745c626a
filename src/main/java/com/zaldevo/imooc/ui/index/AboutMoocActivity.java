/*
 * Shows the about screen and fills its version label with the app's own version name, which it
 * reads from the package manager for this package.
 */
package com.zaldevo.imooc.ui.index;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.imooc.ui.base.MCBaseActivity;

public class AboutMoocActivity extends MCBaseActivity {
    private TextView version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
        version = (TextView) findViewById(R.id.version);

        PackageInfo info = null;
        PackageManager pm = getPackageManager();
        try {
            // Flags value 0 asks only for the basic package info, which already includes
            // versionName.
            info = pm.getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        version.setText(getString(R.string.version_label, info.versionName));
    }
}
