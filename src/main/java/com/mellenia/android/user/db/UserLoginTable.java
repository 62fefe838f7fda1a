/*
 * Static helpers that store remembered login accounts in the user_login table of the database held
 * by UserSQLiteHelper. Each method gets the database through getDB and returns null or false, or
 * does nothing, when it is unavailable. save chooses update or insert by first checking whether a
 * row with the bean's user id exists. getCursorToBean and getValueFromBean map rows to and from
 * UserLoginBean, decrypting the password on read and encrypting it on write. Every listing query
 * sorts by update date, newest first, so the first row is the most recently saved account.
 */
package com.mellenia.android.user.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.android.module.log.Logger;
import com.mellenia.android.api.bean.FileAvatarBean;
import com.mellenia.android.api.parse.BaseParseAPI;
import com.android.common.DesUtils;
import com.mellenia.android.jni.JLAuth;

import java.util.ArrayList;
import java.util.List;

/**
 *<br>功能简述:
 * <p>用户登录信息表.</p>
 */
public class UserLoginTable
{
    private static final String TAG = UserLoginTable.class.getSimpleName();

    /**
     * _ID from BaseColumns is the auto-increment key, but isFound, update and delete all match
     * rows on USER_ID instead.
     */
    public interface UserLoginColumns extends BaseColumns
    {
        public static final String TABLE_NAME  = "user_login";
        
        public static final String USER_ID     = "user_id";
        public static final String USER_NAME   = "user_name";
        public static final String NICK_NAME   = "nick_name";
        public static final String AVATER      = "avater";
        public static final String PASSWORD    = "password";
        public static final String AUTO_LOGIN  = "auto_login";
        public static final String UPDATE_DATE = "update_date";
    }
    
    /**
     * CREATE_TABLE
     */
    public static final String CREATE_TABLE = 
            "CREATE TABLE IF NOT EXISTS " + UserLoginColumns.TABLE_NAME + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + UserLoginColumns.USER_ID +        " INTEGER, "
            + UserLoginColumns.USER_NAME +      " TEXT, "
            + UserLoginColumns.NICK_NAME +      " TEXT, "
            + UserLoginColumns.AVATER +         " TEXT, "
            + UserLoginColumns.PASSWORD +       " TEXT, "
            + UserLoginColumns.AUTO_LOGIN +     " INTEGER, "
            + UserLoginColumns.UPDATE_DATE  +   " INTEGER)"
            + ";";
    
    /**
     * getDB
     */
    private static SQLiteDatabase getDB()
    {
        // Returns null when UserSQLiteHelper.initialize has not created an instance or returned
        // early. getDatabase may also return null if opening fails.
        if(UserSQLiteHelper.getInstance() == null){
            Logger.e(TAG, "getDB(), UserSQLiteHelper.getInstance() == null");
            return null;
        }
        
        return UserSQLiteHelper.getInstance().getDatabase();
    }
    
    /**
     * 按用户名前缀查询登录信息
     */
    public static Cursor getCursor(String userName)
    {
        // The caller owns the returned cursor and must close it. The result is null when there is
        // no database.
        Cursor cursor = null;
        SQLiteDatabase db = getDB();
        if (db != null)
        {
            String sql = "SELECT * FROM " + UserLoginColumns.TABLE_NAME;
            String[] params = null;
            
            // A null or empty name selects every row. Otherwise this is a prefix match: "ab"
            // becomes the pattern "ab%", which matches "ab" and "abc". A % or _ inside the name
            // also acts as a wildcard, and SQLite LIKE ignores case for ASCII letters.
            if (!TextUtils.isEmpty(userName))
            {
                sql += " WHERE " + UserLoginColumns.USER_NAME + " LIKE ? ";
                params = new String[] { userName+"%" };
            }
            sql += " ORDER BY " + UserLoginColumns.UPDATE_DATE + " DESC ";
            cursor = db.rawQuery(sql, params);
        }
        return cursor;
    }
    
    /**
     * 获取用户登录信息列表
     */
    public static List<UserLoginBean> getList(String userName)
    {
        // Returns null when there is no database, but an empty list when the query finds no rows,
        // so callers must handle both.
        List<UserLoginBean> beanList = null;
        Cursor cursor                = null;
        UserLoginBean bean           = null;
        SQLiteDatabase db            = getDB();
        
        if (db != null)
        {
            String sql = "SELECT * FROM " + UserLoginColumns.TABLE_NAME;
            String[] params = null;
            
            if (!TextUtils.isEmpty(userName))
            {
                sql += " WHERE " + UserLoginColumns.USER_NAME + " LIKE ? ";
                params = new String[] { userName+"%" };
            }
            sql += " ORDER BY " + UserLoginColumns.UPDATE_DATE + " DESC ";
            
            cursor = db.rawQuery(sql, params);
            
            beanList = new ArrayList<UserLoginBean>();
            if (cursor != null)
            {
                // The do-while reads the current row before advancing, so the first row is not
                // skipped.
                if (cursor.getCount() > 0 && cursor.moveToFirst())
                {
                    do{
                        bean = getCursorToBean(cursor);
                        beanList.add(bean);
                        
                    } while (cursor.moveToNext());  
                }

                // The cursor is closed here because the beans already hold copies of every value.
                cursor.close();
                cursor = null;
            }
        }
        
        return beanList;
    }
    
    /**
     * 获取最近登录的用户
     */
    public static UserLoginBean getLastUser()
    {
        UserLoginBean bean = null;
        SQLiteDatabase db = getDB();
        Cursor cursor = null;
        if (db == null)
        {
            Logger.e(TAG, "getLastUser(), db == null");
            return bean;
        }
        
        // Every row is read in newest-first order, and only the first is kept.
        String sql = "SELECT * FROM " + UserLoginColumns.TABLE_NAME + " ORDER BY " + UserLoginColumns.UPDATE_DATE + " DESC ";
        
        Logger.d(TAG, "getLastUser(), sql = " + sql);
        
        cursor = db.rawQuery(sql, null);
        if (cursor != null)
        {
            Logger.v(TAG, "getLastUser(), cursor count = " + cursor.getCount());
            if (cursor.getCount() > 0 && cursor.moveToFirst())
            {
                bean = getCursorToBean(cursor);
            }
            cursor.close();
        }
        return bean;
    }
    
    /**
     * 保存
     */
    public static void save(UserLoginBean bean)
    {
        // A null bean is ignored. Both branches build values with getValueFromBean, which may
        // stamp the bean's update date.
        if (bean != null)
        {
            if (isFound(bean.getUserId()))
            {
                update(bean);
            }
            else
            {
                insert(bean);
            }
        }
    }
    
    /**
     * 查询用户是否存在
     */
    public static boolean isFound(long userId)
    {
        boolean isFound = false;
        SQLiteDatabase db = getDB();
        // A negative id counts as not found, so save with user id -1 always inserts a new row.
        if (db != null && userId >= 0)
        {
            String sql = "SELECT count(*) FROM " + UserLoginColumns.TABLE_NAME + " WHERE " + UserLoginColumns.USER_ID + " =? ";
            
            String[] params = new String[] { String.valueOf(userId) };
            
            Cursor cursor = db.rawQuery(sql, params);
            
            // count(*) yields one row holding the number of matches. Every path that opened the
            // cursor closes it.
            if (cursor == null)
            {
                return false;
            }
            else if (!cursor.moveToFirst())
            {
                cursor.close();
                return false;
            }

            int count = cursor.getInt(0);
            cursor.close();

            if (count > 0)
            {
                isFound = true;
            }
        }
        
        return isFound;
    }
    
    /**
     * 插入
     */
    private static void insert(UserLoginBean bean)
    {
        SQLiteDatabase db = getDB();
        if (db != null && bean != null)
        {
            ContentValues values = getValueFromBean(bean);
            // The row id returned by insert is not read.
            db.insert(UserLoginColumns.TABLE_NAME, null, values);
        }
    }
    
    /**
     * 更新
     */
    private static void update(UserLoginBean bean)
    {
        SQLiteDatabase db = getDB();
        if (db != null && bean != null)
        {
            ContentValues values = getValueFromBean(bean);
            
            // The numeric id is written straight into the clause, so every row with that user id
            // is updated.
            String where = UserLoginColumns.USER_ID + "=" + bean.getUserId();
            db.update(UserLoginColumns.TABLE_NAME, values, where, null);
        }
    }
    
    /**
     * 删除
     */
    public static void delete(long userId)
    {
        SQLiteDatabase db = getDB();
        if (db != null)
        {
            String sql = "DELETE FROM " + UserLoginColumns.TABLE_NAME + " WHERE "
                              + UserLoginColumns.USER_ID + "=?";
            
            // The id is bound as text. SQLite converts it to a number when comparing it with the
            // INTEGER column, so "5" matches the stored 5; an unknown id deletes nothing.
            Object[] params = new Object[] { String.valueOf(userId) };
            
            db.execSQL(sql, params);
        }
    }
    
    /**
     * 删除所有
     */
    public static void deleteAll()
    {
        SQLiteDatabase db = getDB();
        if(db != null)
        {
            String sql = "DELETE FROM " + UserLoginColumns.TABLE_NAME;
            
            // Empties the table but keeps it. Because of AUTOINCREMENT, new _ID values continue
            // from the old highest.
            db.execSQL(sql, new Object[] {});
        }
    }
    
    /**
     * 根据cursor转换为对像
     */
    public static UserLoginBean getCursorToBean(Cursor cursor)
    {
        if (cursor == null)
        {
            return null;
        }
        
        UserLoginBean bean = new UserLoginBean();
        // Columns are looked up by name, so the column order produced by SELECT * does not matter.
        bean.setUserId(       cursor.getLong(   cursor.getColumnIndex(UserLoginColumns.USER_ID)));
        bean.setUserName(     cursor.getString( cursor.getColumnIndex(UserLoginColumns.USER_NAME)));
        bean.setNickName(     cursor.getString( cursor.getColumnIndex(UserLoginColumns.NICK_NAME)));
        // The column holds the avatar JSON written by getValueFromBean, which is parsed back and
        // cast to FileAvatarBean.
        bean.setAvatar(       (FileAvatarBean)BaseParseAPI.getAvatar( cursor.getString( cursor.getColumnIndex(UserLoginColumns.AVATER))));
        
        String password = cursor.getString( cursor.getColumnIndex(UserLoginColumns.PASSWORD));
        // A null or empty password, as stored when saving was off, is kept as is. Any other value
        // is decrypted with DesUtils using the key from JLAuth.accPwdKey().
        if(password != null && password.length() > 0){
            password = DesUtils.decrypt(password, JLAuth.accPwdKey());
        }
        bean.setPassword(password);
        // Any non-zero stored value reads as true.
        bean.setAuthLogin(    cursor.getInt(    cursor.getColumnIndex(UserLoginColumns.AUTO_LOGIN)) != 0);
        bean.setUpdateDate(   cursor.getLong(   cursor.getColumnIndex(UserLoginColumns.UPDATE_DATE)));
        
        return bean;
    }
    
    /**
     * 根据对像转换为ContentValues
     */
    private static ContentValues getValueFromBean(UserLoginBean bean)
    {
        if (bean == null)
        {
            return null;
        }
        
        ContentValues values = new ContentValues();
        values.put(UserLoginColumns.USER_ID,     bean.getUserId());
        values.put(UserLoginColumns.USER_NAME,   bean.getUserName());
        values.put(UserLoginColumns.NICK_NAME,   bean.getNickName());
        
        // With no avatar the column is left out: an insert stores NULL, and an update keeps the
        // old value.
        if(bean.getAvatar() != null){
            values.put(UserLoginColumns.AVATER,  bean.getAvatar().getJSONObject());
        }
        
        // When isSavePwd is false an empty string is written, so updating the row erases any
        // password saved before.
        if(bean.isSavePwd())
        {
            String password = bean.getPassword();
            if(password != null && password.length() > 0){
                password = DesUtils.encrypt(password, JLAuth.accPwdKey());
            }
            
            values.put(UserLoginColumns.PASSWORD, password);
        }else{
            values.put(UserLoginColumns.PASSWORD, "");
        }
        
        values.put(UserLoginColumns.AUTO_LOGIN,  bean.isAuthLogin() ? 1 : 0);

        // A date of zero or less is replaced by the current time, which is also written back into
        // the caller's bean. A bean read from the table keeps its old date, so saving it again
        // does not move it to the top.
        if(bean.getUpdateDate() <= 0){
            bean.setUpdateDate(System.currentTimeMillis());
        }
        values.put(UserLoginColumns.UPDATE_DATE, bean.getUpdateDate());
        
        return values;
    }
}
