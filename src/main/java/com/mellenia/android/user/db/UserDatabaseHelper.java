/*
 * Keeps one app-wide SQLite database of login and donation records in static fields. initialize
 * must run first: it returns early unless external storage is mounted, makes sure the file and its
 * folder exist, builds the single helper at schema version 8 and opens the database. openDatabase
 * opens the file directly and creates the tables, and createTables brings an older file up to
 * version 8 through onUpgrade. close releases the database and clears the instance, so a later
 * initialize builds a new one.
 */
package com.mellenia.android.user.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.android.module.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class UserDatabaseHelper extends SQLiteOpenHelper{
	private static final String tag = UserDatabaseHelper.class.getSimpleName();
	// in the app's own database folder, not on shared storage (set by initialize)
	private static String dbFilePath = null;
	private static SQLiteDatabase database = null;
	/**
	 * Set only by initialize, so getInstance returns null before that and after close.
	 */
	private static UserDatabaseHelper instance = null;
	
	private UserDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
		super(context, name, factory, version);
	}
	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		return super.getReadableDatabase();
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		if(db != null){
			UserDatabaseHelper.database = db;
			createTables(db);
		}
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.v(tag, "onUpgrade(), version: "+db.getVersion()+", "+oldVersion+", "+newVersion);
		// Logins are read before the tables are dropped and saved back afterwards, so login rows
		// survive an upgrade while donation rows are lost.
		List<UserLoginBean> loginList = LoginDao.listLogins(db, null);
		rebuildTables(db, newVersion);
		if(loginList != null){			
			for(UserLoginBean info : loginList){
				LoginDao.saveLogin(db, true, info);
			}
		}
	}
	private static void createTables(SQLiteDatabase db) throws SQLException{
		if(db != null){
			db.execSQL(
				"CREATE TABLE IF NOT EXISTS user_login ("+
					"_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
					"user_id INTEGER, "+
					"user_name TEXT, "+
					"nick_name TEXT, "+
					"avater TEXT, "+
					"sex INTEGER, "+
					"password TEXT, "+
					"auto_login INTEGER, "+
					"logout INTEGER, "+
					"update_date INTEGER"+
				");"
			);
			
			db.execSQL(
				"CREATE TABLE IF NOT EXISTS user_donation ("+
					"_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
					"app_name TEXT, "+
					"order_no TEXT, "+
					"price REAL, "+
					"flag INTEGER, "+
					"date INTEGER"+
				");"
			);
			
			// a database opened directly may still carry an older schema version
			if(db.getVersion() < 8){
				// Example: a file at version 7 leads to onUpgrade(db, 7, 8), which sets version 8
				// before createTables runs again, so the upgrade happens once. With no instance
				// yet, the file keeps its old version.
				if(instance != null){
					instance.onUpgrade(db, db.getVersion(), 8);
				}
			}
		}
	}
	private void rebuildTables(SQLiteDatabase db, int version){
		dropTables(db);
		// Setting the version before onCreate is what stops createTables from calling onUpgrade a
		// second time.
		db.setVersion(version);
		onCreate(db);
	}
	private void dropTables(SQLiteDatabase db){
		if(db != null){
			db.execSQL("DROP TABLE IF EXISTS user_login");
			db.execSQL("DROP TABLE IF EXISTS user_donation");
		}
	}
	public static final UserDatabaseHelper getInstance(){
		return instance;
	}
	public static void initialize(Context context){
        if(instance == null){
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
				Logger.e(tag, "initialize(), removed");
				return;
			}else if (!(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))) {
				Logger.e(tag, "initialize(), mounted");
				return;
			}
			
			dbFilePath = context.getDatabasePath("mellenia_user.db").getPath();
			File file = new File(dbFilePath);
			String path = file.getParent();
			File filePath = new File(path);
			if(filePath.isDirectory() == false){
				filePath.mkdirs();
			}
			// A missing file is created empty, and if that fails no instance is built.
			if(file.isFile() == false){

				try {
					boolean b = file.createNewFile();
					if(b != true){
						Logger.e(tag, "initialize(), createNewFile failed");
						return;
					}
				} catch (IOException e) {
					e.printStackTrace();
					Logger.e(tag, "initialize(), createNewFile IOException");
					return;
				}
			}

			instance = new UserDatabaseHelper(context, dbFilePath, null, 8);
        }
        instance.openDatabase();
	}
	public SQLiteDatabase openDatabase(){
        if(database == null){
        	try{
        		// Opening the path directly skips the helper's own onCreate and onUpgrade
        		// callbacks, so createTables does the setup and the version check here.
        		database = SQLiteDatabase.openOrCreateDatabase(dbFilePath, null);
            	createTables(database);
        	}catch(SQLiteException e){
        		// Any failure leaves database null, so the caller gets null and the next call
        		// tries again.
        		database = null;
            	Logger.v(tag, "getDatabase(), SQLiteException");
        	}catch(Exception e){
        		database = null;
            	Logger.v(tag, "getDatabase(), Exception");
        	}
        	
        }
		return database;
	}
	@Override
	public void close(){
		if(database != null){
			database.close();
		}
		instance = null;
		database = null;
	}
}
