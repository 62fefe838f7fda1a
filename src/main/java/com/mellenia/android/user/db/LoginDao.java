/*
 * Keeps saved sign-in accounts in the user_login table, keyed on user_id, and reads them back as
 * UserLoginBean objects. saveLogin uses hasLogin to choose between updateLogin and insertLogin.
 * Both build their row with toContentValues, which encrypts the password; readLogin decrypts it
 * with the same key from JLAuth.accPwdKey(). Lookups sort by update_date so the most recently
 * saved account comes first, and getLastLogin takes that first row. Methods given a null database
 * use the helper's shared connection; when there is none they do nothing or return null or false.
 */
package com.mellenia.android.user.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.module.log.Logger;
import com.mellenia.android.api.bean.FileAvatarBean;
import com.mellenia.android.api.parse.BaseParseAPI;
import com.android.common.DesUtils;
import com.mellenia.android.jni.JLAuth;

import java.util.ArrayList;
import java.util.List;

public class LoginDao {
	private static final String tag = LoginDao.class.getSimpleName();

	private static SQLiteDatabase getDatabase(){
		SQLiteDatabase db;
		if(UserDatabaseHelper.getInstance() == null){
			Logger.e(tag, "getDB(), UserSQLiteHelper.getInstance() == null");
			db = null;
		}else{
			db = UserDatabaseHelper.getInstance().openDatabase();
		}
		return db;
	}
	/**
	 * Returns an open cursor that the caller must close, or null without a database. A non-empty
	 * name matches as a prefix: "ab" becomes the pattern "ab%", and SQLite's LIKE matches ASCII
	 * case-insensitively, so "Abc" is found too.
	 */
	public static Cursor findLoginCursor(String name){
		SQLiteDatabase db = getDatabase();
		Cursor cursor = null;
		if(db != null){
			
			String sql = "SELECT * FROM user_login";
			String[] args = null;
			if(!TextUtils.isEmpty(name)){
				sql += " WHERE user_name LIKE ? ";
				args = new String[]{name+"%"};
			}
			sql += " ORDER BY update_date DESC ";
			
			cursor = db.rawQuery(sql, args);
		}
		return cursor;
	}
	/**
	 * Runs the same query as findLoginCursor but reads the rows into beans. Returns null without a
	 * database and an empty list when nothing matches.
	 */
	public static List<UserLoginBean> listLogins(SQLiteDatabase db, String name){
		if(db == null){
			db = getDatabase();
		}
		List<UserLoginBean> loginList = null;
		if(db != null){
			
			String sql = "SELECT * FROM user_login";
			String[] args = null;
			if(!TextUtils.isEmpty(name)){
				sql += " WHERE user_name LIKE ? ";
				args = new String[]{name+"%"};
			}
			sql += " ORDER BY update_date DESC ";
			
			Cursor cursor = db.rawQuery(sql, args);
			
			loginList = new ArrayList<UserLoginBean>();
			if(cursor != null){
				if(cursor.getCount() > 0){
					if(cursor.moveToFirst()){
						do{
							loginList.add(readLogin(cursor));
						}while(cursor.moveToNext());
					}
				}
				cursor.close();
			}
		}
		return loginList;
	}
	/**
	 * Returns the first row by update_date DESC, or null when the table is empty or there is no
	 * database.
	 */
	public static UserLoginBean getLastLogin(){
		UserLoginBean info = null;
		SQLiteDatabase db = getDatabase();
		if(db == null){
			Logger.e(tag, "getLastUser(), db == null");
		}else{
			String sql = "SELECT * FROM user_login ORDER BY update_date DESC ";
			
			Cursor cursor = db.rawQuery(sql, null);
			if(cursor != null){
				if(cursor.getCount() > 0){
					if(cursor.moveToFirst()){
						info = readLogin(cursor);
					}
				}
				cursor.close();
			}
		}
		return info;
	}
	/**
	 * When pwd is true the password is stored even if the bean's own save-password flag is off;
	 * onUpgrade passes true so that saved passwords survive a table rebuild.
	 */
	public static void saveLogin(SQLiteDatabase db, boolean pwd, UserLoginBean info){
		if(info != null){
			if(hasLogin(db, info.getUserId())){
				updateLogin(db, pwd, info);
			}else{
				insertLogin(db, pwd, info);
			}
		}
	}
	public static void setLogout(SQLiteDatabase db, long userId, boolean logout){
		if(db == null){
			db = getDatabase();
		}
		// User ids of zero or below are ignored here, whereas hasLogin only rejects negative ids.
		if(db != null && userId > 0){
			ContentValues values = new ContentValues();
			values.put("logout", logout?1:0);
			
			db.update("user_login", values, "user_id="+userId, null);
		}
	}
	public static boolean hasLogin(SQLiteDatabase db, long userId){
		if(db == null){
			db = getDatabase();
		}
		boolean has;
		if(db == null || userId < 0){
			has = false;
		}else{
			String sql = "SELECT count(*) FROM user_login WHERE user_id =? ";
			Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
			if(cursor == null){
				has = false;
			}else if(cursor.moveToFirst() == false){
				cursor.close();
				has = false;
			}else{
				int n = cursor.getInt(0);
				cursor.close();
				if(n > 0){
					has = true;
				}else{
					has = false;
				}
			}
		}
		return has;
	}
	private static void insertLogin(SQLiteDatabase db, boolean pwd, UserLoginBean info){
		if(db == null){
			db = getDatabase();
		}
		if(db != null && info != null){
			db.insert("user_login", null, toContentValues(pwd, info));
		}
	}
	private static void updateLogin(SQLiteDatabase db, boolean pwd, UserLoginBean info){
		if(db == null){
			db = getDatabase();
		}
		if(db != null && info != null){
			// Only the columns present in the values change, so when the bean has no avatar the
			// stored avatar stays as it was.
			db.update("user_login", toContentValues(pwd, info), "user_id="+info.getUserId(), null);
		}
	}
	public static void deleteLogin(long userId){
		SQLiteDatabase db = getDatabase();
		if(db != null){
			String sql = "DELETE FROM user_login WHERE user_id=?";
			db.execSQL(sql, new Object[]{String.valueOf(userId)});
		}
	}
	public static UserLoginBean readLogin(Cursor cursor){
		UserLoginBean info;
		if(cursor == null){
			info = null;
		}else{
			info = new UserLoginBean();
			info.setUserId(cursor.getLong(cursor.getColumnIndex("user_id")));
			info.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
			info.setNickName(cursor.getString(cursor.getColumnIndex("nick_name")));
			
			// The avatar is stored as JSON text, parsed back through BaseParseAPI.getAvatar and
			// cast to FileAvatarBean.
			String sAvater = cursor.getString(cursor.getColumnIndex("avater"));
			info.setAvatar((FileAvatarBean)BaseParseAPI.getAvatar(sAvater));
			
			// If the sex column can't be read, the bean keeps its default instead of the whole row
			// failing; logout below is handled the same way.
			try{
				info.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
			}catch(IllegalStateException e){
				
			}
			
			// stored passwords are DES-encrypted; empty values are kept as they are
			String password = cursor.getString(cursor.getColumnIndex("password"));
			if(password == null || password.length() <= 0){
				
			}else{
				password = DesUtils.decrypt(password, JLAuth.accPwdKey());
			}
			info.setPassword(password);
			
			info.setAuthLogin(cursor.getInt(cursor.getColumnIndex("auto_login")) == 0?false:true);
			try{
				info.setLogout(cursor.getInt(cursor.getColumnIndex("logout")) == 0?false:true);
			}catch(IllegalStateException e){
				
			}
			
			info.setUpdateDate(cursor.getLong(cursor.getColumnIndex("update_date")));
		}
		return info;
	}
	private static ContentValues toContentValues(boolean pwd, UserLoginBean info){
		ContentValues values;
		if(info == null){
			values = null;
		}else{
			values = new ContentValues();
			values.put("user_id", info.getUserId());
			values.put("user_name", info.getUserName());
			values.put("nick_name", info.getNickName());
			if(info.getAvatar() != null){
				values.put("avater", info.getAvatar().getJSONObject());
			}
			values.put("sex", info.getSex());
			
			
			// When neither the bean nor the caller asks to keep the password, an empty string is
			// written, which also clears any password stored earlier.
			if(info.isSavePwd() == false && pwd == false){
				values.put("password", "");
			}else{
				String password = info.getPassword();
				// Null or empty passwords are written without encryption, so readLogin returns
				// them unchanged.
				if(password == null || password.length() <= 0){
					
				}else{
					password = DesUtils.encrypt(password, JLAuth.accPwdKey());
				}
				values.put("password", password);
			}
			values.put("auto_login", info.isAuthLogin()?1:0);
			values.put("logout", info.isLogout()?1:0);
			
			// An unset date becomes now and is written back into the bean, which puts this account
			// at the top of every update_date DESC listing.
			if(info.getUpdateDate() <= 0){
				info.setUpdateDate(System.currentTimeMillis());
			}
			values.put("update_date", info.getUpdateDate());
		}
		return values;
	}
}
