/*
 * Opens a file with whatever installed app handles its MIME type, which is guessed from the
 * extension. If no app can take it, a short toast is shown.
 */
package com.zaldevo.imooc.logic.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

/**
 * 用系统里能打开该类型的应用打开文件
 */
public class OpenFile {

	public static void openFile(File file, Context context) {
		String name = file.getName();
		// For example, Report.PDF gives pdf. A name with no dot gives the whole name, because
		// lastIndexOf returns -1 and substring then starts at 0.
		String ext = name.substring(name.lastIndexOf(".") + 1).toLowerCase(Locale.US);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
		}
	}
}
