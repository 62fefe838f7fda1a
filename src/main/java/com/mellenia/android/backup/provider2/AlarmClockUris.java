/*
 * Collects fixed content URIs for the alarm tables of the platform desk clock, the older alarm
 * clock app and several vendor clock apps; all but the last end in an alarm path.
 */
package com.mellenia.android.backup.provider2;

import android.net.Uri;

public class AlarmClockUris {
	public interface Providers {
		public final static Uri DESKCLOCK_ALARM_URI = Uri.parse("content://com.android.deskclock/alarm");
		public final static Uri ALARMCLOCK_ALARM_URI = Uri.parse("content://com.android.alarmclock/alarm");
		public final static Uri GOOGLE_DESKCLOCK_ALARM_URI = Uri.parse("content://com.google.android.deskclock/alarm");
		public final static Uri HTC_ALARMCLOCK_ALARM_URI = Uri.parse("content://com.htc.android.alarmclock/alarm");
		public final static Uri MOTOROLA_BLUR_ALARMCLOCK_URI = Uri.parse("content://com.motorola.blur.alarmclock");
	}
}
