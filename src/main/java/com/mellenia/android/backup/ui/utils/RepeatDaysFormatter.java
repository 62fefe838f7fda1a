/*
 * Turns a seven-bit weekday mask into localized text: bit 0 is Monday through bit 6 Sunday, all
 * bits set reads as every day, and no bits as never or empty.
 */
package com.mellenia.android.backup.ui.utils;

import android.content.Context;

import com.android.common.MRes;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class RepeatDaysFormatter {
	private int days;

	/**
	 * Maps a mask bit position to the Calendar day constant that indexes the DateFormatSymbols
	 * weekday arrays.
	 */
	private static int[] DAY_INDEX_MAP = { Calendar.MONDAY,
			Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
			Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY };

	public void setDays(int days) {
		this.days = days;
	}

	public String getDaysText(final Context context, boolean change) {
		int count = 0;

		StringBuilder builder = new StringBuilder();

		if (days == 0) {
			String str = "";
			if (change) {
				final int id = MRes.getId(context, "string", "never");
				str = context.getText(id).toString();
			}
			return str;
		}

		if (days == 127) {
			return context.getText(MRes.getId(context, "string", "every_day")).toString();
		}

		for (int bits = days; bits > 0; bits >>= 1) {
			if ((bits & 1) == 1) {
				count++;
			}
		}

		// Get the date format in the region selected by the user.
		DateFormatSymbols symbols = new DateFormatSymbols();
		String[] days;
		// One day uses its full name and several use short names, e.g. mask 5 (bits 0 and 2) gives
		// short Monday and Wednesday joined by day_concat.
		if (count > 1) {
			days = symbols.getShortWeekdays();
		} else {
			days = symbols.getWeekdays();
		}

		for (int i = 0; i < 7; i++) {
			if ((this.days & (1 << i)) != 0) {
				builder.append(days[DAY_INDEX_MAP[i]]);

				count--;
				// No separator after the last day.
				if (count > 0) {
					builder.append(context.getText(MRes.getId(context, "string", "day_concat")));
				}
			}
		}

		return builder.toString();
	}

}
