/*
 * Names the local database, its tables and columns, and creates them. Each column class gives a
 * table name, a content URI under AUTHORITY where there is one, and the column names. DBHelper
 * opens mooc.db and runs one CREATE TABLE per table when the file is first made. Rows are read and
 * written by other code such as MCDownloadVideoNode, so a column added here must also go into the
 * CREATE statement and into those readers and writers.
 */
package com.zaldevo.imooc.logic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 本地数据库：下载信息、消息、用户和离线学习记录的表。前三张表经MCContentProvider按下面的URI访问
 */
public class DBCommon {

	/**
	 * Must match the authority the provider declares, or resolver calls on these URIs find no
	 * provider.
	 */
	public static final String AUTHORITY = "com.zaldevo.imooc.provider";
	public static final String DB_NAME = "mooc.db";
	/**
	 * onCreate runs only for a new file; existing databases go through onUpgrade, which is empty,
	 * so they keep their schema.
	 */
	public static final int DB_VERSION = 1;

	/**
	 * 下载信息：每个下载节点一行，按sectionId唯一
	 */
	public static final class DownloadColumns implements BaseColumns {
		public static final String TABLE_NAME = "downloadinfo";
		public static final Uri CONTENT_URI_DOWNLOADINFO = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
		/**
		 * The UNIQUE key that updateVideoNodeInDB matches on.
		 */
		public static final String SECTION_ID = "sectionId";
		public static final String COURSE_ID = "courseId";
		public static final String COURSE_NAME = "courseName";
		public static final String COURSE_IMAGE_URL = "courseImageUrl";
		public static final String SECTION_NAME = "sectionName";
		public static final String CHAPTER_SEQ = "chapterSeq";
		public static final String SECTION_SEQ = "sectionSeq";
		public static final String NODE_TYPE = "nodeType";
		public static final String IS_PARENT = "isParent";
		public static final String TASK_ID = "taskId";
		public static final String DOWNLOAD_URL = "downloadUrl";
		public static final String FILENAME = "filename";
		public static final String FILE_PIC_NAME = "filePicName";
		public static final String FILE_SIZE = "fileSize";
		public static final String DOWNLOAD_SIZE = "downloadSize";
		// 电子课件下载到本地的教案路径
		public static final String XML_PATH = "xmlPath";
		public static final String RESOURCE_SECTION = "resourceSection";
	}

	public static final class MsgColumns implements BaseColumns {
		public static final String TABLE_NAME = "msg";
		public static final Uri CONTENT_URI_MSG = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
		public static final String CONTENT = "content";
	}

	public static final class UserColumns implements BaseColumns {
		public static final String TABLE_NAME = "user";
		public static final Uri CONTENT_URI_USER = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
		public static final String UID = "uid";
	}

	/**
	 * 离线学习记录，见OfflineDao
	 */
	public static final class OfflineColumns {
		public static final String TABLE_NAME = "offline";
		/**
		 * A text primary key of its own instead of BaseColumns._ID, so rows are found by this id.
		 */
		public static final String ID = "id";
		public static final String COURSE_ID = "courseId";
		public static final String USER_ID = "userId";
		public static final String RECORD_TIME = "recordTime";
		public static final String STUDY_TIME = "studyTime";
		public static final String TOTAL_TIME = "totalTime";
		public static final String TYPE = "type";
	}

	public static class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
			// A null CursorFactory gives the default cursors.
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Sizes are INTEGER columns read back with getLong, IS_PARENT holds 0 or 1 and
			// NODE_TYPE the enum name. A second insert with an existing sectionId fails on the
			// UNIQUE constraint.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + DownloadColumns.TABLE_NAME + " ("
					+ DownloadColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ DownloadColumns.SECTION_ID + " TEXT UNIQUE, "
					+ DownloadColumns.COURSE_ID + " TEXT, "
					+ DownloadColumns.COURSE_NAME + " TEXT, "
					+ DownloadColumns.COURSE_IMAGE_URL + " TEXT, "
					+ DownloadColumns.SECTION_NAME + " TEXT, "
					+ DownloadColumns.CHAPTER_SEQ + " INTEGER, "
					+ DownloadColumns.SECTION_SEQ + " INTEGER, "
					+ DownloadColumns.NODE_TYPE + " TEXT, "
					+ DownloadColumns.IS_PARENT + " INTEGER, "
					+ DownloadColumns.TASK_ID + " TEXT, "
					+ DownloadColumns.DOWNLOAD_URL + " TEXT, "
					+ DownloadColumns.FILENAME + " TEXT, "
					+ DownloadColumns.FILE_PIC_NAME + " TEXT, "
					+ DownloadColumns.FILE_SIZE + " INTEGER, "
					+ DownloadColumns.DOWNLOAD_SIZE + " INTEGER, "
					+ DownloadColumns.XML_PATH + " TEXT, "
					+ DownloadColumns.RESOURCE_SECTION + " TEXT)");
			// The message and user tables each hold one text column beside the auto id.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + MsgColumns.TABLE_NAME + " ("
					+ MsgColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ MsgColumns.CONTENT + " TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + UserColumns.TABLE_NAME + " ("
					+ UserColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ UserColumns.UID + " TEXT)");
			// The times are TEXT columns, so SQLite sorts and compares them as strings, not
			// numbers.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + OfflineColumns.TABLE_NAME + " ("
					+ OfflineColumns.ID + " TEXT PRIMARY KEY, "
					+ OfflineColumns.COURSE_ID + " TEXT, "
					+ OfflineColumns.USER_ID + " TEXT, "
					+ OfflineColumns.RECORD_TIME + " TEXT, "
					+ OfflineColumns.STUDY_TIME + " TEXT, "
					+ OfflineColumns.TOTAL_TIME + " TEXT, "
					+ OfflineColumns.TYPE + " INTEGER)");
		}

		/**
		 * Called when DB_VERSION is higher than the stored version; with no statements, existing
		 * tables keep their columns.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
