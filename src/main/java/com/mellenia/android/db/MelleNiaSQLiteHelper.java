/*
 * Owns the single SQLite database file used by this package's DAOs and defines their table and
 * column names as nested constant interfaces. initialize must run before any DAO call. It checks
 * that external storage is mounted, creates the file at DB_PATH, builds the singleton and opens
 * the database through getDatabase. getDatabase opens the file directly, caches the handle in a
 * static field, and runs createTables on each fresh open. When the stored version is below 4, all
 * tables are dropped and rebuilt, which discards their rows. close clears both static fields so
 * that a later initialize starts over.
 */
package com.mellenia.android.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.android.module.log.Logger;
import com.mellenia.android.ui.storage.StorageManager;

import java.io.File;
import java.io.IOException;

public class MelleNiaSQLiteHelper extends SQLiteOpenHelper {

	private static final String TAG = MelleNiaSQLiteHelper.class.getSimpleName();

	/**
	 * Resolved once when the class loads, so StorageManager must already be usable the first time
	 * this class is touched.
	 */
	private static final String DIR_PATH = StorageManager.getInstance().getUserPath(true);
	
	private static final String DB_PATH = StorageManager.joinPath(DIR_PATH, "mellenia_sql.db");
	
    /**
     * The one handle shared by every DAO. It is set by getDatabase or onCreate and cleared by
     * close or by a failed open.
     */
    private static SQLiteDatabase database = null;
    
    /**
     * Stays null until initialize succeeds. The DAOs' openDatabase methods treat null as "no
     * database".
     */
    private static MelleNiaSQLiteHelper instance = null;
    
    /**
     * 手机归属地数据库表
     */
    public interface MobileXJ {
    	public static final String tab_name = "MobileXJ";

    	public static final String _id = "_id";
    	
    	/**
    	 * value: string
    	 */
    	public static final String mobile = "mobile";

    	/**
    	 * value: string
    	 */
    	public static final String result = "result";

    	/**
    	 * value: long
    	 */
    	public static final String date = "date";
    }
    
    /**
     * 吉日密码数据库表
     */
    public interface BirthPwd {
    	public static final String tab_name = "BirthPwd";

    	public static final String _id = "_id";
    	
    	/**
    	 * value: int
    	 */
    	public static final String month = "month";

    	/**
    	 * value: int
    	 */
    	public static final String day = "day";

    	/**
    	 * value: string
    	 */
    	public static final String result = "result";

    	/**
    	 * value: long
    	 */
    	public static final String date = "date";
    }
    
    /**
     * 骚扰电话类型数据库表
     */
    public interface CrankCallsType {
    	public static final String tab_name = "CrankCallsType";

    	/**
    	 * value: long
    	 */
    	public static final String _id = "_id";

    	/**
    	 * value: string
    	 */
    	public static final String name = "name";
    	
    	/**
    	 * value: long
    	 */
    	public static final String date = "date";
    }
    
    /**
     * 骚扰电话数据库表
     */
    public interface CrankCalls {
    	public static final String tab_name = "CrankCalls";

    	/**
    	 * value: long
    	 */
    	public static final String _id = "_id";

    	/**
    	 * value: string
    	 */
    	public static final String number = "number";

    	/**
    	 * value: long
    	 */
    	public static final String typeId = "typeId";
    	
    	/**
    	 * value: int
    	 */
    	public static final String upload = "upload";

    	/**
    	 * value: long
    	 */
    	public static final String date = "date";
    }
    
	/**
	 * Private, so initialize is the only place an instance is created.
	 */
	private MelleNiaSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		return super.getReadableDatabase();
	}
	
	@Override
    public void onCreate(SQLiteDatabase db) {
		if (db != null) {
			// Caches the handle passed in, so getDatabase hands out this same database afterwards.
			database = db;
			createTables(db);
		}
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	Logger.v(TAG, "onUpgrade(), version: "+ 
    						db.getVersion()+ ", "+ oldVersion+ ", "+ newVersion);
    	// Ignores oldVersion and always drops and recreates every table at newVersion, so any
    	// upgrade loses all stored rows.
    	upgradeTables(db, newVersion);
    }
    
    private static void createTables(SQLiteDatabase db) throws SQLException {
    	if (db != null) {
			String TABLE_MOBILE_XJ = "CREATE TABLE IF NOT EXISTS "+MelleNiaSQLiteHelper.MobileXJ.tab_name+ " ("
				+MelleNiaSQLiteHelper.MobileXJ._id+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+MelleNiaSQLiteHelper.MobileXJ.mobile+ " TEXT, "
				+MelleNiaSQLiteHelper.MobileXJ.result+ " TEXT, "
				+MelleNiaSQLiteHelper.MobileXJ.date+ " INTEGER);";
			db.execSQL(TABLE_MOBILE_XJ);
			String TABLE_BIRTH_PWD = "CREATE TABLE IF NOT EXISTS "+MelleNiaSQLiteHelper.BirthPwd.tab_name+ " ("
			+MelleNiaSQLiteHelper.BirthPwd._id+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+MelleNiaSQLiteHelper.BirthPwd.month+ " INTEGER, "
			+MelleNiaSQLiteHelper.BirthPwd.day+ " INTEGER, "
			+MelleNiaSQLiteHelper.BirthPwd.result+ " TEXT, "
			+MelleNiaSQLiteHelper.BirthPwd.date+ " INTEGER);";
			db.execSQL(TABLE_BIRTH_PWD);
			
			String TABLE_CRANK_CALLS_TYPE = "CREATE TABLE IF NOT EXISTS "+MelleNiaSQLiteHelper.CrankCallsType.tab_name+ " ("
			+MelleNiaSQLiteHelper.CrankCallsType._id+ " INTEGER PRIMARY KEY, "
			+MelleNiaSQLiteHelper.CrankCallsType.name+ " TEXT, "
			+MelleNiaSQLiteHelper.CrankCallsType.date+ " INTEGER);";
			db.execSQL(TABLE_CRANK_CALLS_TYPE);
			
			String TABLE_CRANK_CALLS = "CREATE TABLE IF NOT EXISTS "+MelleNiaSQLiteHelper.CrankCalls.tab_name+ " ("
			+MelleNiaSQLiteHelper.CrankCalls._id+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+MelleNiaSQLiteHelper.CrankCalls.number+ " TEXT, "
			+MelleNiaSQLiteHelper.CrankCalls.typeId+ " INTEGER, "
			+MelleNiaSQLiteHelper.CrankCalls.upload+ " INTEGER, "
			+MelleNiaSQLiteHelper.CrankCalls.date+ " INTEGER);";
			db.execSQL(TABLE_CRANK_CALLS);
			
			// 版本低于4时，删除并重建所有表
			if (db.getVersion() < 4 && instance != null) {
				instance.onUpgrade(db, db.getVersion(), 4);
			}
    	}
    }
    
    private void upgradeTables(SQLiteDatabase db, int version) {
    	dropTables(db);
    	// The version is set before onCreate, so the nested createTables sees 4 and does not
    	// trigger another upgrade.
    	db.setVersion(version);
    	onCreate(db);
    }
    
    private void dropTables(SQLiteDatabase db) {
    	if (db != null) {
    		db.execSQL("DROP TABLE IF EXISTS "+ MelleNiaSQLiteHelper.MobileXJ.tab_name);
    		db.execSQL("DROP TABLE IF EXISTS "+ MelleNiaSQLiteHelper.BirthPwd.tab_name);
    		db.execSQL("DROP TABLE IF EXISTS "+ MelleNiaSQLiteHelper.CrankCallsType.tab_name);
    		db.execSQL("DROP TABLE IF EXISTS "+ MelleNiaSQLiteHelper.CrankCalls.tab_name);
    	}
    }
    
    public static final MelleNiaSQLiteHelper getInstance() {
    	return instance;
    }
    
    public static void initialize(Context context) {
    	if (instance == null) {
    		// 检查外部存储状态
    	    String status = Environment.getExternalStorageState();
    	    // When storage is removed or in any state other than mounted, the method returns early
    	    // and leaves instance null, so every DAO receives a null database.
    	    if (status.equals(Environment.MEDIA_REMOVED)) {
    	    	Logger.e(TAG, "initialize(), removed");
    	    	return;
    	    } else if (!status.equals(Environment.MEDIA_MOUNTED)) {
    	    	Logger.e(TAG, "initialize(), mounted");
    	    	return;
    	    }
    		
    		File file = new File(DB_PATH);
			String parent = file.getParent();
			File parentFile = new File(parent);
			// The result of mkdirs is not checked. If the directory still cannot be made,
			// createNewFile fails next and the method returns.
			if (!parentFile.isDirectory()) {
				parentFile.mkdirs();
			}
			if (!file.isFile()) {
				try {
					if (!file.createNewFile()) {
						Logger.e(TAG, "initialize(), createNewFile failed");
						return;
					}
				} catch (IOException e) {
					e.printStackTrace();
					Logger.e(TAG, "initialize(), createNewFile IOException");
					return;
				}
			}

			SQLiteDatabase.CursorFactory factory = null;
			// Version 4 matches the threshold that createTables checks before rebuilding.
			instance = new MelleNiaSQLiteHelper(context, DB_PATH, factory, 4);
    	}
		
		// Runs on every call, even if instance was already built. It only opens the database when
		// the cached handle is null.
		instance.getDatabase();
    }

    public SQLiteDatabase getDatabase() {
		if (database == null) {
	        try {
				// Opened directly by path rather than through SQLiteOpenHelper. Any exception
				// leaves database null, so the next call tries again.
				database = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
				createTables(database);
			} catch (SQLiteException e) {
				database = null;
				Logger.v(TAG, "getDatabase(), SQLiteException");
			} catch (Exception e) {
				database = null;
				Logger.v(TAG, "getDatabase(), Exception");
			}
		}
		
		return database;
	}
    
    @Override
    public void close() {
    	// Clearing instance as well means the DAOs see no database until initialize runs again.
    	if (database != null) database.close();
    	instance = null;
    	database = null;
    }
}
