/*
 * Maps three table URIs under DBCommon.AUTHORITY to table names and runs each call directly
 * against the helper's database with the caller's own selection. Every write then calls
 * notifyChange on the same URI, and query registers its cursor on that URI so those writes reach
 * it.
 */
package com.zaldevo.imooc.logic.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * DBCommon中下载信息、消息、用户三张表的ContentProvider；每次改动都通知该表URI的观察者
 */
public class MCContentProvider extends ContentProvider {

	/**
	 * An unmatched URI gives NO_MATCH (-1), which getTable rejects. A new table needs a code here
	 * and a matching case in getTable.
	 */
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI(DBCommon.AUTHORITY, DBCommon.DownloadColumns.TABLE_NAME, 0);
		MATCHER.addURI(DBCommon.AUTHORITY, DBCommon.MsgColumns.TABLE_NAME, 1);
		MATCHER.addURI(DBCommon.AUTHORITY, DBCommon.UserColumns.TABLE_NAME, 2);
	}

	/**
	 * Created in onCreate. Every query, insert, delete and update goes through it.
	 */
	private DBCommon.DBHelper helper;

	@Override
	public boolean onCreate() {
		helper = new DBCommon.DBHelper(getContext());
		return true;
	}

	private String getTable(Uri uri) {
		switch (MATCHER.match(uri)) {
		case 0:
			return DBCommon.DownloadColumns.TABLE_NAME;
		case 1:
			return DBCommon.MsgColumns.TABLE_NAME;
		case 2:
			return DBCommon.UserColumns.TABLE_NAME;
		default:
			// Thrown before any database call, so an unknown URI changes nothing and sends no
			// notification. A URI with an id appended, such as the one insert returns, also ends
			// here, because only the bare table paths are registered.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Group-by and having are passed as null, so callers cannot group rows.
		Cursor cursor = helper.getReadableDatabase().query(getTable(uri), projection, selection, selectionArgs, null,
				null, sortOrder);
		// Ties the cursor to the request URI, so the notifyChange calls on that URI in insert,
		// delete and update reach this cursor's observers.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// Every table reports a directory type: the message table gives vnd.android.cursor.dir/
		// followed by its table name.
		return "vnd.android.cursor.dir/" + getTable(uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// SQLiteDatabase.insert returns -1 instead of throwing when it fails, so the returned URI
		// then ends in /-1.
		long id = helper.getWritableDatabase().insert(getTable(uri), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// With a null selection every row is deleted and counted.
		int count = helper.getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Observers are notified even when count is 0.
		int count = helper.getWritableDatabase().update(getTable(uri), values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
