/*
 * Reads and writes the cached score, course and notice data through DBHelper. Every method is
 * synchronized on the manager, so calls on one instance never overlap while they share the db
 * field; each call takes a database from the helper, and most close it when done. Inserts write
 * one row per model with replace, so a row with an existing primary key is overwritten. Queries
 * read a whole table, or the rows of one semester or course type, into new model objects. Notice
 * rows also keep a read status, which insertNoticeList defaults and updateNoticeList changes.
 */
package cn.com.jalnorio.xlzx.util.db;

import static cn.com.jalnorio.xlzx.util.db.DBHelper.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.com.jalnorio.xlzx.model.XLCourseListModel;
import cn.com.jalnorio.xlzx.model.XLCourseTitleModel;
import cn.com.jalnorio.xlzx.model.XLNoticeModel;
import cn.com.jalnorio.xlzx.model.XLScoreListModel;
import cn.com.jalnorio.xlzx.model.XLScoreTitleModel;

import com.zaldevo.imooc.ui.mymooc.MoocApplication;

import java.util.ArrayList;
import java.util.List;

public class DBManager {

    private DBHelper dbHelper;
    /**
     * Reassigned by every method that touches the database, so it only holds the handle for the
     * call in progress.
     */
    private SQLiteDatabase db;

    public DBManager() {
        dbHelper = new DBHelper(MoocApplication.getInstance());
    }
    
    public synchronized void insertScoreTitle(List<XLScoreTitleModel> modelList) {
        db = dbHelper.getWritableDatabase();
        // One ContentValues is reused for every model; each pass puts the same keys again, so no
        // value carries over from the previous row. An empty list opens and closes the database
        // and writes nothing.
        ContentValues cv = new ContentValues();
        for(XLScoreTitleModel model : modelList){
            cv.put(SCORE_TITLE_ID, model.semesterId);
            cv.put(SCORE_TITLE_NAME, model.semesterName);
            // Replace deletes any row with the same semid and then inserts the new one, so if the
            // list holds the same semester twice, the later entry is the one that stays.
            db.replace(SCORE_TITLE_CACHE, null, cv);
        }     
        db.close();
    }
    
    public synchronized void insertLearnCourseTitle(List<XLCourseTitleModel> modelList) {
        db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        for(XLCourseTitleModel model : modelList){
            // The category type is the primary key here, and the title is a plain column.
            cv.put(LEARN_TITLE_ID, model.getType());
            cv.put(LEARN_TITLE_NAME, model.getTitle());
            db.replace(LEARN_TITLE_CACHE, null, cv);
        }        
        db.close();
    }
    
    public synchronized List<XLCourseTitleModel> queryLearnCourseTitleModel() {
        List<XLCourseTitleModel> modelList = null;
            // The table name is a non-empty constant, so this check, like the same check in the
            // other query methods, always passes; an empty table therefore yields an empty list,
            // not null.
            if(!TextUtils.isEmpty(LEARN_TITLE_CACHE)){
                modelList = new ArrayList<XLCourseTitleModel>();
                db = dbHelper.getReadableDatabase();
                // Null columns and a null selection read every column of every row. Values are
                // fetched by column name, so the column order of the table does not matter.
                Cursor cursor = db.query(LEARN_TITLE_CACHE, null,null, null, null, null, null);
                while(cursor.moveToNext()){
                    XLCourseTitleModel model = new XLCourseTitleModel();
                    model.setType(cursor.getString(cursor.getColumnIndex(LEARN_TITLE_ID)));
                    model.setTitle(cursor.getString(cursor.getColumnIndex(LEARN_TITLE_NAME)));
                    modelList.add(model);
                }
                cursor.close();
                db.close();
            }
        return modelList;        
    }
    
    
    public synchronized List<XLScoreTitleModel> queryScoreTitleModel() {
        List<XLScoreTitleModel> modelList = null;
         if(!TextUtils.isEmpty(SCORE_TITLE_CACHE)){
                modelList = new ArrayList<XLScoreTitleModel>();
                db = dbHelper.getReadableDatabase();
                Cursor cursor = db.query(SCORE_TITLE_CACHE, null,null, null, null, null, null);
                while(cursor.moveToNext()){
                    XLScoreTitleModel model = new XLScoreTitleModel();
                    model.semesterId = cursor.getString(cursor.getColumnIndex(SCORE_TITLE_ID));
                    model.semesterName = cursor.getString(cursor.getColumnIndex(SCORE_TITLE_NAME));
                    modelList.add(model);
                }
                cursor.close();
                db.close();
            }
        return modelList;        
    }
    
	public synchronized void insertScoreList(List<XLScoreListModel> modelList) {
    	db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        for(XLScoreListModel model : modelList){
            cv.put(SCORE_LIST_ID, model.courseId);
            cv.put(SCORE_LIST_NAME, model.courseName);
            cv.put(SCORE_LIST_SCORE, model.courseScore);
            // The semester id goes into the semid column, which queryScoreListModel filters on to
            // return one semester's scores.
            cv.put(SCORE_TITLE_ID, model.semId);
            db.replace(SCORE_LIST_CACHE, null, cv);
        }        
        db.close();
    }    

    public synchronized List<XLCourseListModel> queryCourseListModel(String type) {
        List<XLCourseListModel> modelList = null;
            if(!TextUtils.isEmpty(LEARN_LIST_CACHE)){
                modelList = new ArrayList<XLCourseListModel>();
                db = dbHelper.getReadableDatabase();
                // Only rows whose course_title_name equals type come back. insertCourseList writes
                // the model's type into that column, so rows saved with type "2" are found only by
                // queryCourseListModel("2").
                Cursor cursor = db.query(LEARN_LIST_CACHE, null,LEARN_TITLE_NAME + "=?", new String[]{type}, null, null, null);
                while(cursor.moveToNext()){
                    XLCourseListModel model = new XLCourseListModel();
                    model.setCredit(cursor.getString(cursor.getColumnIndex(LEARN_LIST_CREDIT)));
                    model.setCourseId(cursor.getString(cursor.getColumnIndex(LEARN_LIST_ID)));
                    model.setCourseName(cursor.getString(cursor.getColumnIndex(LEARN_LIST_NAME)));
                    model.setPhoto(cursor.getString(cursor.getColumnIndex(LEARN_LIST_PHOTO)));
                    model.type = cursor.getString(cursor.getColumnIndex(LEARN_TITLE_NAME));
                    modelList.add(model);
                }
                cursor.close();
                db.close();
            }
        return modelList;        
    }
    
    public synchronized void insertCourseList(List<XLCourseListModel> modelList) {
        db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        for(XLCourseListModel model : modelList){
            cv.put(LEARN_LIST_ID, model.getCourseId());
            cv.put(LEARN_LIST_NAME, model.getCourseName());
            cv.put(LEARN_LIST_CREDIT, model.getCredit());
            cv.put(LEARN_LIST_PHOTO, model.getPhoto());
            cv.put(LEARN_TITLE_NAME, model.type);
            db.replace(LEARN_LIST_CACHE, null, cv);
        }        
        db.close();
    }
  
    public synchronized void insertNoticeList(List<XLNoticeModel> modelList) {
        db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        for(XLNoticeModel model : modelList){
            cv.put(NOTICE_ID, model.getId());
            cv.put(NOTICE_TIME, model.getTime());
            cv.put(NOTICE_TITLE, model.getTitle());
            // A null read status becomes "0" on both the row and the caller's model. Because
            // replace writes the whole row, a notice already stored with status "1" goes back to
            // "0" when it is inserted again with a null status.
            if(model.readStatus == null){
                model.readStatus = "0";
                cv.put(NOTICE_STATUS, model.readStatus);
            }else{
                cv.put(NOTICE_STATUS, model.readStatus);
            }
            db.replace(NOTICE_CACHE, null, cv);
        }        
        db.close();
    }
    
    public synchronized List<XLNoticeModel> queryNoticeList() {
        List<XLNoticeModel> modelList = null;
        if(!TextUtils.isEmpty(NOTICE_CACHE)){
            modelList = new ArrayList<XLNoticeModel>();
            db = dbHelper.getReadableDatabase();
            Cursor cursor;
            // If the query or the reading throws, the trace is printed and the rows read so far
            // are returned.
            try {
                cursor = db.query(NOTICE_CACHE, null,null, null, null, null, null);
                while(cursor.moveToNext()){
                    XLNoticeModel model = new XLNoticeModel();
                    model.setId(cursor.getString(cursor.getColumnIndex(NOTICE_ID)));
                    model.setTitle(cursor.getString(cursor.getColumnIndex(NOTICE_TITLE)));
                    model.setTime(cursor.getString(cursor.getColumnIndex(NOTICE_TIME)));
                    model.readStatus = cursor.getString(cursor.getColumnIndex(NOTICE_STATUS));
                    modelList.add(model);
                }
                cursor.close();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return modelList;        
    }
    
    public synchronized void updateNoticeList(XLNoticeModel model){
            db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(NOTICE_STATUS, model.readStatus);
            // The update runs once for each matching row; with a primary key that is at most once.
            Cursor cursor = db.rawQuery("select notice_status from notice_cache where notice_id=?",new String[]{model.getId()});
            while(cursor.moveToNext()){
                // Only changes the status of a row that already exists; an id with no row in the
                // cache updates nothing and inserts nothing.
                db.update(NOTICE_CACHE, cv, NOTICE_ID +"=?",new String[]{model.getId()});
            }
            cursor.close();
            db.close();
    }
    
    public synchronized  List<XLScoreListModel> queryScoreListModel(String semid) {
        List<XLScoreListModel> modelList = null;
        if(!TextUtils.isEmpty(SCORE_LIST_CACHE)){
            modelList = new ArrayList<XLScoreListModel>();
            db = dbHelper.getReadableDatabase();
            // Returns the scores whose semid column equals the given semester id.
            Cursor cursor = db.query(SCORE_LIST_CACHE, null,SCORE_TITLE_ID + "=?",new String[]{semid}, null, null, null);
            while(cursor.moveToNext()){
                XLScoreListModel model = new XLScoreListModel();
                model.courseId = cursor.getString(cursor.getColumnIndex(SCORE_LIST_ID));
                model.courseName = cursor.getString(cursor.getColumnIndex(SCORE_LIST_NAME));
                model.courseScore = cursor.getString(cursor.getColumnIndex(SCORE_LIST_SCORE));
                model.semId = cursor.getString(cursor.getColumnIndex(SCORE_TITLE_ID));
                modelList.add(model);
            }
            cursor.close();
            db.close();
        }
    return modelList;        
}
    
    /**
     * Deletes the database file with the given name through the given context, without going
     * through dbHelper. The cache file opened by DBHelper is named Const.LOGINID followed by
     * "app_db_cache".
     */
    public synchronized void deleteDataBase(Context context, String db_name) {
        context.deleteDatabase(db_name);
    }
    
    public synchronized void deleteSingleRow(String id){
        // Removes the notice with the given id; an id with no row deletes nothing. The database is
        // left open, and the helper hands the same open database to the next call.
        db = dbHelper.getWritableDatabase();
        db.delete(NOTICE_CACHE, NOTICE_ID + "=?", new String[]{id});
    }
}
