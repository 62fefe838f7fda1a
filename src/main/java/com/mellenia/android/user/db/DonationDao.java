/*
 * Keeps donation records in the user_donation table of the shared user database and reads them
 * back as UserDonationBean objects. saveDonation writes a row keyed on order number: hasOrder
 * decides between updateDonation and insertDonation, and both build the row with toContentValues.
 * Each method given a null SQLiteDatabase uses the helper's shared connection instead. When no
 * database is available, reads return 0, false or null and writes do nothing.
 */
package com.mellenia.android.user.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.module.log.Logger;
import com.mellenia.android.api.bean.BaseBean;
import com.mellenia.android.api.bean.user.UserDonationBean;

import java.util.ArrayList;
import java.util.List;

public class DonationDao {
	private static final String tag = DonationDao.class.getSimpleName();

	/**
	 * Returns the helper's shared connection, or null when UserDatabaseHelper.initialize has
	 * produced no instance; every caller checks for null.
	 */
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
	 * A null or empty appName counts every row; otherwise only that app's rows are counted.
	 * Returns 0 when there is no database or no cursor.
	 */
	public static int countDonations(SQLiteDatabase db, String appName){
		if(db == null){
			db = getDatabase();
		}
		int n;
		if(db == null){
			n = 0;
		}else{
			String sql = "SELECT count(*) FROM user_donation";
			String[] args = null;
			if(!TextUtils.isEmpty(appName)){
				sql += " WHERE app_name =? ";
				args = new String[]{appName};
			}
			Cursor cursor = db.rawQuery(sql, args);
			if(cursor == null){
				n = 0;
			}else{
				// count(*) returns a single row holding the number of matches
				n = cursor.moveToFirst() ? cursor.getInt(0) : 0;
			}
			if(cursor != null){
				cursor.close();
			}
		}
		return n;
	}
	/**
	 * Rows come back newest first by date. The result is null only when no database can be
	 * obtained; with a database but no matching rows it is an empty list.
	 */
	public static List<BaseBean> listDonations(SQLiteDatabase db, String appName){
		if(db == null){
			db = getDatabase();
		}
		List<BaseBean> loginList = null;
		if(db != null){
			
			String sql = "SELECT * FROM user_donation";
			String[] args = null;
			if(!TextUtils.isEmpty(appName)){
				sql += " WHERE app_name =? ";
				args = new String[]{appName};
			}
			sql += " ORDER BY date DESC ";
			
			Cursor cursor = db.rawQuery(sql, args);
			
			loginList = new ArrayList<BaseBean>();
			if(cursor != null){
				if(cursor.getCount() > 0){
					if(cursor.moveToFirst()){
						do{
							loginList.add(readDonation(cursor));
						}while(cursor.moveToNext());
					}
				}
				cursor.close();
			}
		}
		return loginList;
	}
	/**
	 * Null info is ignored. A row with the same order_no is overwritten, otherwise a new row is
	 * added, so an empty orderNo always inserts because hasOrder returns false for it.
	 */
	public static void saveDonation(SQLiteDatabase db, UserDonationBean info){
		if(info != null){
			if(hasOrder(db, info.orderNo)){
				updateDonation(db, info);
			}else{
				insertDonation(db, info);
			}
		}
	}
	public static boolean hasOrder(SQLiteDatabase db, String orderNo){
		if(db == null){
			db = getDatabase();
		}
		boolean has;
		if(db == null || TextUtils.isEmpty(orderNo)){
			has = false;
		}else{
			String sql = "SELECT count(*) FROM user_donation WHERE order_no =? ";
			Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(orderNo)});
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
	private static void insertDonation(SQLiteDatabase db, UserDonationBean info){
		if(db == null){
			db = getDatabase();
		}
		if(db != null && info != null){
			db.insert("user_donation", null, toContentValues(info));
		}
	}
	private static void updateDonation(SQLiteDatabase db, UserDonationBean info){
		if(db == null){
			db = getDatabase();
		}
		if(db != null && info != null){
			// Every column from toContentValues is rewritten in all rows that share this order
			// number.
			db.update("user_donation", toContentValues(info), "order_no =? ", new String[]{String.valueOf(info.orderNo)});
		}
	}
	public static UserDonationBean readDonation(Cursor cursor){
		UserDonationBean info;
		if(cursor == null){
			info = null;
		}else{
			info = new UserDonationBean();
			info.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			info.app_name = cursor.getString(cursor.getColumnIndex("app_name"));
			info.orderNo = cursor.getString(cursor.getColumnIndex("order_no"));
			info.price = cursor.getFloat(cursor.getColumnIndex("price"));
			info.flag = cursor.getInt(cursor.getColumnIndex("flag"));
			info.date = cursor.getLong(cursor.getColumnIndex("date"));
			
		}
		return info;
	}
	private static ContentValues toContentValues(UserDonationBean info){
		ContentValues values;
		if(info == null){
			values = null;
		}else{
			values = new ContentValues();
			values.put("app_name", info.app_name);
			values.put("order_no", info.orderNo);
			// Price and flag are put as text; SQLite's REAL and INTEGER column affinities turn
			// numeric text back into numbers when stored, so "19.9" is kept as a REAL.
			values.put("price", String.valueOf((float)info.price));
			values.put("flag", String.valueOf(info.flag));
			
			// A missing date becomes the current time and is also written back into the caller's
			// bean, so the bean matches the stored row.
			if(info.date <= 0){
				info.date = System.currentTimeMillis();
			}
			values.put("date", info.date);
		}
		return values;
	}
}
