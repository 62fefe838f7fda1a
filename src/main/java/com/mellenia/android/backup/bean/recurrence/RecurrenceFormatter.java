/*
 * Turns an RRULE string into readable text. setRule resets the fields and parses the rule into
 * them. setStartTime supplies a fallback weekday and day of month. format builds the text from
 * string resources looked up by name, then getEndString adds the UNTIL and COUNT endings. setRule
 * must be called before format; one instance can be reused for several rules.
 */
package com.mellenia.android.backup.bean.recurrence;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.TimeFormatException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日历事件重复规则(RFC 2445 RRULE)的可读文本, 例如 "Weekly on Monday", "Every 2 days; for 5 times"。
 * (参照 AOSP Calendar 的 EventRecurrenceFormatter)
 */
public class RecurrenceFormatter {
	private static final String[] WEEK_DAYS = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

	private Context mContext;
	private String mFreq;
	private int mInterval = 1;
	private int mCount = 0;
	private String mUntil;
	/** BYDAY 的星期 (Calendar.SUNDAY..SATURDAY) */
	private List<Integer> mByDay = new ArrayList<Integer>();
	/** BYDAY 的序号 (如 2SU 中的 2, -1FR 中的 -1, 没有为 0) */
	private List<Integer> mByDayNum = new ArrayList<Integer>();
	private Time mStartTime;

	public RecurrenceFormatter(Context context) {
		mContext = context;
	}

	/**
	 * 设置重复规则, 如 "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;COUNT=10"。
	 * 
	 * @param rule
	 */
	public void setRule(String rule) {
		// The reset keeps a rule that lacks a part from inheriting that part's value from the
		// previous rule.
		mFreq = null;
		mInterval = 1;
		mCount = 0;
		mUntil = null;
		mByDay.clear();
		mByDayNum.clear();
		if (TextUtils.isEmpty(rule)) {
			return;
		}
		// "RRULE:" is six characters long.
		if (rule.toUpperCase().startsWith("RRULE:")) {
			rule = rule.substring(6);
		}
		for (String part : rule.split(";")) {
			int index = part.indexOf('=');
			// Parts with no "=" or with an empty key are skipped, for example the empty part left
			// by a trailing ";".
			if (index <= 0) {
				continue;
			}
			String key = part.substring(0, index).trim().toUpperCase();
			String value = part.substring(index + 1).trim();
			try {
				if ("FREQ".equals(key)) {
					mFreq = value.toUpperCase();
				} else if ("INTERVAL".equals(key)) {
					mInterval = Integer.parseInt(value);
				} else if ("COUNT".equals(key)) {
					mCount = Integer.parseInt(value);
				} else if ("UNTIL".equals(key)) {
					mUntil = value;
				} else if ("BYDAY".equals(key)) {
					for (String day : value.toUpperCase().split(",")) {
						day = day.trim();
						if (day.length() < 2) {
							continue;
						}
						// The last two characters are the weekday and the rest is the ordinal. For
						// "-1FR", FR has index 5 and the ordinal is -1; 5 + Calendar.SUNDAY gives
						// 6, which is Calendar.FRIDAY. "+2SU" gives Sunday with ordinal 2.
						int weekDay = indexOfDay(day.substring(day.length() - 2));
						if (weekDay < 0) {
							continue;
						}
						String num = day.substring(0, day.length() - 2);
						if (num.startsWith("+")) {
							num = num.substring(1);
						}
						mByDay.add(weekDay + Calendar.SUNDAY);
						mByDayNum.add(num.length() > 0 ? Integer.parseInt(num) : 0);
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置第一次发生的时间(规则没有BYDAY时用它的星期)。
	 * 
	 * @param startTime
	 */
	public void setStartTime(Time startTime) {
		mStartTime = startTime;
	}

	/**
	 * 生成可读文本, 无法表示时返回null。
	 * 
	 * @return
	 */
	public String format() {
		if (mFreq == null) {
			return null;
		}
		// An interval of 0 or less is treated as 1.
		int interval = mInterval <= 1 ? 1 : mInterval;
		String text = null;
		if ("DAILY".equals(mFreq)) {
			text = (interval == 1) ? getString("recurrence_daily") : getString("recurrence_every_n_days", interval);
		} else if ("WEEKLY".equals(mFreq)) {
			// "Every weekday" is used only when the interval is 1 and the rule lists exactly
			// Monday to Friday with no ordinals.
			if (interval == 1 && isEveryWeekDay()) {
				text = getString("recurrence_every_weekday");
			} else {
				String days;
				if (mByDay.size() > 0) {
					// One day is shown with its long name; several days are shown with medium
					// names joined by ", ".
					int length = (mByDay.size() == 1) ? DateUtils.LENGTH_LONG : DateUtils.LENGTH_MEDIUM;
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < mByDay.size(); i++) {
						if (i > 0) {
							sb.append(", ");
						}
						sb.append(DateUtils.getDayOfWeekString(mByDay.get(i), length));
					}
					days = sb.toString();
				} else if (mStartTime != null) {
					// Time.weekDay counts from 0 for Sunday, so adding Calendar.SUNDAY (1) turns
					// it into a Calendar weekday.
					days = DateUtils.getDayOfWeekString(mStartTime.weekDay + Calendar.SUNDAY, DateUtils.LENGTH_LONG);
				} else {
					// A weekly rule with no BYDAY and no start time cannot be shown, so the result
					// is null.
					return null;
				}
				text = (interval == 1) ? getString("recurrence_weekly", days) : getString("recurrence_every_n_weeks", interval, days);
			}
		} else if ("MONTHLY".equals(mFreq)) {
			text = (interval == 1) ? getString("recurrence_monthly") : getString("recurrence_every_n_months", interval);
			if (mByDay.size() == 1) {
				int num = mByDayNum.get(0);
				if (num == 0 && mStartTime != null) {
					// Derives the week of the month from the start day: day 15 gives 14 / 7 + 1 =
					// 3, the third week; day 29 gives 5.
					num = (mStartTime.monthDay - 1) / 7 + 1;
				}
				// Any ordinal below 0 or above 4 reads as "last", so -1 and the 5 derived from day
				// 29 both give "last". An ordinal of 0, which only remains without a start time,
				// keeps the plain monthly text.
				String nth = (num < 0 || num > 4) ? getString("recurrence_nth_last") : (num > 0 ? getString("recurrence_nth_" + num) : null);
				if (nth != null) {
					text = getString("recurrence_monthly_on_day", text, nth,
							DateUtils.getDayOfWeekString(mByDay.get(0), DateUtils.LENGTH_LONG));
				}
			}
		} else if ("YEARLY".equals(mFreq)) {
			text = (interval == 1) ? getString("recurrence_yearly") : getString("recurrence_every_n_years", interval);
		} else {
			return null;
		}
		// getEndString returns "" when the rule has no end, which leaves the text unchanged.
		return text + getEndString();
	}

	/** 结束条件文本 (UNTIL / COUNT) */
	private String getEndString() {
		StringBuilder sb = new StringBuilder();
		if (mUntil != null) {
			try {
				Time t = new Time();
				// An UNTIL value that does not parse is skipped, and the COUNT ending is still
				// added.
				t.parse(mUntil);
				String date = DateUtils.formatDateTime(mContext, t.toMillis(false), DateUtils.FORMAT_NUMERIC_DATE);
				sb.append(getString("recurrence_end_by_date", date));
			} catch (TimeFormatException e) {
				e.printStackTrace();
			}
		}
		if (mCount > 0) {
			sb.append((mCount == 1) ? getString("recurrence_end_by_count_one") : getString("recurrence_end_by_count", mCount));
		}
		return sb.toString();
	}

	/** 是否为每个工作日(周一至周五) */
	private boolean isEveryWeekDay() {
		if (mByDay.size() != 5) {
			return false;
		}
		for (int i = 0; i < mByDay.size(); i++) {
			int day = mByDay.get(i);
			if (day == Calendar.SUNDAY || day == Calendar.SATURDAY || mByDayNum.get(i) != 0) {
				return false;
			}
		}
		return true;
	}

	private static int indexOfDay(String day) {
		for (int i = 0; i < WEEK_DAYS.length; i++) {
			if (WEEK_DAYS[i].equals(day)) {
				return i;
			}
		}
		return -1;
	}

	private String getString(String name, Object... args) {
		// Resources are looked up by name at runtime. An unknown name gives id 0, and getString
		// then throws Resources.NotFoundException.
		int id = mContext.getResources().getIdentifier(name, "string", mContext.getPackageName());
		return mContext.getString(id, args);
	}
}
