/*
 * Stand-in for the system call log provider (CallLog.Calls, authority call_log), absent under
 * Robolectric. Serves content://call_log/calls with the columns the backup code uses
 * (CallLogBackupHandler, the call log screens). Every write notifies content://call_log/calls, as the
 * system provider does.
 */
package com.mellenia.android.stub.provider;

import android.net.Uri;
import android.provider.CallLog;

public class CallLogStore extends SqliteStubProvider {

	public static final String AUTHORITY = "call_log";

	@Override
	protected String databaseName() {
		return "stub_call_log.db";
	}

	@Override
	protected String[] schema() {
		return new String[] {
			"CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
					+ " duration INTEGER NOT NULL DEFAULT 0, type INTEGER, new INTEGER NOT NULL DEFAULT 1, name TEXT,"
					+ " numbertype INTEGER, numberlabel TEXT, is_read INTEGER NOT NULL DEFAULT 0, geocoded_location TEXT)",
		};
	}

	@Override
	protected void declareRoutes() {
		serve(AUTHORITY, "calls", "calls");
	}

	@Override
	protected Uri changedUri(Uri uri) {
		return CallLog.Calls.CONTENT_URI;
	}
}
