package com.mellenia.android.backup.bean.message;

import android.content.Context;
import android.database.sqlite.SQLiteException;

/**
 * 错误提示逻辑。
 */
public class ErrorNotifier {
	/**
	 * 是否无法打开数据库。
	 * 
	 * @param exception
	 * @return
	 */
	private static boolean isUnableToOpenDb(SQLiteException exception){
		if(exception.getMessage().equals("unable to open database file"))
			return true;
		return false;
	}
	/**
	 * 处理数据库异常。
	 * 
	 * @param context
	 * @param exception
	 */
	public static void handleDbException(Context context, SQLiteException exception) {
		// first check if it's the db is not available
		if (!isUnableToOpenDb(exception))
			throw exception; // rethrow if its not
		
		return; // if it is, just ignore it
	}
	/**
	 * 同 handleDbException。
	 * 
	 * @param context
	 * @param exception
	 */
	public static void report(Context context, SQLiteException exception) {
		handleDbException(context, exception);
	}
}
