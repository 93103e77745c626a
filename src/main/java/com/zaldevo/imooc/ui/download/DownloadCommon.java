package com.zaldevo.imooc.ui.download;

import android.content.Context;
import android.content.Intent;

import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.save.MCSaveData;

/**
 * 下载相关的公共处理
 */
public class DownloadCommon {

	/**
	 * Later downloads go to the chosen storage; the screens that show its space hear of the change.
	 */
	public static void operateAfterSavePathChanged(String path, Context context) {
		// The path is saved before the broadcast, so receivers that read it get the new value.
		MCSaveData.saveDownloadSDcardPath(path, context);
		context.sendBroadcast(new Intent(Contants.SDCARD_STATUS_CHANGED));
	}
}
