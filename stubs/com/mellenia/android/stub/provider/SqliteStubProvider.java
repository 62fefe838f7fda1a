/*
 * Stand-in base for the phone's system content providers (contacts, call log, SMS/MMS, calendar,
 * browser, alarm clock, telephony siminfo), which do not exist under Robolectric. Each subclass
 * declares the SQLite schema and the paths of one system provider; this class serves them:
 * "path" lists rows, "path/#" is one row by _id, a lookup path ("path/*", "path/#/dir") matches its
 * wildcard segment.
 * Rows are read from a view (or the table) and written to the table, so selections may name
 * the joined columns of the view. Query parameters (caller_is_syncadapter, account_name ...) are
 * accepted and ignored.
 */
package com.mellenia.android.stub.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class SqliteStubProvider extends ContentProvider {

	/** One served path. */
	protected static class Route {
		/** Table written by insert, update and delete. */
		final String table;
		/** Table or view read by query; its _id is the table's _id. */
		final String view;
		/** Fixed selection of the path (e.g. type = 1 for sms/inbox), or null. */
		final String filter;
		/** Values put into every row inserted through the path, or null. */
		final ContentValues defaults;
		/** Selection with one ? for the wildcard path segment (lookup paths), or null. */
		final String argClause;
		/** Index of the wildcard path segment of a lookup path. */
		final int argAt;
		/** True for "path/#". */
		final boolean item;

		Route(String table, String view, String filter, ContentValues defaults, String argClause, int argAt, boolean item) {
			this.table = table;
			this.view = view;
			this.filter = filter;
			this.defaults = defaults;
			this.argClause = argClause;
			this.argAt = argAt;
			this.item = item;
		}
	}

	private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	private final List<Route> routes = new ArrayList<Route>();
	private SQLiteOpenHelper helper;

	/**
	 * @return the database file name of this store
	 */
	protected abstract String databaseName();

	/**
	 * @return CREATE TABLE / VIEW / TRIGGER statements of the store
	 */
	protected abstract String[] schema();

	/**
	 * Declares the served paths with {@link #serve} and {@link #serveLookup}.
	 */
	protected abstract void declareRoutes();

	/**
	 * Serves "path" and "path/#" of a table ("" is the authority's root).
	 */
	protected void serve(String authority, String path, String table) {
		serve(authority, path, table, table, null, null);
	}

	/**
	 * Serves "path" and "path/#": reads from view, writes to table, keeps to filter and puts defaults into inserts.
	 */
	protected void serve(String authority, String path, String table, String view, String filter, ContentValues defaults) {
		add(authority, path, new Route(table, view, filter, defaults, null, -1, false));
		add(authority, path.length() == 0 ? "#" : path + "/#", new Route(table, view, filter, defaults, null, -1, true));
	}

	/**
	 * Serves the read-only lookup path ("path/*" or "path/#/dir"): rows of view matching argClause with the
	 * wildcard segment.
	 */
	protected void serveLookup(String authority, String path, String view, String argClause) {
		int argAt = Arrays.asList(path.split("/")).indexOf(path.endsWith("*") ? "*" : "#");
		add(authority, path, new Route(null, view, null, null, argClause, argAt, false));
	}

	private void add(String authority, String path, Route route) {
		matcher.addURI(authority, path.length() == 0 ? null : path, routes.size());
		routes.add(route);
	}

	/**
	 * Called before a row is inserted, to fill in what the system provider would (ids, links).
	 */
	protected void beforeInsert(SQLiteDatabase db, Route route, ContentValues values) {
	}

	/**
	 * Called after any insert, update or delete through a route, to keep derived rows up to date.
	 */
	protected void afterWrite(SQLiteDatabase db, Route route) {
	}

	/**
	 * The URI that a write through uri notifies: uri itself, unless the system provider notifies another.
	 */
	protected Uri changedUri(Uri uri) {
		return uri;
	}

	@Override
	public boolean onCreate() {
		declareRoutes();
		helper = new SQLiteOpenHelper(getContext(), databaseName(), null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String sql : schema()) {
					db.execSQL(sql);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/**
	 * @return the open database of the store
	 */
	protected SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	private Route route(Uri uri) {
		int code = matcher.match(uri);
		if (code < 0) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return routes.get(code);
	}

	private static String where(Route route, Uri uri, String selection) {
		StringBuilder sb = new StringBuilder();
		if (route.filter != null) {
			sb.append('(').append(route.filter).append(')');
		}
		String own = route.item ? "_id = " + ContentUris.parseId(uri) : route.argClause;
		if (own != null) {
			if (sb.length() > 0) {
				sb.append(" AND ");
			}
			sb.append(own);
		}
		if (!TextUtils.isEmpty(selection)) {
			if (sb.length() > 0) {
				sb.append(" AND ");
			}
			sb.append('(').append(selection).append(')');
		}
		return sb.length() > 0 ? sb.toString() : null;
	}

	private static String[] args(Route route, Uri uri, String[] selectionArgs) {
		if (route.argClause == null) {
			return selectionArgs;
		}
		int n = selectionArgs != null ? selectionArgs.length : 0;
		String[] all = new String[n + 1];
		all[0] = uri.getPathSegments().get(route.argAt);
		for (int i = 0; i < n; i++) {
			all[i + 1] = selectionArgs[i];
		}
		return all;
	}

	private static Route writable(Route route, Uri uri) {
		if (route.table == null) {
			throw new UnsupportedOperationException("Read-only URI " + uri);
		}
		return route;
	}

	/** Selection on the table for rows that the route's view selects. */
	private static String tableWhere(Route route, String where) {
		if (route.view.equals(route.table) && route.filter == null) {
			return where;
		}
		return "_id IN (SELECT _id FROM " + route.view + (where != null ? " WHERE " + where : "") + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Route route = route(uri);
		Cursor cursor = db().query(route.view, projection, where(route, uri, selection),
				args(route, uri, selectionArgs), null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Route route = writable(route(uri), uri);
		if (route.item) {
			throw new UnsupportedOperationException("Cannot insert into " + uri);
		}
		ContentValues row = new ContentValues();
		if (route.defaults != null) {
			row.putAll(route.defaults);
		}
		if (values != null) {
			row.putAll(values);
		}
		SQLiteDatabase db = db();
		beforeInsert(db, route, row);
		long id = db.insertOrThrow(route.table, "_id", row);
		afterWrite(db, route);
		getContext().getContentResolver().notifyChange(changedUri(uri), null);
		return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Route route = writable(route(uri), uri);
		SQLiteDatabase db = db();
		int count = db.update(route.table, values, tableWhere(route, where(route, uri, selection)), selectionArgs);
		afterWrite(db, route);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(changedUri(uri), null);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Route route = writable(route(uri), uri);
		SQLiteDatabase db = db();
		int count = db.delete(route.table, tableWhere(route, where(route, uri, selection)), selectionArgs);
		afterWrite(db, route);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(changedUri(uri), null);
		}
		return count;
	}
}
