package com.mellenia.android.backup.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.mellenia.android.backup.bean.IBackupBean;

import java.util.Arrays;

/**
 * Base of the local stores: reads one content provider of the phone into backup beans and
 * writes beans back into it.
 * <p>
 * The stores grew up with several names for one operation (queryWhere, queryWithSelection,
 * queryData and query(Context,String) all query with a selection; toBean, cursorToBean,
 * readBean and createBean all read the current row ...). A subclass overrides one name of each
 * operation; every other name leads to that override, and one body here serves the stores
 * that override none.
 */
public abstract class BaseProvider
{
	/** Projection of the list queries: null, all the columns. */
	public static final String[] projection = null;
	/** Projection of the message queries: null, all the columns. */
	public static final String[] DEFAULT_PROJECTION = projection;

	// set while a query (or a row read) goes round its names looking for the subclass's override, per thread:
	// the list binds rows while a task reads the same store
	private final ThreadLocal<Boolean> queryPassed = new ThreadLocal<Boolean>();
	private final ThreadLocal<Boolean> readPassed = new ThreadLocal<Boolean>();

	/*************************************  content uri  *************************************/

	/**
	 * The content uri of the table.
	 */
	public abstract Uri getContentUri(Context context);

	/**
	 * The uri of one row.
	 */
	public Uri getUriForId(Context context, long id)
	{
		return ContentUris.withAppendedId(getContentUri(context), id);
	}

	/**
	 * Same as {@link #getUriForId(Context, long)}.
	 */
	public Uri getContentUriById(Context context, long id)
	{
		return getUriForId(context, id);
	}

	/**
	 * Same as {@link #getUriForId(Context, long)}.
	 */
	public Uri getUri(Context context, long id)
	{
		return getContentUriById(context, id);
	}

	/**
	 * Same as {@link #getUriForId(Context, long)}.
	 */
	public Uri getItemUri(Context context, long id)
	{
		return getUri(context, id);
	}

	/*************************************  query  *******************************************/

	/**
	 * All the rows.
	 */
	public Cursor queryAll(Context context)
	{
		return query(context);
	}

	/**
	 * Same as {@link #queryAll(Context)}.
	 */
	public Cursor query(Context context)
	{
		return query(context, (String) null);
	}

	/**
	 * The rows matching the selection (null: all), in the store's order.
	 */
	public Cursor query(Context context, String selection)
	{
		return queryWhere(context, selection);
	}

	/**
	 * Same as {@link #query(Context, String)}.
	 */
	public Cursor queryWhere(Context context, String selection)
	{
		return queryWithSelection(context, selection);
	}

	/**
	 * Same as {@link #query(Context, String)}.
	 */
	public Cursor queryWithSelection(Context context, String selection)
	{
		return queryData(context, selection);
	}

	/**
	 * Same as {@link #query(Context, String)}.
	 */
	public Cursor queryData(Context context, String selection)
	{
		if (Boolean.TRUE.equals(queryPassed.get())) {
			// no subclass override met on the way round: the table, unsorted
			return queryWhere(context, getContentUri(context), selection);
		}

		queryPassed.set(true);
		try {
			return query(context, selection);
		} finally {
			queryPassed.set(false);
		}
	}

	/**
	 * The rows of a uri matching the selection.
	 */
	public Cursor queryWhere(Context context, Uri uri, String selection)
	{
		if (context == null) {
			return null;
		}

		return context.getContentResolver().query(uri, null, selection, null, null);
	}

	/**
	 * The number of rows of a uri matching the selection, -1 when the uri has no provider.
	 */
	public static int queryCount(Context context, Uri uri, String selection)
	{
		int count = -1;

		if (context != null) {
			Cursor c = context.getContentResolver().query(uri, new String[] {BaseColumns._ID}, selection, null, null);
			if (c != null) {
				count = c.getCount();
				c.close();
			}
		}

		return count;
	}

	/**
	 * The bean of the first row of a uri matching the selection, or null.
	 */
	public IBackupBean queryBean(Context context, Uri uri, String selection)
	{
		IBackupBean bean = null;
		Cursor c = queryWhere(context, uri, selection);

		if (c != null) {
			if (c.moveToFirst()) {
				bean = readBean(context, c);
			}
			c.close();
		}

		return bean;
	}

	/**
	 * Same as {@link #queryBean(Context, Uri, String)}.
	 */
	public IBackupBean queryFirstWhere(Context context, Uri uri, String selection)
	{
		return queryBean(context, uri, selection);
	}

	/**
	 * The bean of the row with that id, or null.
	 */
	public IBackupBean getById(Context context, long id)
	{
		IBackupBean bean = null;
		Cursor c = query(context, BaseColumns._ID + " = " + id);

		if (c != null) {
			if (c.moveToFirst()) {
				bean = readBean(context, c);
			}
			c.close();
		}

		return bean;
	}

	/**
	 * Same as {@link #getById(Context, long)}.
	 */
	public IBackupBean getContact(Context context, long id)
	{
		return getById(context, id);
	}

	/**
	 * Same as {@link #getById(Context, long)}.
	 */
	public IBackupBean loadContact(Context context, long id)
	{
		return getById(context, id);
	}

	/**
	 * The number of rows matching the selection (null: all), -1 when the provider is missing.
	 */
	public int count(Context context, String selection)
	{
		return queryCount(context, getContentUri(context), selection);
	}

	/**
	 * Same as {@link #count(Context, String)}.
	 */
	public int getCount(Context context, String selection)
	{
		return count(context, selection);
	}

	/*************************************  row -> bean  ************************************/

	/**
	 * The _id of the current row, -1 after the last one.
	 */
	public long getIdFromCursor(Cursor c)
	{
		return getRowId(c);
	}

	/**
	 * Same as {@link #getIdFromCursor(Cursor)}.
	 */
	public long getRowId(Cursor c)
	{
		return getCursorId(c);
	}

	/**
	 * Same as {@link #getIdFromCursor(Cursor)}.
	 */
	public long getCursorId(Cursor c)
	{
		return getId(c);
	}

	/**
	 * Same as {@link #getIdFromCursor(Cursor)}.
	 */
	public long getId(Cursor c)
	{
		if (c == null || c.isAfterLast()) {
			return -1;
		}

		return getLong(c, BaseColumns._ID);
	}

	/**
	 * The bean of the current row, null after the last one.
	 */
	public IBackupBean readBean(Context context, Cursor c)
	{
		return toBean(context, c);
	}

	/**
	 * Same as {@link #readBean(Context, Cursor)}.
	 */
	public IBackupBean toBean(Context context, Cursor c)
	{
		return cursorToBean(context, c);
	}

	/**
	 * Same as {@link #readBean(Context, Cursor)}.
	 */
	public IBackupBean cursorToBean(Context context, Cursor c)
	{
		return createBean(context, c);
	}

	/**
	 * Same as {@link #readBean(Context, Cursor)}.
	 */
	public IBackupBean createBean(Context context, Cursor c)
	{
		return getBean(context, c);
	}

	/**
	 * Same as {@link #readBean(Context, Cursor)}.
	 */
	public IBackupBean getBean(Context context, Cursor c)
	{
		return parseBean(context, c);
	}

	/**
	 * Same as {@link #readBean(Context, Cursor)}.
	 */
	public IBackupBean parseBean(Context context, Cursor c)
	{
		if (Boolean.TRUE.equals(readPassed.get())) {
			// no subclass override met on the way round: the store makes no beans
			return null;
		}

		readPassed.set(true);
		try {
			return readBean(context, c);
		} finally {
			readPassed.set(false);
		}
	}

	/*************************************  bean -> row  ************************************/

	/**
	 * The column values of a bean (with its _id or not), only for the columns the table has.
	 */
	public ContentValues toValues(Context context, boolean withId, IBackupBean bean)
	{
		return toContentValues(context, withId, bean);
	}

	/**
	 * Same as {@link #toValues(Context, boolean, IBackupBean)}.
	 */
	public ContentValues toContentValues(Context context, boolean withId, IBackupBean bean)
	{
		return buildValues(context, withId, bean);
	}

	/**
	 * Same as {@link #toValues(Context, boolean, IBackupBean)}.
	 */
	public ContentValues buildValues(Context context, boolean withId, IBackupBean bean)
	{
		return null;
	}

	/*************************************  save  ********************************************/

	/**
	 * Same as {@link #save(Context, IBackupBean)}.
	 */
	public boolean saveBean(Context context, IBackupBean bean)
	{
		return savePhoto(context, bean);
	}

	/**
	 * Same as {@link #save(Context, IBackupBean)}.
	 */
	public boolean savePhoto(Context context, IBackupBean bean)
	{
		return save(context, bean);
	}

	/**
	 * Writes a bean: updates the row that is the same item, else inserts it.
	 */
	public boolean save(Context context, IBackupBean bean)
	{
		return update(context, bean);
	}

	/**
	 * Same as {@link #save(Context, IBackupBean)}.
	 */
	public boolean update(Context context, IBackupBean bean)
	{
		return updateData(context, bean);
	}

	/**
	 * Same as {@link #save(Context, IBackupBean)}.
	 */
	public boolean updateData(Context context, IBackupBean bean)
	{
		return hasRecord(context, bean);
	}

	/**
	 * Same as {@link #save(Context, IBackupBean)}.
	 */
	public boolean hasRecord(Context context, IBackupBean bean)
	{
		return updateBean(context, getContentUri(context), bean, (String) null);
	}

	/**
	 * Writes a bean into a uri: updates the first row matching the selection (null: the row
	 * with the bean's id), else inserts it. The bean takes the id of its row.
	 */
	public boolean saveWhere(Context context, Uri uri, IBackupBean bean, String selection)
	{
		if (context == null || bean == null) {
			return false;
		}

		if (TextUtils.isEmpty(selection)) {
			selection = BaseColumns._ID + " = " + bean.getId();
		}

		return saveAt(context, uri, queryWhere(context, uri, selection), bean);
	}

	/**
	 * Same as {@link #saveWhere(Context, Uri, IBackupBean, String)}.
	 */
	public boolean existsWithSelection(Context context, Uri uri, IBackupBean bean, String selection)
	{
		return saveWhere(context, uri, bean, selection);
	}

	/**
	 * Same as {@link #saveWhere(Context, Uri, IBackupBean, String)}.
	 */
	public boolean updateBean(Context context, Uri uri, IBackupBean bean, String selection)
	{
		return saveWhere(context, uri, bean, selection);
	}

	/**
	 * Same as {@link #saveWhere(Context, Uri, IBackupBean, String)}.
	 */
	public boolean update(Context context, Uri uri, IBackupBean bean, String selection)
	{
		return saveWhere(context, uri, bean, selection);
	}

	/**
	 * Writes a bean: updates the first row of a cursor already queried (and closes it), else
	 * inserts the bean.
	 */
	public boolean matchesCursor(Context context, Cursor c, IBackupBean bean)
	{
		if (context == null || bean == null) {
			return false;
		}

		return saveAt(context, getContentUri(context), c, bean);
	}

	private boolean saveAt(Context context, Uri uri, Cursor c, IBackupBean bean)
	{
		long id = -1;

		if (c != null) {
			if (c.moveToFirst()) {
				id = getIdFromCursor(c);
			}
			c.close();
		}

		if (id < 0) {
			return insertRecord(context, uri, null, bean);
		}

		bean.setId(id);
		return updateValues(context, uri, id, toValues(context, false, bean)) > 0;
	}

	/**
	 * Writes a new bean over an old one: inserts it when the old one is null, else updates
	 * the old one's row. The bean takes the id of its row.
	 */
	public boolean replaceBean(Context context, Uri uri, IBackupBean oldBean, IBackupBean newBean)
	{
		if (context == null || newBean == null) {
			return false;
		}

		if (oldBean == null) {
			return insertRecord(context, uri, null, newBean);
		}

		newBean.setId(oldBean.getId());
		return updateValues(context, uri, oldBean.getId(), toValues(context, false, newBean)) > 0;
	}

	/**
	 * Same as {@link #replaceBean(Context, Uri, IBackupBean, IBackupBean)}.
	 */
	public boolean existsMatching(Context context, Uri uri, IBackupBean oldBean, IBackupBean newBean)
	{
		return replaceBean(context, uri, oldBean, newBean);
	}

	/**
	 * Same as {@link #replaceBean(Context, Uri, IBackupBean, IBackupBean)}.
	 */
	public boolean update(Context context, Uri uri, IBackupBean oldBean, IBackupBean newBean)
	{
		return replaceBean(context, uri, oldBean, newBean);
	}

	/**
	 * {@link #replaceBean(Context, Uri, IBackupBean, IBackupBean)} on the store's table.
	 */
	public boolean replace(Context context, IBackupBean oldBean, IBackupBean newBean)
	{
		return replaceBean(context, getContentUri(context), oldBean, newBean);
	}

	/**
	 * Inserts a row: the values given, or (null) those of the bean. The bean takes the new id.
	 */
	public boolean insertRecord(Context context, Uri uri, ContentValues values, IBackupBean bean)
	{
		if (context == null || bean == null) {
			return false;
		}

		if (values == null) {
			values = toValues(context, false, bean);
		}

		Uri row = context.getContentResolver().insert(uri, values);
		if (row == null) {
			return false;
		}

		bean.setId(ContentUris.parseId(row));
		return true;
	}

	/**
	 * Updates the row of a uri with that id; the number of rows changed.
	 */
	public int updateValues(Context context, Uri uri, long id, ContentValues values)
	{
		if (context == null || values == null) {
			return 0;
		}

		return context.getContentResolver().update(ContentUris.withAppendedId(uri, id), values, null, null);
	}

	/*************************************  delete  ******************************************/

	/**
	 * Deletes the rows matching the selection (null: all); the number of rows deleted.
	 */
	public int delete(Context context, String where)
	{
		return deleteData(context, where);
	}

	/**
	 * Same as {@link #delete(Context, String)}.
	 */
	public int deleteData(Context context, String where)
	{
		return deleteByUri(context, getContentUri(context), where);
	}

	/**
	 * Deletes the row of a bean.
	 */
	public boolean deleteBean(Context context, IBackupBean bean)
	{
		if (bean == null) {
			return false;
		}

		return deleteById(context, getContentUri(context), bean.getId());
	}

	/**
	 * Deletes the rows of a uri matching the selection; the number of rows deleted.
	 */
	public int deleteByUri(Context context, Uri uri, String where)
	{
		if (context == null) {
			return 0;
		}

		return context.getContentResolver().delete(uri, where, null);
	}

	/**
	 * Same as {@link #deleteByUri(Context, Uri, String)}.
	 */
	public int deleteRows(Context context, Uri uri, String where)
	{
		return deleteByUri(context, uri, where);
	}

	/**
	 * Same as {@link #deleteByUri(Context, Uri, String)}.
	 */
	public int deleteWhere(Context context, Uri uri, String where)
	{
		return deleteByUri(context, uri, where);
	}

	/**
	 * Same as {@link #deleteByUri(Context, Uri, String)}.
	 */
	public int delete(Context context, Uri uri, String where)
	{
		return deleteByUri(context, uri, where);
	}

	/**
	 * Deletes the row(s) of a uri; true when something was deleted.
	 */
	public boolean delete(Context context, Uri uri)
	{
		return deleteByUri(context, uri, (String) null) > 0;
	}

	/**
	 * Same as {@link #delete(Context, Uri)}.
	 */
	public boolean deleteByUri(Context context, Uri uri)
	{
		return delete(context, uri);
	}

	/**
	 * Same as {@link #delete(Context, Uri)}.
	 */
	public boolean deleteUri(Context context, Uri uri)
	{
		return delete(context, uri);
	}

	/**
	 * Deletes the row of a uri with that id; true when it was deleted.
	 */
	public boolean deleteById(Context context, Uri uri, long id)
	{
		return delete(context, ContentUris.withAppendedId(uri, id));
	}

	/**
	 * Same as {@link #deleteById(Context, Uri, long)}.
	 */
	public boolean deleteByUri(Context context, Uri uri, long id)
	{
		return deleteById(context, uri, id);
	}

	/**
	 * Same as {@link #deleteById(Context, Uri, long)}.
	 */
	public boolean delete(Context context, Uri uri, long id)
	{
		return deleteById(context, uri, id);
	}

	/*************************************  selections  **************************************/

	/**
	 * Appends "column = value" (or "!=" when not equal; IS NULL for null) to a selection, and
	 * " AND " when another clause follows.
	 */
	public void appendSelection(StringBuffer sb, String column, String value, boolean equal, boolean andAfter)
	{
		sb.append(column);
		if (value == null) {
			sb.append(equal ? " IS NULL" : " IS NOT NULL");
		} else {
			sb.append(equal ? " = " : " != ").append(DatabaseUtils.sqlEscapeString(value));
		}
		if (andAfter) {
			sb.append(" AND ");
		}
	}

	/**
	 * Same as {@link #appendSelection(StringBuffer, String, String, boolean, boolean)}.
	 */
	public void appendSelection(StringBuffer sb, String column, long value, boolean equal, boolean andAfter)
	{
		sb.append(column).append(equal ? " = " : " != ").append(value);
		if (andAfter) {
			sb.append(" AND ");
		}
	}

	/**
	 * Same as {@link #appendSelection(StringBuffer, String, String, boolean, boolean)}.
	 */
	public void appendSelection(StringBuffer sb, String column, int value, boolean equal, boolean andAfter)
	{
		appendSelection(sb, column, (long) value, equal, andAfter);
	}

	/**
	 * The last clause of a selection (no " AND " after it).
	 */
	public void appendSelection(StringBuffer sb, String column, String value, boolean equal)
	{
		appendSelection(sb, column, value, equal, false);
	}

	/**
	 * The last clause of a selection (no " AND " after it).
	 */
	public void appendSelection(StringBuffer sb, String column, long value, boolean equal)
	{
		appendSelection(sb, column, value, equal, false);
	}

	/**
	 * The last clause of a selection (no " AND " after it).
	 */
	public void appendSelection(StringBuffer sb, String column, int value, boolean equal)
	{
		appendSelection(sb, column, value, equal, false);
	}

	/**
	 * Same as {@link #appendSelection(StringBuffer, String, String, boolean, boolean)}.
	 */
	public void appendCondition(StringBuffer sb, String column, String value, boolean equal, boolean andAfter)
	{
		appendSelection(sb, column, value, equal, andAfter);
	}

	/**
	 * Same as {@link #appendSelection(StringBuffer, String, long, boolean, boolean)}.
	 */
	public void appendCondition(StringBuffer sb, String column, long value, boolean equal, boolean andAfter)
	{
		appendSelection(sb, column, value, equal, andAfter);
	}

	/**
	 * Same as {@link #appendSelection(StringBuffer, String, String, boolean)}.
	 */
	public void appendCondition(StringBuffer sb, String column, String value, boolean equal)
	{
		appendSelection(sb, column, value, equal, false);
	}

	/**
	 * Same as {@link #appendSelection(StringBuffer, String, long, boolean)}.
	 */
	public void appendCondition(StringBuffer sb, String column, long value, boolean equal)
	{
		appendSelection(sb, column, value, equal, false);
	}

	/**
	 * Same as {@link #appendSelection(StringBuffer, String, String, boolean)}.
	 */
	public void appendLastSelection(StringBuffer sb, String column, String value, boolean equal)
	{
		appendSelection(sb, column, value, equal, false);
	}

	/**
	 * Same as {@link #appendSelection(StringBuffer, String, long, boolean)}.
	 */
	public void appendLastSelection(StringBuffer sb, String column, long value, boolean equal)
	{
		appendSelection(sb, column, value, equal, false);
	}

	/*************************************  cursor values  ***********************************/

	/**
	 * True when the cursor has the column.
	 */
	public boolean hasColumn(Cursor c, String column)
	{
		return c != null && c.getColumnIndex(column) >= 0;
	}

	/**
	 * True when the cursor has the column and the value is not empty (worth writing).
	 */
	public boolean hasColumn(Cursor c, String column, String value)
	{
		return hasColumn(c, column) && !TextUtils.isEmpty(value);
	}

	/**
	 * Same as {@link #hasColumn(Cursor, String, String)}.
	 */
	public boolean hasColumnForValue(Cursor c, String column, String value)
	{
		return hasColumn(c, column, value);
	}

	/**
	 * Same as {@link #hasColumn(Cursor, String, String)}.
	 */
	public boolean hasColumnValue(Cursor c, String column, String value)
	{
		return hasColumn(c, column, value);
	}

	/**
	 * Same as {@link #hasColumn(Cursor, String, String)}.
	 */
	public boolean isChanged(Cursor c, String column, String value)
	{
		return hasColumn(c, column, value);
	}

	/**
	 * The long of a column of the current row, -1 when the cursor lacks the column.
	 */
	public long getLong(Cursor c, String column)
	{
		return hasColumn(c, column) ? c.getLong(c.getColumnIndex(column)) : -1;
	}

	/**
	 * The int of a column of the current row, -1 when the cursor lacks the column.
	 */
	public int getInt(Cursor c, String column)
	{
		return getIntOrDefault(c, column, -1);
	}

	/**
	 * The int of a column of the current row, the default when the cursor lacks the column.
	 */
	public int getIntOrDefault(Cursor c, String column, int defaultValue)
	{
		return hasColumn(c, column) ? c.getInt(c.getColumnIndex(column)) : defaultValue;
	}

	/**
	 * The int of the first of two columns the cursor has (the names vary by version), -1 when
	 * it has neither.
	 */
	public int getIntEither(Cursor c, String column, String otherColumn)
	{
		return getIntEitherOrDefault(c, column, otherColumn, -1);
	}

	/**
	 * The int of the first of two columns the cursor has, the default when it has neither.
	 */
	public int getIntEitherOrDefault(Cursor c, String column, String otherColumn, int defaultValue)
	{
		return hasColumn(c, column) ? getInt(c, column) : getIntOrDefault(c, otherColumn, defaultValue);
	}

	/**
	 * The string of a column of the current row, null when the cursor lacks the column.
	 */
	public String getString(Cursor c, String column)
	{
		return hasColumn(c, column) ? c.getString(c.getColumnIndex(column)) : null;
	}

	/**
	 * The string of the first of two columns the cursor has, null when it has neither.
	 */
	public String getStringEither(Cursor c, String column, String otherColumn)
	{
		return hasColumn(c, column) ? getString(c, column) : getString(c, otherColumn);
	}

	/**
	 * The bytes of a column of the current row, null when the cursor lacks the column.
	 */
	public byte[] getBlob(Cursor c, String column)
	{
		return hasColumn(c, column) ? c.getBlob(c.getColumnIndex(column)) : null;
	}

	/**
	 * Same as {@link #getLong(Cursor, String)}.
	 */
	public long readLong(Cursor c, String column)
	{
		return getLong(c, column);
	}

	/**
	 * Same as {@link #getInt(Cursor, String)}.
	 */
	public int readInt(Cursor c, String column)
	{
		return getInt(c, column);
	}

	/**
	 * Same as {@link #getString(Cursor, String)}.
	 */
	public String readString(Cursor c, String column)
	{
		return getString(c, column);
	}

	/*************************************  values  ******************************************/

	/**
	 * The value to write for a text column: "" for null.
	 */
	public String safeString(String value)
	{
		return value != null ? value : "";
	}

	/**
	 * Same as {@link #safeString(String)}.
	 */
	public String getBlobOrString(String value)
	{
		return safeString(value);
	}

	/**
	 * Same as {@link #safeString(String)}.
	 */
	public String formatValue(String value)
	{
		return safeString(value);
	}

	/**
	 * True when both texts are the same (null and "" are the same).
	 */
	public static boolean isEqual(String value1, String value2)
	{
		return TextUtils.equals(value1 != null ? value1 : "", value2 != null ? value2 : "");
	}

	/**
	 * True when both byte arrays hold the same bytes.
	 */
	public static boolean isEqual(byte[] value1, byte[] value2)
	{
		return Arrays.equals(value1, value2);
	}

	/**
	 * True when both numbers are the same.
	 */
	public static boolean isEqual(long value1, long value2)
	{
		return value1 == value2;
	}
}
