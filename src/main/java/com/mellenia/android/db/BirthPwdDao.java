/*
 * Reads and writes BirthPwd rows keyed by month and day, keeping the result column encrypted in
 * the database. find and save get the shared database from MelleNiaSQLiteHelper, which must
 * already be initialized; otherwise they do nothing. save works as an upsert: exists counts rows
 * with the same month and day, then update or insert writes the values built by toContentValues.
 * toContentValues Base64-encodes the result and then encrypts it with DesUtils under the
 * JLAuth.DBK() key. fromCursor reverses those steps in the opposite order when reading.
 */
package com.mellenia.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.common.Base64;
import com.android.module.log.Logger;
import com.android.common.DesUtils;
import com.mellenia.android.jni.JLAuth;

/**
 * 吉日密码数据操作类
 */
public class BirthPwdDao {

	private static final String TAG = MobileXJDao.class.getSimpleName();
	
	/**
	 * 获取数据库操作对象
	 */
	private static SQLiteDatabase openDatabase() {
		// Stays null when the helper singleton has not been created, so every caller checks the
		// returned handle before querying.
		SQLiteDatabase sqldb = null;
		
		if (MelleNiaSQLiteHelper.getInstance() == null) {
			Logger.e(TAG, "getDB(), MelleNiaSQLiteHelper.getInstance() == null");
		} else {
			sqldb = MelleNiaSQLiteHelper.getInstance().getDatabase();
		}
		
		return sqldb;
	}
	
	/*******************************************************************************
	 * 基础的私有实现，对外不直接提供。****************************************************************************** 
	*******************************************************************************/
	private static String buildDateCondition(int month, int day) {
		// For month 3 and day 14 this builds "month = 3 AND day = 14". Both values are ints, so
		// they are concatenated as numeric literals and need no bound arguments.
		StringBuffer sql = new StringBuffer();
		sql.append(MelleNiaSQLiteHelper.BirthPwd.month)
		.append(" = ").append(month).append(" AND ")
		.append(MelleNiaSQLiteHelper.BirthPwd.day)
		.append(" = ").append(day);
		return sql.toString();
	}
	
	/*******************************************************************************
	 * 简单的包装，对外直接提供的功能。****************************************************************************** 
	*******************************************************************************/
	public static BirthPwdBean find(int month, int day) {
		BirthPwdBean result = null;
		SQLiteDatabase db = openDatabase();
		// Only checks that month is 1..12 and day is 1..31, so a date such as February 31 passes
		// and is queried. Out-of-range input returns null without touching the database.
		if (db != null && month > 0 && month <= 12 && day > 0 && day <= 31) {
			String strSQL = "SELECT * FROM "+ MelleNiaSQLiteHelper.BirthPwd.tab_name
							+" WHERE "+ buildDateCondition(month, day);
			Cursor cursor = db.rawQuery(strSQL, null);
			if (cursor != null) {
				// If several rows share the same month and day, only the first one the cursor
				// returns is mapped.
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					result = fromCursor(cursor);
				}
				cursor.close();
			}
		}
		
		return result;
	}
	
	public static void save(SQLiteDatabase db, BirthPwdBean bean) {
		// A null handle falls back to the shared database, so callers may either pass their own
		// handle or leave it to this class.
		if (db == null) db = openDatabase();
		if (db != null && bean != null) {
			// A bean with an out-of-range month or day is ignored without any error.
			if (bean.month > 0 && bean.month <= 12 && bean.day > 0 && bean.day <= 31) {
				if (exists(db, bean.month, bean.day)) {
					update(db, bean);
				} else {
					insert(db, bean);
				}				
			}
		}
	}
	
	private static boolean exists(SQLiteDatabase db, int month, int day) {
		boolean result = false;
		
		String strSQL = "SELECT count(*) FROM "+ MelleNiaSQLiteHelper.BirthPwd.tab_name
						+" WHERE "+ buildDateCondition(month, day);
		// count(*) yields one row. The moveToFirst check just leaves result false if no row comes
		// back.
		Cursor cursor = db.rawQuery(strSQL, null);
		if (cursor != null) { 
			if (!cursor.moveToFirst()) { 
				cursor.close(); 
			} else {
				int count = cursor.getInt(0);
				cursor.close();
				result = count > 0 ? true : false;
			}
		}
		
		return result;
	}
	
	private static void insert(SQLiteDatabase db, BirthPwdBean bean) {
		db.insert(MelleNiaSQLiteHelper.BirthPwd.tab_name, null, toContentValues(bean));
	}
	
	private static void update(SQLiteDatabase db, BirthPwdBean bean) {
		// Every row with the same month and day is overwritten, because the WHERE clause matches
		// on the date and not on _id.
		db.update(MelleNiaSQLiteHelper.BirthPwd.tab_name, toContentValues(bean),
				buildDateCondition(bean.month, bean.day), null);
	}
	
	/*******************************************************************************
	 * 简单的类型转换和存放封装。****************************************************************************** 
	*******************************************************************************/
	public static BirthPwdBean fromCursor(Cursor cursor) {
		BirthPwdBean bean;

		if (cursor == null) {
			bean = null;
		} else {
			bean = new BirthPwdBean();
			// Column lookups by name depend on the cursor coming from a SELECT * that returns all
			// five columns.
			bean.setId(cursor.getLong(cursor.getColumnIndex(MelleNiaSQLiteHelper.BirthPwd._id)));
			bean.month = cursor.getInt(cursor.getColumnIndex(MelleNiaSQLiteHelper.BirthPwd.month));
			bean.day = cursor.getInt(cursor.getColumnIndex(MelleNiaSQLiteHelper.BirthPwd.day));
			bean.result = cursor.getString(cursor.getColumnIndex(MelleNiaSQLiteHelper.BirthPwd.result));
			bean.date = cursor.getLong(cursor.getColumnIndex(MelleNiaSQLiteHelper.BirthPwd.date));
			
			// An empty stored result, which toContentValues writes when the bean had none, stays
			// an empty string instead of being decrypted.
			if (bean.result != null && bean.result.length() > 0) {
				bean.result = Base64.decode(DesUtils.decrypt(bean.result, JLAuth.DBK()));
			}
		}
		
		return bean;
	}
	
	private static ContentValues toContentValues(BirthPwdBean bean) {
		ContentValues cv;
		
		if (bean == null) {
			cv = null;
		} else {
			cv = new ContentValues();
			
			// Defaults to an empty string, so a null or empty result is stored as "" and the
			// column is not left null by this path.
			String result = "";
			if (bean.result != null && bean.result.length() > 0) {
				result = DesUtils.encrypt(Base64.encode(bean.result), JLAuth.DBK());
			}
			// The current time is assigned to the bean itself only when date is unset. A date
			// already set is kept and rewritten as-is on update.
			if (bean.date <= 0) bean.date = System.currentTimeMillis();
			cv.put(MelleNiaSQLiteHelper.BirthPwd.month, bean.month);
			cv.put(MelleNiaSQLiteHelper.BirthPwd.day, bean.day);
			cv.put(MelleNiaSQLiteHelper.BirthPwd.result, result);
			cv.put(MelleNiaSQLiteHelper.BirthPwd.date, bean.date);
		}
		
		return cv;
	}
}
