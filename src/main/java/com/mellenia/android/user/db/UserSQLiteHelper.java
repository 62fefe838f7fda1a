/*
 * Keeps one process-wide SQLite database holding the user login table, with the handle and the
 * helper kept in static fields shared by all instances. Call initialize first. It checks that
 * external storage is mounted, resolves the database file path, creates the folder and an empty
 * file, then builds the singleton and opens the handle. getDatabase opens the file by path and
 * runs the table creation statement. onCreate and onUpgrade serve the helper's own open path.
 * After close, initialize must run again.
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

/**
 *<br>功能简述:
 * <p>用户信息相关数据库创建与升级类.</p>
 */
public class UserSQLiteHelper extends SQLiteOpenHelper
{
	private static final String TAG = UserSQLiteHelper.class.getSimpleName();
    
    /**
     * 数据库名称(在应用自己的数据库目录中, initialize时换成完整路径)
     */
    private static String DATABASE_NAME = "mellenia_user.db";
    /**
     * 数据库版本
     */
    private static final int DATABASE_VERSION = 1;
    
    /**
     * Set by onCreate or getDatabase and cleared by close, so every instance sees the same handle.
     */
    private static SQLiteDatabase mSqliteDb = null;
    /**
     * Null until initialize succeeds, and null again after close, so getInstance can return null.
     */
    private static UserSQLiteHelper mInstance = null;
    
    /**
     * Reads DATABASE_NAME when called: before initialize it is the bare file name, afterwards it
     * is the full path.
     */
    public UserSQLiteHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private UserSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
        super(context, name, factory, version);
    }
    
    @Override
    public synchronized SQLiteDatabase getReadableDatabase(){
        
        return super.getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db){
        if(db != null)
        {
            mSqliteDb = db;
            // 创建表
            createTable(mSqliteDb);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the login table and builds it again, so stored login rows are lost whenever the
        // version number rises.
        onUpdateTable(db);
    }
    
    /**
     * 创建数据库表
     */
    private static void createTable(SQLiteDatabase db) throws SQLException
    {
        if(db != null){
            db.execSQL(UserLoginTable.CREATE_TABLE);
        }
    }

    /**
     * 更新表
     */
    private void onUpdateTable(SQLiteDatabase db)
    {
        onDeleteTable(db);
        onCreate(db);
    }
    
    /**
     * 删除表
     */
    private void onDeleteTable(SQLiteDatabase db)
    {
        if(db != null)
        {
            db.execSQL("DROP TABLE IF EXISTS " + UserLoginTable.UserLoginColumns.TABLE_NAME);
            onCreate(db);
        }
    }
    
    /**
     * 获取帮助类实例
     */
    public static final UserSQLiteHelper getInstance(){
        return mInstance;
    }
    
    /**
     * 创建SQL帮助类实例
     */
    public static void initialize(Context context)
    {
        Logger.v(TAG, "initialize()");
        if(mInstance == null)
        {
            // When storage is removed or not mounted, the method returns early with mInstance
            // still null, and the database is never opened.
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED))
            {
                Logger.e(TAG, "initialize(), removed");
                return;
            }
            
            if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                Logger.e(TAG, "initialize(), mounted");
                return;
            }
            
            // Replaces the bare name with the full path, so getDatabase and the public constructor
            // both open this file.
            DATABASE_NAME = context.getDatabasePath("mellenia_user.db").getPath();
            File file    = new File(DATABASE_NAME);
            String path  = file.getParent();
            File dirFile = new File(path);
            if(!dirFile.isDirectory())
            {
                dirFile.mkdirs();
            }
            
            if(!file.isFile())
            {
                try {
                    if(!file.createNewFile())
                    {
                        Logger.e(TAG, "initialize(), createNewFile failed");
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    
                    Logger.e(TAG, "initialize(), createNewFile IOException");
                    return;
                }
            }
            
            mInstance = new UserSQLiteHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        
        // Runs on every call, including when the instance already exists, so a handle that failed
        // to open earlier is tried again.
        mInstance.getDatabase();
    }
    
    /**
     * 打开数据库, 并确保表存在
     */
    public SQLiteDatabase getDatabase()
    {
        if(mSqliteDb == null)
        {
            try{
                // Opens the file by path instead of through the helper, so this path never
                // triggers onCreate or onUpgrade or any version check.
                mSqliteDb = SQLiteDatabase.openOrCreateDatabase(DATABASE_NAME, null);
                
                Logger.v(TAG, "getDatabase(), mSqliteDb " + (mSqliteDb != null ? " != null" : " == null"));
                
                // 创建表
                createTable(mSqliteDb);
                
            }catch(SQLiteException ex){
                // Leaves the handle null so the next getDatabase call tries again; callers must
                // handle a null return.
                mSqliteDb = null;
                
                Logger.v(TAG, "getDatabase(), SQLiteException");
                
            }catch(Exception e){
                mSqliteDb = null;
                
                Logger.v(TAG, "getDatabase(), Exception");
            }
        }
        return mSqliteDb;
    }
    
    /**
     * 关闭
     */
    @Override
    public void close()
    {
        if(mSqliteDb != null)
        {
            mSqliteDb.close();
        }
        // Clearing the singleton makes getInstance return null until initialize runs again.
        mInstance = null;
        mSqliteDb = null;
    }
    
}
