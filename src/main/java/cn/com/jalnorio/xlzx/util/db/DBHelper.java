/*
 * Opens the local cache database, one file per login id, and creates its five tables on first
 * open: semester score titles, scores per course, course categories, courses and notices. Every
 * column is TEXT and each table has a single text primary key. DBManager relies on those keys,
 * because it writes with replace and so overwrites any row with the same key. Child rows point at
 * their parent by reusing the parent's column name: scores carry semid, and courses carry
 * course_title_name.
 */
package cn.com.jalnorio.xlzx.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaldevo.imooc.logic.utils.Const;

public class DBHelper extends SQLiteOpenHelper {

    public static final int version = 1;
    /**
     * Computed once, when the class loads, from the login id at that moment, whereas the
     * constructor builds the name again on each call; the two differ if Const.LOGINID changes
     * after the class has loaded.
     */
    public static final String DBNAME = Const.LOGINID + "app_db_cache";

    public DBHelper(Context context) {
        // the name is built per call so that it follows the current login
        super(context,Const.LOGINID + "app_db_cache", null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	String sql_score_title = "CREATE TABLE IF NOT EXISTS " + SCORE_TITLE_CACHE + " "
    			+ "(" + SCORE_TITLE_ID + " TEXT PRIMARY KEY, " + SCORE_TITLE_NAME + " TEXT, " + SCORE_TITLE_DATA + " TEXT" + ")" ;
    	db.execSQL(sql_score_title);
    	
    	String sql_score_list = "CREATE TABLE IF NOT EXISTS " + SCORE_LIST_CACHE + " "
    			+ "(" + SCORE_LIST_ID + " TEXT PRIMARY KEY, " + SCORE_LIST_NAME + " TEXT," + SCORE_LIST_SCORE + " TEXT, "
    			+ SCORE_TITLE_ID + " TEXT"+ ") " ;
    	db.execSQL(sql_score_list);
    	
        // The key of this table is course_title_type. The course table's link column is
        // course_title_name, and DBManager fills it, and filters on it, with the course model's
        // type value.
        String sql_learn_title = "CREATE TABLE IF NOT EXISTS " + LEARN_TITLE_CACHE + " "
                + "(" +  LEARN_TITLE_NAME + " TEXT, " + LEARN_TITLE_ID + " TEXT PRIMARY KEY" + ") " ;
        db.execSQL(sql_learn_title);
        
        String sql_learn_list = "CREATE TABLE IF NOT EXISTS " + LEARN_LIST_CACHE + " "
                + "(" + LEARN_LIST_ID + " TEXT PRIMARY KEY, " + LEARN_LIST_NAME + " TEXT,"
                + LEARN_LIST_CREDIT + " TEXT,"  + LEARN_LIST_PHOTO + " TEXT," + LEARN_TITLE_NAME +" TEXT" + ") " ;
        db.execSQL(sql_learn_list);
        
        String sql_notice_list = "CREATE TABLE IF NOT EXISTS " + NOTICE_CACHE + " "
                + "(" + NOTICE_ID + " TEXT PRIMARY KEY, " + NOTICE_TIME + " TEXT," + NOTICE_TITLE + " TEXT," + NOTICE_STATUS+" TEXT" + ") " ;
        db.execSQL(sql_notice_list);
    }

    /**
     * Raising version makes SQLiteOpenHelper call this for an existing file; with the empty body,
     * existing tables and data stay as they are, and onCreate does not run again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static final String SCORE_TITLE_DATA = "score_title_data";
    
    public static final String SCORE_TITLE_CACHE = "score_title_cache";
    public static final String SCORE_TITLE_ID = "semid";
    public static final String SCORE_TITLE_NAME = "semname";
            
    public static final String SCORE_LIST_CACHE = "score_list_cache";
    public static final String SCORE_LIST_ID = "score_list_id";
    public static final String SCORE_LIST_NAME = "score_list_name";
    public static final String SCORE_LIST_SCORE = "score_list_score";
    
    
    public static final String LEARN_TITLE_CACHE = "learn_title_cache";
    public static final String LEARN_TITLE_NAME = "course_title_name";
    public static final String LEARN_TITLE_ID = "course_title_type";
    
    
    public static final String LEARN_LIST_CACHE = "learn_list_cache";
    public static final String LEARN_LIST_ID = "course_list_id";
    public static final String LEARN_LIST_NAME = "course_list_name";
    public static final String LEARN_LIST_CREDIT = "course_list_credit";
    public static final String LEARN_LIST_PHOTO = "course_list_photo";
    
    public static final String NOTICE_CACHE = "notice_cache";
    public static final String NOTICE_ID = "notice_id";
    public static final String NOTICE_TIME = "notice_time";
    public static final String NOTICE_TITLE = "notice_name";
    public static final String NOTICE_STATUS = "notice_status";
}
