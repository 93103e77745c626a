/*
 * Reads and writes the offline learning-record table through a DBHelper built on the application
 * instance. queryByCondition turns each row into an MCLearnOfflineRecord. queryAll uses it, and so
 * does insertOffline to find an existing row before updating or inserting. updateStudyTime later
 * removes time that has been uploaded. The row's ID column holds the sectionId passed to
 * insertOffline, not a value taken from the record.
 */
package com.zaldevo.imooc.logic.whatydb.dao.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldevo.imooc.logic.db.DBCommon;
import com.zaldevo.imooc.logic.db.DBCommon.OfflineColumns;
import com.zaldevo.imooc.logic.model.MCLearnOfflineRecord;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线学习记录表：每个小节一行，存播放位置和还没传给服务器的学习时长
 */
public class OfflineDao {

	/**
	 * The helper is created with the object, so MoocApplication.getInstance must already be set
	 * when an OfflineDao is made.
	 */
	private DBCommon.DBHelper helper = new DBCommon.DBHelper(MoocApplication.getInstance());

	public List<MCLearnOfflineRecord> queryAll() {
		return queryByCondition(false, null, null, null, null, null, null, null);
	}

	/**
	 * 参数同SQLiteDatabase.query，表固定为离线记录表
	 */
	public List<MCLearnOfflineRecord> queryByCondition(boolean distinct, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		List<MCLearnOfflineRecord> list = new ArrayList<MCLearnOfflineRecord>();
		Cursor cursor = helper.getReadableDatabase().query(distinct, OfflineColumns.TABLE_NAME, columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);
		while (cursor.moveToNext()) {
			MCLearnOfflineRecord record = new MCLearnOfflineRecord();
			// Every mapped column is read by name. A columns array must therefore be null or
			// include all seven, or getColumnIndex returns -1 and reading fails.
			record.setId(cursor.getString(cursor.getColumnIndex(OfflineColumns.ID)));
			record.setCourseId(cursor.getString(cursor.getColumnIndex(OfflineColumns.COURSE_ID)));
			record.setUserId(cursor.getString(cursor.getColumnIndex(OfflineColumns.USER_ID)));
			record.setRecordTime(cursor.getString(cursor.getColumnIndex(OfflineColumns.RECORD_TIME)));
			record.setStudyTime(cursor.getString(cursor.getColumnIndex(OfflineColumns.STUDY_TIME)));
			record.setTotalTime(cursor.getString(cursor.getColumnIndex(OfflineColumns.TOTAL_TIME)));
			record.setType(cursor.getInt(cursor.getColumnIndex(OfflineColumns.TYPE)));
			list.add(record);
		}
		cursor.close();
		return list;
	}

	/**
	 * 存入记录。sectionId的记录已存在时更新播放位置和总时长，学习时长累加；
	 * flag为true表示学习时长已在线上传过，不再累加
	 */
	public void insertOffline(List<MCLearnOfflineRecord> records, String sectionId, boolean flag) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Every record is written against the same sectionId. With several records, the first
		// inserts the row and the later ones update it.
		for (MCLearnOfflineRecord record : records) {
			ContentValues values = new ContentValues();
			values.put(OfflineColumns.COURSE_ID, record.getCourseId());
			values.put(OfflineColumns.USER_ID, record.getUserId());
			values.put(OfflineColumns.RECORD_TIME, record.getRecordTime());
			values.put(OfflineColumns.TOTAL_TIME, record.getTotalTime());
			values.put(OfflineColumns.TYPE, record.getType());
			// The row is looked up again for each record, so a row inserted earlier in this loop
			// is found.
			List<MCLearnOfflineRecord> old = queryByCondition(false, null, OfflineColumns.ID + "=?",
					new String[] { sectionId }, null, null, null, null);
			if (old.size() > 0) {
				// When flag is true, STUDY_TIME is left out of values, so the update keeps the
				// stored time and replaces only the other columns.
				if (!flag) {
					// Times are stored as text and added as longs; for example, a stored 120 plus
					// a new 30 saves 150. Text that is not a number throws NumberFormatException.
					long studyTime = Long.parseLong(old.get(0).getStudyTime()) + Long.parseLong(record.getStudyTime());
					values.put(OfflineColumns.STUDY_TIME, String.valueOf(studyTime));
				}
				db.update(OfflineColumns.TABLE_NAME, values, OfflineColumns.ID + "=?", new String[] { sectionId });
			} else {
				values.put(OfflineColumns.ID, sectionId);
				// A new row takes the record's study time whatever flag is.
				values.put(OfflineColumns.STUDY_TIME, record.getStudyTime());
				db.insert(OfflineColumns.TABLE_NAME, null, values);
			}
		}
	}

	/**
	 * 补传成功后，从该小节的学习时长中减去已传的部分（期间新存的时长留到下次）
	 */
	public void updateStudyTime(String studyTime, String itemId) {
		// The subtraction is done in SQL against the current value, so time stored after the
		// upload stays. For example, a stored 150 minus an uploaded 120 leaves 30.
		helper.getWritableDatabase().execSQL("UPDATE " + OfflineColumns.TABLE_NAME + " SET "
				+ OfflineColumns.STUDY_TIME + " = " + OfflineColumns.STUDY_TIME + " - ? WHERE " + OfflineColumns.ID
				+ " = ?", new Object[] { studyTime, itemId });
	}
}
