/*
 * Stores crank-call records keyed by phone number in the CrankCalls table, in plain text. Public
 * methods use the shared database from openDatabase unless a handle is passed in, and skip work
 * when none is available. save is an upsert by number: exists counts matching rows, then update or
 * insert writes the columns from toContentValues, which stamps the current time when date is
 * unset. fromCursor maps a row, including its _id, back to a CrankCallsBean.
 */
package com.mellenia.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.module.log.Logger;
import com.mellenia.android.api.bean.crank.CrankCallsBean;

public class CrankCallsDao {
	
	private static final String TAG = CrankCallsDao.class.getSimpleName();
	
	/**
	 * 获取数据库操作对象
	 */
	private static SQLiteDatabase openDatabase() {
		// Returns null until MelleNiaSQLiteHelper.initialize has created the singleton.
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
	public static CrankCallsBean findByNumber(String number) {
		CrankCallsBean result = null;
		SQLiteDatabase db = openDatabase();
		// A null or empty number returns null without running a query.
		if (db != null && number != null && number.length() > 0) {
			String strSQL = "SELECT * FROM "+ MelleNiaSQLiteHelper.CrankCalls.tab_name+
						" WHERE "+ MelleNiaSQLiteHelper.CrankCalls.number+ " =? ";
			// The number is passed as a bound argument for the "?" placeholder and is not
			// concatenated into the SQL.
			Cursor cursor = db.rawQuery(strSQL, 
								new String[]{String.valueOf(number)});
			if (cursor != null) {
				// Only the first matching row is returned if the same number was stored more than
				// once.
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					result = fromCursor(cursor);
				}
				cursor.close();
			}
		}
		return result;
	}
	
	public static void save(SQLiteDatabase db, CrankCallsBean bean) {
		if (db == null) db = openDatabase();
		if (db != null && bean != null) {
			// Beans without a number are skipped, because number is the key that exists and update
			// match on.
			if (bean.number != null && bean.number.length() > 0)  {
				if (exists(db, bean.number)) {
					update(db, bean);
				} else {
					insert(db, bean);
				}				
			}
		}
	}
	
	private static boolean exists(SQLiteDatabase db, String number) {
		boolean result = false;
		
		String strSQL = "SELECT count(*) FROM "+ MelleNiaSQLiteHelper.CrankCalls.tab_name+
						" WHERE "+ MelleNiaSQLiteHelper.CrankCalls.number+ " =? ";
		Cursor cursor = db.rawQuery(strSQL, 
							new String[]{String.valueOf(number)});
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
	
	/**
	 * Unlike save, this writes a new row without checking for an existing one with the same
	 * number. A second call with the same number therefore adds a second row.
	 */
	public static void insert(SQLiteDatabase db, CrankCallsBean bean) {
		if (db == null) db = openDatabase();
		db.insert(MelleNiaSQLiteHelper.CrankCalls.tab_name, null, 
				toContentValues(bean));
	}
	
	private static void update(SQLiteDatabase db, CrankCallsBean bean) {
		// Matches on number, so every row with that number receives the new typeId, upload and
		// date.
		db.update(MelleNiaSQLiteHelper.CrankCalls.tab_name, toContentValues(bean),
				MelleNiaSQLiteHelper.CrankCalls.number+ "=?", new String[]{bean.number});
	}
	
	public static void deleteByNumber(String number) {
		SQLiteDatabase db = openDatabase();
		if (db != null) {
			String strSQL = "DELETE FROM "+ MelleNiaSQLiteHelper.CrankCalls.tab_name+
					" WHERE "+ MelleNiaSQLiteHelper.CrankCalls.number+ "=?";
			// String.valueOf turns a null number into the text "null", which is then bound as the
			// value to match.
			db.execSQL(strSQL, new Object[] {String.valueOf(number)});
		}
	}
	
	/*******************************************************************************
	 * 简单的类型转换和存放封装。****************************************************************************** 
	*******************************************************************************/
	public static CrankCallsBean fromCursor(Cursor cursor) {
		CrankCallsBean bean;

		if (cursor == null) {
			bean = null;
		} else {
			bean = new CrankCallsBean();
			// _id is read back from the row, but toContentValues never writes it, so the database
			// assigns it on insert.
			bean.setId(cursor.getLong(cursor.getColumnIndex(MelleNiaSQLiteHelper.CrankCalls._id)));
			bean.number = cursor.getString(cursor.getColumnIndex(MelleNiaSQLiteHelper.CrankCalls.number));
			bean.typeId = cursor.getLong(cursor.getColumnIndex(MelleNiaSQLiteHelper.CrankCalls.typeId));
			bean.upload = cursor.getInt(cursor.getColumnIndex(MelleNiaSQLiteHelper.CrankCalls.upload));
			bean.date = cursor.getLong(cursor.getColumnIndex(MelleNiaSQLiteHelper.CrankCalls.date));
		}
		
		return bean;
	}

	private static ContentValues toContentValues(CrankCallsBean bean) {
		ContentValues cv;
		
		if (bean == null) {
			cv = null;
		} else {
			// The current time is assigned to the bean itself only when date is unset, so a later
			// save of the same bean keeps that time.
			if (bean.date <= 0) bean.date = System.currentTimeMillis();
			cv = new ContentValues();
			cv.put(MelleNiaSQLiteHelper.CrankCalls.number, bean.number);
			cv.put(MelleNiaSQLiteHelper.CrankCalls.typeId, bean.typeId);
			cv.put(MelleNiaSQLiteHelper.CrankCalls.upload, bean.upload);
			cv.put(MelleNiaSQLiteHelper.CrankCalls.date, bean.date);
		}
		
		return cv;
	}
}
