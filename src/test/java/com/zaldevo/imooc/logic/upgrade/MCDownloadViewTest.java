/*
 * Drives the upgrade download dialog in a Robolectric activity: once the dialog is shown and given
 * a 30,000,000-byte total, a report of 22,000,000 bytes must leave the seek bar's progress at
 * exactly 22,000,000.
 */
package com.zaldevo.imooc.logic.upgrade;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.SeekBar;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.define.MCBaseDefine.MCUpgradeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The download dialog's bar follows a document's download, a large one too. */
@RunWith(RobolectricTestRunner.class)
public class MCDownloadViewTest {

	@Test
	public void theBarFollowsALargeDownload() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MCDownloadView view = new MCDownloadView(activity, 0, new MCDownloadManager(activity, 0));
		view.showDialog(MCUpgradeType.MC_UPGRADE_TYPE_NEED_UPGRADE, null);
		view.initView(30000000);
		view.onProgressChange(30000000, 22000000, "guide.zip");
		// The bar is found through the latest shown dialog, which is why showDialog runs first.
		SeekBar bar = (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_progress);
		assertEquals(22000000, bar.getProgress());
	}
}
