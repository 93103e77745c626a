package com.zaldevo.imooc.logic.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.save.MCSaveData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * Files and storage: the app's folders (Contants), cached answers, sizes.
 */
public class FileUtils {

	/**
	 * Writes the text at the end of the file, or over it, making its folder.
	 */
	public static void appendStringToFile(String path, String content, boolean append) {
		File file = new File(path);
		// The folder is made first, so writing into a new folder works.
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file, append);
			// Text is always written as UTF-8.
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			// IO errors are only printed; the caller is not told.
			e.printStackTrace();
		}
	}

	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * True when a second card (removable storage) is there besides the primary one.
	 */
	public static boolean isTwoSdcard(Context context) {
		File[] dirs = context.getExternalFilesDirs(null);
		// Index 0 is the primary storage. An entry is null when that storage is not mounted.
		return dirs.length > 1 && dirs[1] != null;
	}

	public static long getAllSDSize(String path) {
		return new StatFs(path).getTotalBytes();
	}

	public static long getAvailaleSDSize(String path) {
		return new StatFs(path).getAvailableBytes();
	}

	/**
	 * A size in bytes as text: 512B, 1.50KB, 2.00MB, 1.20GB.
	 */
	public static String FormetFileSize(long size) {
		// Below 1024 the size is whole bytes. For example, 1536 gives "1.50KB".
		if (size < 1024) {
			return size + "B";
		}
		return FormetFileSizeMinToKb(size);
	}

	/**
	 * Like FormetFileSize, with KB as the smallest unit: 0.00KB for an empty folder.
	 */
	public static String FormetFileSizeMinToKb(long size) {
		// The steps are 1024 apart with two decimals: 1048576 gives "1.00MB".
		DecimalFormat format = new DecimalFormat("0.00");
		if (size < 1024 * 1024) {
			return format.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return format.format(size / (1024.0 * 1024)) + "MB";
		}
		return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/**
	 * Bytes of a file, or of all files in a folder; 0 for a path that is not there.
	 */
	public static long getFileSize(String path) throws Exception {
		File file = new File(path);
		long size = 0;
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {
				// Folders are summed recursively, file by file.
				size += getFileSize(child.getPath());
			}
		} else if (file.exists()) {
			size = file.length();
		}
		return size;
	}

	/**
	 * Deletes the folder with all that is in it.
	 */
	public static void delFolder(String path) {
		File file = new File(path);
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {
				delFolder(child.getPath());
			}
		}
		// Children are deleted first, because File.delete cannot remove a folder that still has
		// entries.
		file.delete();
	}

	/**
	 * The downloaded video of a section (VIDEO_PATH/<sectionId>.<ext>), "" when there is none.
	 */
	public static String getVideoFullPath(String id) {
		File[] files = new File(Contants.VIDEO_PATH).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			// The match is on "id." so that id 12 does not match 123.mp4. The first match in
			// listing order wins.
			if (files[i].getName().startsWith(id + ".")) {
				return files[i].getAbsolutePath();
			}
		}
		return "";
	}

	/**
	 * True when the downloaded file is there: at the full path a download task keeps, or by its
	 * name in the phone's video folder or on the chosen card.
	 */
	public static boolean isFileExistsInPhoneOrSdcard(String name, Context context) {
		// An absolute path is tried first, then VIDEO_PATH, then the card folder saved in
		// MCSaveData.
		return (new File(name).isAbsolute() && new File(name).exists()) || new File(Contants.VIDEO_PATH, name).exists()
				|| new File(MCSaveData.getDownloadSDcardPath(context), name).exists();
	}

	public static String readSDFile(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		in.close();
		// The bytes are decoded only after the whole file is read, so a UTF-8 character split
		// across buffers stays whole.
		return out.toString("UTF-8");
	}

	/**
	 * Keeps an answer in IMAGE_PATH under the name given; nothing is written for no answer.
	 */
	public static void saveFile(String data, String name) {
		if (data != null) {
			// append is false, so an earlier answer under the same name is replaced.
			appendStringToFile(Contants.IMAGE_PATH + "/" + name, data, false);
		}
	}
}
