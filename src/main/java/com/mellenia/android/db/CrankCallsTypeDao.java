/*
 * Manages the CrankCallsType table, whose rows use a caller-supplied _id together with a name and
 * a timestamp. Methods take a database handle or fall back to the shared one from
 * MelleNiaSQLiteHelper, and do nothing when neither is available. findByName and findById read
 * rows through fromCursor. save upserts by _id: exists counts rows with that id, then update or
 * insert writes the values from toContentValues. The _id is included in those values, so the id
 * the caller chose is the one the row keeps.
 */
package com.mellenia.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.module.log.Logger;
import com.mellenia.android.api.bean.crank.CrankCallsTypeBean;

import java.util.ArrayList;
import java.util.List;

public class CrankCallsTypeDao {
	
	private static final String TAG = CrankCallsTypeDao.class.getSimpleName();
	
	/**
	 * 获取数据库操作对象
	 */
	private static SQLiteDatabase openDatabase() {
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
	public static int count(SQLiteDatabase db) {
		// Returns 0 both when the table is empty and when no database is available. The two cases
		// cannot be told apart from the result.
		int result = 0;
		if (db == null) db = openDatabase();
		if (db != null) {
			String strSQL = "SELECT count(*) FROM "+ MelleNiaSQLiteHelper.CrankCallsType.tab_name;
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
	
	/**
	 * 按名称前缀查询类型列表，名称为空时返回全部
	 * @param db
	 * @param name
	 * @return
	 */
	public static List<CrankCallsTypeBean> findByName(SQLiteDatabase db, String name) {
		// Stays null only when no database is available. Once a query runs, the caller gets a
		// list, which is empty when nothing matches.
		List<CrankCallsTypeBean> beans = null;
		
		if (db == null) db = openDatabase();
		if (db != null) {
			String sql = "SELECT * FROM "+ MelleNiaSQLiteHelper.CrankCallsType.tab_name;
			String filter = null;
			// TextUtils.isEmpty treats null and "" the same way, so both return every row.
			if (!TextUtils.isEmpty(name)) {
				String iConditions = MelleNiaSQLiteHelper.CrankCallsType.name+" LIKE ? ";
				// A name of "Ad" becomes the pattern "Ad%", which matches names starting with
				// "Ad". Any "%" or "_" inside name also acts as a LIKE wildcard.
				filter = String.valueOf(name)+ "%";
				sql += " WHERE "+ iConditions;
			}
			// Sorting by ascending _id returns rows in the id order the caller assigned, not in
			// insertion order.
			sql += " ORDER BY "+ MelleNiaSQLiteHelper.CrankCallsType._id+ " ASC ";
			
			Cursor cursor = db.rawQuery(sql, filter == null ? null : new String[]{filter});
			beans = new ArrayList<CrankCallsTypeBean>();
			if (cursor != null) {
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					do {
						CrankCallsTypeBean bean = fromCursor(cursor);
						beans.add(bean);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
		
		return beans;
	}
	
	public static CrankCallsTypeBean findById(long id) {
		CrankCallsTypeBean result = null;
		SQLiteDatabase db = openDatabase();
		// An id of 0 or less returns null without a query, since save never stores such ids.
		if (db != null && id > 0) {
			String strSQL = "SELECT * FROM "+ MelleNiaSQLiteHelper.CrankCallsType.tab_name+
						" WHERE "+ MelleNiaSQLiteHelper.CrankCallsType._id+ " =? ";
			Cursor cursor = db.rawQuery(strSQL, 
								new String[]{String.valueOf(id)});
			if (cursor != null) {
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					result = fromCursor(cursor);
				}
				cursor.close();
			}
		}
		return result;
	}
	
	public static void save(SQLiteDatabase db, CrankCallsTypeBean bean) {
		if (db == null) db = openDatabase();
		if (db != null && bean != null) {
			// Rows need a positive caller-assigned id and a non-empty name. Anything else is
			// ignored, because the table does not generate ids for this path.
			if (bean.getId() > 0 && bean.name != null && bean.name.length() > 0)  {
				if (exists(db, bean.getId())) {
					update(db, bean);
				} else {
					insert(db, bean);
				}				
			}
		}
	}
	
	private static boolean exists(SQLiteDatabase db, long id) {
		boolean result = false;
		
		String strSQL = "SELECT count(*) FROM "+ MelleNiaSQLiteHelper.CrankCallsType.tab_name+
						" WHERE "+ MelleNiaSQLiteHelper.CrankCallsType._id+ " =? ";
		Cursor cursor = db.rawQuery(strSQL, 
							new String[]{String.valueOf(id)});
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
	 * Writes without an existence check, so an id that already exists makes the insert fail on the
	 * primary key. That failure is not reported back to the caller.
	 */
	public static void insert(SQLiteDatabase db, CrankCallsTypeBean bean) {
		if (db == null) db = openDatabase();
		db.insert(MelleNiaSQLiteHelper.CrankCallsType.tab_name, null, 
				toContentValues(bean));
	}
	
	private static void update(SQLiteDatabase db, CrankCallsTypeBean bean) {
		// The id is concatenated as a numeric literal, for example "_id=7", instead of being bound
		// as an argument.
		db.update(MelleNiaSQLiteHelper.CrankCallsType.tab_name, toContentValues(bean),
				MelleNiaSQLiteHelper.CrankCallsType._id+ "="+ bean.getId(), null);
	}
	
	/*******************************************************************************
	 * 简单的类型转换和存放封装。****************************************************************************** 
	*******************************************************************************/
	public static CrankCallsTypeBean fromCursor(Cursor cursor) {
		CrankCallsTypeBean bean;

		if (cursor == null) {
			bean = null;
		} else {
			bean = new CrankCallsTypeBean();
			// _id comes back as the caller-assigned id, which matches the value written by
			// toContentValues.
			bean.setId(cursor.getLong(cursor.getColumnIndex(MelleNiaSQLiteHelper.CrankCallsType._id)));
			bean.name = cursor.getString(cursor.getColumnIndex(MelleNiaSQLiteHelper.CrankCallsType.name));
			bean.date = cursor.getLong(cursor.getColumnIndex(MelleNiaSQLiteHelper.CrankCallsType.date));
		}
		
		return bean;
	}
	
	private static ContentValues toContentValues(CrankCallsTypeBean bean) {
		ContentValues cv;
		
		if (bean == null) {
			cv = null;
		} else {
			// The current time is assigned to the bean itself only when date is unset, so
			// re-saving keeps the first timestamp.
			if (bean.date <= 0) bean.date = System.currentTimeMillis();
			cv = new ContentValues();
			// Writing _id explicitly makes inserts keep the caller's id, and on update it rewrites
			// the same id the WHERE clause matched.
			cv.put(MelleNiaSQLiteHelper.CrankCallsType._id, bean.getId());
			cv.put(MelleNiaSQLiteHelper.CrankCallsType.name, bean.name);
			cv.put(MelleNiaSQLiteHelper.CrankCallsType.date, bean.date);
		}
		
		return cv;
	}
}
