/*
 * Stand-in for the clock app's alarm provider (content://com.android.deskclock/alarm, the first
 * of AlarmClockUris.Providers that the backup code tries), absent under Robolectric. Serves the
 * alarm columns the backup code uses (AlarmBackupHandler, BackupCountTask).
 */
package com.mellenia.android.stub.provider;

public class AlarmClockStore extends SqliteStubProvider {

	public static final String AUTHORITY = "com.android.deskclock";

	@Override
	protected String databaseName() {
		return "stub_alarm.db";
	}

	@Override
	protected String[] schema() {
		return new String[] {
			"CREATE TABLE alarms (_id INTEGER PRIMARY KEY AUTOINCREMENT, hour INTEGER, minutes INTEGER,"
					+ " daysofweek INTEGER, alarmtime INTEGER, enabled INTEGER, vibrate INTEGER, message TEXT, alert TEXT)",
		};
	}

	@Override
	protected void declareRoutes() {
		serve(AUTHORITY, "alarm", "alarms");
	}
}
