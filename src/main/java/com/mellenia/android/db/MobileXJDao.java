/*
 * Stores results per mobile number in the MobileXJ table, keeping the result column encrypted in
 * the database. Each method uses a passed-in handle or the shared one from MelleNiaSQLiteHelper,
 * and does nothing or returns an empty value when neither is available. save upserts by mobile:
 * exists counts matching rows, then update or insert writes the values from toContentValues. On
 * writing, the result is Base64-encoded and then encrypted with DesUtils under the JLAuth.DBK()
 * key. fromCursor decrypts and then Base64-decodes, mirroring that order.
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
 * 手机归属地数据操作类
 */
public class MobileXJDao {

	private static final String TAG = MobileXJDao.class.getSimpleName();
	
	/**
	 * 获取数据库操作对象
	 */
	private static SQLiteDatabase openDatabase() {
		// Stays null until MelleNiaSQLiteHelper.initialize has created the singleton, and every
		// caller checks for that.
		SQLiteDatabase sqldb = null;
		
		if (MelleNiaSQLiteHelper.getInstance() == null) {
			Logger.e(TAG, "getDB(), MelleNiaSQLiteHelper.getInstance() == null");
		} else {
			sqldb = MelleNiaSQLiteHelper.getInstance().getDatabase();
		}
		
		return sqldb;
	}
	
	/*******************************************************************************
	 * 简单的包装，对外直接提供的功能。****************************************************************************** 
	*******************************************************************************/
	public static int count() {
		// Returns 0 both when the table is empty and when the database is unavailable.
		int result = 0;
		SQLiteDatabase db = openDatabase();
		if (db != null) {
			String strSQL = "SELECT count(*) FROM "+ MelleNiaSQLiteHelper.MobileXJ.tab_name;
			Cursor cursor = db.rawQuery(strSQL, null);
			if (cursor != null) {
				if (!cursor.moveToFirst()) {
					cursor.close();
				} else {
					result = cursor.getInt(0);
					cursor.close();
				}
			}
		}
		return result;
	}
	
	public static MobileXJBean findByMobile(String mobile) {
		MobileXJBean result = null;
		SQLiteDatabase db = openDatabase();
		// A null or empty mobile returns null without a query.
		if (db != null && mobile != null && mobile.length() > 0) {
			String strSQL = "SELECT * FROM "+ MelleNiaSQLiteHelper.MobileXJ.tab_name+
						" WHERE "+ MelleNiaSQLiteHelper.MobileXJ.mobile+ " =? ";
			// The mobile is bound to the "?" placeholder and not concatenated into the SQL.
			Cursor cursor = db.rawQuery(strSQL, 
								new String[]{String.valueOf(mobile)});
			if (cursor != null) {
				// If the same mobile was stored more than once, only the first row is mapped.
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					result = fromCursor(cursor);
				}
				cursor.close();
			}
		}
		return result;
	}
	
	public static void save(SQLiteDatabase db, MobileXJBean bean) {
		if (db == null) db = openDatabase();
		// Beans without a mobile are ignored, because mobile is the key used by exists and update.
		if (db != null && bean != null && bean.mobile != null && bean.mobile.length() > 0) {
			if (exists(db, bean.mobile)) {
				update(db, bean);
			} else {
				insert(db, bean);
			}
		}
	}
	
	private static boolean exists(SQLiteDatabase db, String mobile) {
		boolean result = false;
		
		String strSQL = "SELECT count(*) FROM "+ MelleNiaSQLiteHelper.MobileXJ.tab_name+
						" WHERE "+ MelleNiaSQLiteHelper.MobileXJ.mobile+ " =? ";
		// count(*) returns one row. If moveToFirst still fails, result stays false and the row is
		// inserted.
		Cursor cursor = db.rawQuery(strSQL, 
							new String[]{String.valueOf(mobile)});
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
	
	private static void insert(SQLiteDatabase db, MobileXJBean bean) {
		db.insert(MelleNiaSQLiteHelper.MobileXJ.tab_name, null, 
				toContentValues(bean));
	}
	
	private static void update(SQLiteDatabase db, MobileXJBean bean) {
		// Every row with this mobile is overwritten with the new result and date.
		db.update(MelleNiaSQLiteHelper.MobileXJ.tab_name, toContentValues(bean),
				MelleNiaSQLiteHelper.MobileXJ.mobile+ "=?", new String[]{bean.mobile});
	}
	
	
	/*******************************************************************************
	 * 简单的类型转换和存放封装。****************************************************************************** 
	*******************************************************************************/
	public static MobileXJBean fromCursor(Cursor cursor) {
		MobileXJBean bean;

		if (cursor == null) {
			bean = null;
		} else {
			bean = new MobileXJBean();
			// _id is read back but never written by toContentValues, so the database assigns it on
			// insert.
			bean.setId(cursor.getLong(cursor.getColumnIndex(MelleNiaSQLiteHelper.MobileXJ._id)));
			bean.mobile = cursor.getString(cursor.getColumnIndex(MelleNiaSQLiteHelper.MobileXJ.mobile));
			bean.result = cursor.getString(cursor.getColumnIndex(MelleNiaSQLiteHelper.MobileXJ.result));
			bean.date = cursor.getLong(cursor.getColumnIndex(MelleNiaSQLiteHelper.MobileXJ.date));
			
			// An empty stored result, written as "" when the bean had none, stays empty instead of
			// being decrypted.
			if (bean.result != null && bean.result.length() > 0) {
				bean.result = Base64.decode(DesUtils.decrypt(bean.result, JLAuth.DBK()));
			}
		}
		
		return bean;
	}

	private static ContentValues toContentValues(MobileXJBean bean) {
		ContentValues cv;
		
		if (bean == null) {
			cv = null;
		} else {
			cv = new ContentValues();
			
			// Defaults to an empty string, so a missing result is stored as "" rather than null.
			String result = "";
			if (bean.result != null && bean.result.length() > 0) {
				// Encoding to Base64 before encrypting is what makes fromCursor decrypt first and
				// then Base64-decode. Changing either order breaks rows that are already stored.
				result = DesUtils.encrypt(Base64.encode(bean.result), JLAuth.DBK());
			}
			// The current time is assigned to the bean only when date is unset. A date already set
			// is kept when the row is updated.
			if (bean.date <= 0) bean.date = System.currentTimeMillis();
			cv.put(MelleNiaSQLiteHelper.MobileXJ.mobile, bean.mobile);
			cv.put(MelleNiaSQLiteHelper.MobileXJ.result, result);
			cv.put(MelleNiaSQLiteHelper.MobileXJ.date, bean.date);
		}
		
		return cv;
	}
}
