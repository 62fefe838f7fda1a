/*
 * Restores a JSON backup file into the device's contacts, call log, SMS, calendars, browser data
 * and alarms, and hands apps that are not installed to a listener. The constructor records the
 * device accounts; configure must be called before run to set the progress listener, file path and
 * selected sections. run counts each selected section present in the JSON into totalCount, then
 * restores the sections in a fixed order, each checking the shared state field and stopping once
 * it is 0. Contacts, call logs and messages are merged with sorted device records through the
 * shared cursor, while calendars, browser data, alarms and apps go through one item at a time.
 */
package com.mellenia.android.backup.ui.task;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.android.common.FileUtils;
import com.android.common.MRes;
import com.android.common.MobileUtils;
import com.mellenia.android.backup.sync.AppsResultListener;
import com.mellenia.android.backup.sync.ProgressReporter;
import com.mellenia.android.backup.contact.ContactBackupProvider;
import com.mellenia.android.backup.contact.ContactGroupBackup;
import com.mellenia.android.backup.provider.AlarmBackupHandler;
import com.mellenia.android.backup.provider.BaseProvider;
import com.mellenia.android.backup.provider.BookmarkBackupHandler;
import com.mellenia.android.backup.provider.BrowserSearchProvider;
import com.mellenia.android.backup.provider.CalendarEventBackupHandler;
import com.mellenia.android.backup.provider.CalendarProvider;
import com.mellenia.android.backup.provider.CallLogBackupHandler;
import com.mellenia.android.backup.provider.SmsProvider;
import com.mellenia.android.backup.ui.utils.AppUtils;
import com.mellenia.android.backup.ui.utils.SortUtils;
import com.mellenia.android.backup.bean.AlarmBean;
import com.mellenia.android.backup.bean.AppsBean;
import com.mellenia.android.backup.bean.BrowserBookmarkBean;
import com.mellenia.android.backup.bean.BrowserSearchBean;
import com.mellenia.android.backup.bean.CalendarBean;
import com.mellenia.android.backup.bean.CalendarEventBean;
import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.IBContactBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.MessageBean;
import com.mellenia.android.backup.bean.contact.ContactAccountBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.bean.contact.ContactGroupBean;
import com.mellenia.android.backup.bean.contact.ContactGroupsBean;
import com.mellenia.android.ui.storage.StorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***************************************************************************
 * 
 * 恢复数据的辅助类
 * 
 ***************************************************************************/
public class RestoreTask extends JsonBackupTask implements Runnable {
	/**
	 * Device accounts keyed as "type/name", filled once in the constructor; restoreContacts uses
	 * it to keep only backed-up accounts that also exist on this device.
	 */
	private Map<String, Account> accountMap = null;
	/**
	 * Receives each app that should be installed; when it is null, restoreApps posts progress but
	 * hands nothing off.
	 */
	private AppsResultListener listener = null;

	public RestoreTask(Context ctx) {
		super(ctx);
		accountMap = new HashMap<String, Account>();
		AccountManager manager = AccountManager.get(ctx);
		Account accounts[] = manager.getAccounts();
		if (accounts != null) {
			for (Account account : accounts) {
				// Accounts without a name or type are skipped, so every key has both parts; a
				// later account with the same type and name replaces the earlier entry.
				if (TextUtils.isEmpty(account.name)
						|| TextUtils.isEmpty(account.type))
					continue;
				accountMap.put(account.type + "/" + account.name, account);
			}
		}
	}

	/** 设置要恢复的备份文件以及需要恢复的数据类型 */
	public void configure(ProgressReporter.ProgressListener listener,
			String path, int pageCount, boolean backupContacts,
			boolean backupCallLogs, boolean backupMessages,
			boolean backupCalendars, boolean backupBrowser,
			boolean backupAlarms, boolean backupApps) {
		// The base class gets the progress listener first; the fields below are what run reads to
		// pick the file and sections.
		super.begin(listener);
		this.backupPath = path;
		this.backupContacts = backupContacts;
		this.backupCallLogs = backupCallLogs;
		this.backupMessages = backupMessages;
		this.backupCalendars = backupCalendars;
		this.backupBrowser = backupBrowser;
		this.backupAlarms = backupAlarms;
		this.backupApps = backupApps;
	}

	public void setListener(AppsResultListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		// With no context or an empty path, the task finishes at once without reading anything or
		// setting state.
		if (context != null && !TextUtils.isEmpty(backupPath)) {
			String content = FileUtils.readFile(backupPath);
			// An empty or unreadable file finishes straight away, and state is left as it was.
			if (TextUtils.isEmpty(content)) {
				reporter.notifyFinished();
			} else {
				// Only a path ending in ".json" is parsed; any other file skips every section but
				// still reaches state 3 and notifyFinished below.
				if (backupPath.endsWith(".json")) {
					try {
						String message = MRes.getRString(context,
								"backup_restore_start");
						// This first report is made before the hasSection calls below, so it
						// carries the counts as they stand before any section is counted.
						reporter.setPageAndFrameRate(completedCount, totalCount);
						reporter.postProgress(message, message, 0);
						JSONObject jsonObject = new JSONObject(content);
						// Each hasSection call adds one to totalCount for a selected section that
						// is present, so after all seven calls totalCount is the number of
						// sections to restore; this must come before any restore method, since
						// each divides by totalCount.
						boolean hasContact = hasSection(backupContacts,
								jsonObject, "contact");
						boolean hasCallLog = hasSection(backupCallLogs,
								jsonObject, "calllog");
						boolean hasMessage = hasSection(backupMessages,
								jsonObject, "message");
						boolean hasCalendar = hasSection(backupCalendars,
								jsonObject, "calendar");
						boolean hasBrowser = hasSection(backupBrowser,
								jsonObject, "browser");
						boolean hasAlarm = hasSection(backupAlarms, jsonObject,
								"alarm");
						boolean hasApps = hasSection(backupApps, jsonObject,
								"apps");
						// state 为 0 时表示已取消
						if (hasContact && state != 0)
							restoreContacts(jsonObject
									.getJSONObject("contact"));
						// The state check before each section means a cancel during one section
						// skips all later ones.
						if (hasCallLog && state != 0)
							restoreCallLogs(jsonObject
									.getJSONArray("calllog"));
						if (hasMessage && state != 0)
							restoreMessages(jsonObject
									.getJSONObject("message"));
						if (hasCalendar && state != 0)
							restoreCalendars(jsonObject
									.getJSONArray("calendar"));
						if (hasBrowser && state != 0)
							restoreBrowser(jsonObject
									.getJSONObject("browser"));
						if (hasAlarm && state != 0)
							restoreAlarms(jsonObject
									.getJSONArray("alarm"));
						if (hasApps && state != 0)
							restoreApps(jsonObject
									.getJSONArray("apps"));
					} catch (JSONException e) {
						// A parse error abandons the remaining sections, but control still falls
						// through to state 3 and notifyFinished.
						e.printStackTrace();
					}
				}
				// Reached after success, after a parse error and for non-JSON files alike.
				state = 3;
				reporter.notifyFinished();
			}
		} else
			reporter.notifyFinished();
	}

	/**
	 * Returns true only when the section is selected and its key exists; e.g. calls unchecked but
	 * "calllog" present gives false and leaves totalCount unchanged.
	 */
	private boolean hasSection(boolean isChecked, JSONObject jsonObject,
			String name) {
		boolean hasName = false;
		if (!isChecked || jsonObject == null || TextUtils.isEmpty(name))
			hasName = false;
		else if (jsonObject.has(name)) {
			hasName = true;
			totalCount++;
		}
		return hasName;
	}

	@SuppressLint("UseSparseArrays")
	private void restoreContacts(JSONObject object) {
		if (object != null) {
			startContactRestore();
			// Each section owns a slice of a 0-1000 progress range; with totalCount 4 and
			// completedCount 2, ds is 250 and start is 250. start is computed in int arithmetic
			// before widening, so totalCount 3 and completedCount 2 give 333, not 333.33.
			float ds = 1000f / totalCount;
			float start = (completedCount - 1) * 1000 / totalCount;

			JSONArray jsonGroupArray = null;
			int groupCount = 0;
			JSONArray jsonContactArray = null;
			int contactCount = 0;
			try {
				// A missing "group" or "contact" key leaves that array null and its count 0; if
				// getJSONArray throws, the parts not yet read stay null as well.
				if (object.has("group")) {
					jsonGroupArray = object
							.getJSONArray("group");
					groupCount = jsonGroupArray.length();
				}
				if (object.has("contact")) {
					jsonContactArray = object
							.getJSONArray("contact");
					contactCount = jsonContactArray.length();
				}
			} catch (JSONException e2) {
				e2.printStackTrace();
			}

			// 备份中的群组标题 -> 备份中的群组ID
			Map<String, Long> needAdds = new HashMap<String, Long>();
			// 备份中的群组ID -> 本机的群组ID
			Map<Long, Long> remoteIds = new HashMap<Long, Long>();
			String groupName = MRes.getRString(context,
					"backup_contact_group");
			ContactGroupBackup gc = new ContactGroupBackup();
			if (jsonGroupArray != null) {
				JSONArray jsonIArray = new JSONArray();
				// Groups are saved before contacts so their device ids exist when contacts are
				// remapped. Progress uses the group and contact counts together: with 2 groups, 8
				// contacts, ds 250 and start 0, group 1 posts 1/10*250 = 25.
				for (int i = 0; i < groupCount && state != 0; i++) {
					try {
						ContactGroupsBean g = new ContactGroupsBean();
						g.toBean(jsonGroupArray.getJSONObject(i));
						// Two backup groups with the same title keep only the later one's backup
						// id.
						needAdds.put(g.getTitle(), g.getId());
						reporter.postProgress(groupName, g.getBTitle(),
								(int) (i / (groupCount + contactCount + 0f)
										* ds + start));
						gc.save(context, g);
						addBean(jsonIArray, g);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// 所有群组都添加完以后，重新引用合并
			remoteIds.clear();
			// All device groups are read back after saving, and each one whose title is a key in
			// needAdds links that backup group id to the device group id; other device groups are
			// ignored.
			cursor = gc.queryWhere(context, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// The do-while relies on the count check and moveToFirst above; it also stops
				// early on cancel.
				do {
					IBackupBean bean = gc.toBean(context, cursor);
					if (bean != null && needAdds != null
							&& !TextUtils.isEmpty(bean.getBTitle())
							&& needAdds.containsKey(bean.getBTitle()))
						remoteIds.put(needAdds.get(bean.getBTitle()),
								bean.getId());
					cursor.moveToNext();
				} while (state != 0 && !cursor.isAfterLast());
			}
			// The shared cursor is released here because the contact merge below reuses the same
			// field.
			closeCursor();
			String contactName = MRes.getRString(context, "backup_contact");
			if (jsonContactArray != null && state != 0) {
				List<IBackupBean> beans = new ArrayList<IBackupBean>();
				// A contact that fails to parse is skipped and the rest still load.
				for (int i = 0; i < contactCount && state != 0; i++) {
					try {
						ContactBean bean = new ContactBean();
						bean.toBean(jsonContactArray.getJSONObject(i));
						remapGroupIds(remoteIds, bean);
						beans.add(bean);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// 按标题排序，以便与按名称排序的本机联系人逐一比对
				Collections.sort(beans, new SortUtils.ContactTitleComparator(null));
				// Device contacts come back ordered by display_name and backup contacts are sorted
				// by title, so the merge below can walk both lists once in step.
				ContactBackupProvider contactBackupProvider = new ContactBackupProvider(
						"display_name ASC");
				cursor = contactBackupProvider.queryWhere(context, null);
				// With no device contacts the cursor is closed here, leaving the merge with no
				// device row to compare against.
				if (cursor != null && cursor.getCount() > 0)
					cursor.moveToFirst();
				else
					closeCursor();
				int i = 0;
				// Merge loop: i advances through backup contacts and moveToNext advances the
				// device cursor. With device [Ann, Cal] and backup [Bob, Cal]: Ann < Bob skips
				// Ann, Cal > Bob adds Bob, then Cal == Cal advances both and replaces only if the
				// two differ.
				while (i < beans.size() && state != 0) {
					ContactBean bean = (ContactBean) beans.get(i);
					// The device contact is rebuilt from the cursor's current row on every pass,
					// including passes where only i moved.
					ContactBean sourceContact = (ContactBean) contactBackupProvider
							.toBean(context, cursor);
					if (sourceContact != null)
						sourceContact.sortComparator();
					// 设置联系人中的ContactAccountBean
					if (bean != null) {
						// 只保留本机已存在的帐号
						List<IBackupBean> newAccountList = new ArrayList<IBackupBean>();
						List<IBackupBean> accountList = bean.getAccountList();
						if (accountList != null && accountList.size() > 0) {
							for (IBackupBean temp : accountList) {
								ContactAccountBean accountBean = (ContactAccountBean) temp;
								// A backed-up account is kept only when an account with the same
								// type and name is on the device; the equals checks compare the
								// stored Account with the bean's own name and type.
								if (!TextUtils.isEmpty(accountBean.getType())
										&& accountMap.containsKey(accountBean
												.getType() + "/" + accountBean.getName())) {
									Account account = accountMap
											.get(accountBean.getType() + "/" + accountBean.getName());
									if (account.name != null
											&& account.type != null
											&& account.name
													.equals(accountBean
															.getName())
											&& account.type
													.equals(accountBean
															.getType()))
										newAccountList.add(accountBean);
								}
							}
						}
						// The filtered list replaces the bean's accounts even when it is empty.
						bean.setAccountList(newAccountList);
						// 如果没有匹配的帐号，则沿用本机已有联系人的帐号
						if (sourceContact != null
								&& newAccountList.size() <= 0) {
							List<IBackupBean> accountBeanList = sourceContact
									.getAccountList();
							if (accountBeanList != null
									&& accountBeanList.size() > 0)
								bean.setAccountList(accountBeanList);
						}
						// sortComparator runs on both the backup bean and the device bean before
						// they are compared below.
						bean.sortComparator();
					}
					if (bean != null)
						reporter.postProgress(contactName, bean.getBTitle(),
								(int) ((i + groupCount)
										/ (groupCount + contactCount + 0f) * ds
										+ start));
					// Null titles become "" so the compareTo calls below cannot throw.
					String beanTitle = bean != null ? bean.getBTitle() : "";
					String contactTitle = sourceContact != null ? sourceContact
							.getBTitle() : "";

					if (beanTitle == null)
						beanTitle = "";
					if (contactTitle == null)
						contactTitle = "";

					// A null backup entry ends the merge, leaving any later entries unrestored.
					if (bean == null)
						break;
					if (sourceContact == null) {
						// 直接添加联系人
						contactBackupProvider.replace(context, null, bean);
						i++;
					} else if (contactTitle.compareTo(beanTitle) < 0) {
						// 本机联系人排在前面，跳到下一条本机记录
						moveToNext();
					} else if (contactTitle.compareTo(beanTitle) > 0) {
						// 标题不相同，直接新加到数据库
						contactBackupProvider.replace(context, null, bean);
						i++;
					} else if (contactTitle.equals(beanTitle)) {
						i++;
						moveToNext();
						// The device record is overwritten only when the contents differ;
						// identical contacts are left alone.
						if (!bean.equals(false, sourceContact))
							contactBackupProvider.replace(context,
									sourceContact, bean);
					}
				}
			}
			closeCursor();
			finishContactRestore();
		}
	}

	/**
	 * Same merge as contacts but keyed on date: device logs are queried "date ASC" and backup logs
	 * sorted by date, and an equal date is treated as the same call.
	 */
	private void restoreCallLogs(JSONArray jsonArray) {
		if (jsonArray != null) {
			startCallLogRestore();
			float ds = 1000f / totalCount;
			float start = (completedCount - 1) * 1000 / totalCount;

			String logName = MRes.getRString(context, "backup_calllog");
			CallLogBackupHandler callLogBackupHandler = new CallLogBackupHandler(
					"date ASC");
			int logCount = jsonArray.length();
			List<IBackupBean> beans = new ArrayList<IBackupBean>();
			for (int i = 0; i < logCount && state != 0; i++) {
				try {
					CalllogBean bean = new CalllogBean();
					bean.toBean(jsonArray.getJSONObject(i));
					beans.add(bean);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// 按照时间排序
			Collections.sort(beans, new SortUtils.CalllogDateComparator());
			cursor = callLogBackupHandler.queryWhere(context, null);
			if (cursor != null && cursor.getCount() > 0)
				cursor.moveToFirst();
			else
				closeCursor();
			int i = 0;
			while (i < beans.size() && state != 0) {
				CalllogBean bean = (CalllogBean) beans.get(i);
				CalllogBean sourceLog = (CalllogBean) callLogBackupHandler
						.toBean(context, cursor);
				if (bean != null)
					reporter.postProgress(logName, bean.getBTitle(),
							(int) (i / (logCount + 0f) * ds + start));

				// A null entry gives date 0, but a null backup bean breaks out just below before
				// the date is used.
				long date = bean != null ? bean.getDate() : 0;
				long date2 = sourceLog != null ? sourceLog.getDate() : 0;
				if (bean == null)
					break;
				if (sourceLog == null) {
					// 直接添加日志
					callLogBackupHandler.replace(context, null, bean);
					i++;
				} else if (date < date2) {
					// 备份中的记录更早，直接添加
					callLogBackupHandler.replace(context, null, bean);
					i++;
				} else if (date > date2) {
					// The device entry is earlier, so the cursor moves on while the same backup
					// entry is compared again on the next pass.
					moveToNext();
				} else if (date == date2) {
					i++;
					moveToNext();
					if (!bean.equals(false, sourceLog)) {
						callLogBackupHandler.replace(context, sourceLog, bean);
					}
				}
			}
			closeCursor();
			finishCallLogRestore();
		}
	}

	/**
	 * Only the "sms" array inside the message object is restored, using the same date-keyed merge
	 * as call logs. ds2 * 0 adds nothing, so SMS fill the whole message slice.
	 */
	private void restoreMessages(JSONObject object) {
		if (object != null) {
			startMessageRestore();
			float ds = 1000f / totalCount;
			float start = (completedCount - 1) * 1000 / totalCount;
			float ds2 = ds;
			String messageName = MRes.getRString(context, "backup_message");
			try {
				if (object.has("sms")
						&& state != 0) {
					JSONArray jsonArray = object
							.getJSONArray("sms");
					SmsProvider smsProvider = new SmsProvider();
					int messageCount = jsonArray.length();
					List<IBackupBean> beans = new ArrayList<IBackupBean>();
					for (int i = 0; i < messageCount
							&& state != 0; i++) {
						try {
							MessageBean bean = new MessageBean();
							bean.toBean(jsonArray.getJSONObject(i));
							beans.add(bean);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// 这里按照时间排序以后在后续处理
					Collections.sort(beans, new SortUtils.MessageDateComparator());
					cursor = smsProvider.queryWhere(context, null);
					if (cursor != null && cursor.getCount() > 0)
						cursor.moveToFirst();
					else
						closeCursor();
					int i = 0;
					while (i < beans.size()
							&& state != 0) {
						MessageBean bean = (MessageBean) beans.get(i);
						MessageBean sourceMessage = (MessageBean) smsProvider
								.toBean(context, cursor);
						if (bean != null)
							reporter.postProgress(
									messageName,
									bean.getBTitle(),
									(int) (i / (messageCount + 0f) * ds2
											+ start + ds2 * 0));

						long date = bean != null ? bean.getDate() : 0;
						long date2 = sourceMessage != null ? sourceMessage
								.getDate() : 0;
						if (bean == null)
							break;
						if (sourceMessage == null) {
							// 直接添加短信
							smsProvider.replace(context, null, bean);
							i++;
						} else if (date < date2) {
							smsProvider.replace(context, null, bean);
							i++;
						} else if (date > date2) {
							moveToNext();
						} else if (date == date2) {
							i++;
							moveToNext();
							if (!bean.equals(false, sourceMessage)) {
								smsProvider.replace(context, sourceMessage,
										bean);
							}
						}
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			closeCursor();
			finishMessageRestore();
		}
	}

	/**
	 * Calendars are saved without comparing them to existing ones, and each calendar's events are
	 * then saved with their calendar id set from the calendar bean after its save.
	 */
	private void restoreCalendars(JSONArray array) {
		if (array != null) {
			startCalendarRestore();
			float ds = 1000f / totalCount;
			float start = (completedCount - 1) * 1000 / totalCount;

			String calendarName = MRes.getRString(context,
					"backup_calendar");
			BaseProvider calendarProvider = new CalendarProvider();
			int count = array.length();
			for (int i = 0; i < count && state != 0; i++) {
				try {
					JSONObject jsonObject = array.getJSONObject(i);
					IBackupBean bean = new CalendarBean();
					bean.toBean(jsonObject);
					// 这里需要保存数据
					calendarProvider.save(context, bean);
					if (jsonObject.has("event")) {
						// 保存事件到当前日历中
						BaseProvider calendarEventBProvider = new CalendarEventBackupHandler();
						JSONArray jArray = jsonObject
								.getJSONArray("event");
						int ecount = jArray.length();
						for (int j = 0; j < ecount && state != 0; j++) {
							CalendarEventBean eBean = new CalendarEventBean();
							eBean.toBean(jArray.getJSONObject(j));
							eBean.setCalendarId(bean.getId());
							// Each calendar takes ds/count of the slice and its events spread
							// across that share: with ds 250, two calendars and calendar 1, event
							// 1 of 4 posts 1/4*125 + start + 125 = start + 156.
							reporter.postProgress(calendarName,
									eBean.getTitle(),
									(int) (j / (ecount + 0f) * (ds / (count))
											+ start + (ds / (count)) * i));
							calendarEventBProvider.save(context, eBean);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			finishCalendarRestore();
		}
	}

	/**
	 * Bookmarks are saved first, then search entries, with progress over both counts so searches
	 * pick up where bookmarks end.
	 */
	private void restoreBrowser(JSONObject object) {
		if (object != null) {
			startBrowserRestore();
			// 只分2个小部分
			float ds = 1000f / totalCount;
			float start = (completedCount - 1) * 1000 / totalCount;

			int bookmarkCount = 0;
			int searchCount = 0;
			JSONArray bookmarkArray = null;
			JSONArray searchArray = null;
			try {
				if (object.has("bookmark")) {
					bookmarkArray = object
							.getJSONArray("bookmark");
					bookmarkCount = bookmarkArray.length();
				}
				if (object.has("search")) {
					searchArray = object
							.getJSONArray("search");
					searchCount = searchArray.length();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String browserName = MRes.getRString(context, "backup_browser");
			if (bookmarkArray != null) {
				BaseProvider bookmarkBProvider = new BookmarkBackupHandler();
				for (int i = 0; i < bookmarkCount && state != 0; i++) {
					try {
						BrowserBookmarkBean bbBookmarkBean = new BrowserBookmarkBean();
						bbBookmarkBean.toBean(bookmarkArray.getJSONObject(i));
						// With 3 bookmarks, 1 search entry, ds 250 and start 0, bookmark 2 posts
						// 2/4*250 = 125.
						reporter.postProgress(
								browserName,
								bbBookmarkBean.getBTitle(),
								(int) (i / (bookmarkCount + searchCount + 0f)
										* ds + start));
						bookmarkBProvider.save(context, bbBookmarkBean);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			String searchName = MRes.getRString(context, "backup_browser");
			if (searchArray != null) {
				BaseProvider searchBProvider = new BrowserSearchProvider();
				for (int i = 0; i < searchCount && state != 0; i++) {
					try {
						BrowserSearchBean searchBean = new BrowserSearchBean();
						searchBean.toBean(searchArray.getJSONObject(i));
						reporter.postProgress(
								searchName,
								searchBean.getBTitle(),
								(int) ((i + bookmarkCount)
										/ (bookmarkCount + searchCount + 0f)
										* ds + start));
						searchBProvider.save(context, searchBean);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			finishBrowserRestore();
		}
	}

	private void restoreAlarms(JSONArray jsonArray) {
		if (jsonArray != null) {
			startAlarmRestore();
			float ds = 1000f / totalCount;
			float start = (completedCount - 1) * 1000 / totalCount;

			String alarmName = MRes.getRString(context, "backup_alarm");
			BaseProvider alarmBProvider = new AlarmBackupHandler();
			int alarmCount = jsonArray.length();
			// Alarms are saved one by one without comparing them to existing ones, and each
			// alarm's message is used as the progress label.
			for (int i = 0; i < alarmCount && state != 0; i++) {
				try {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					AlarmBean bean = new AlarmBean();
					bean.toBean(jsonObject);
					reporter.postProgress(alarmName, bean.getMessage(),
							(int) (i / (alarmCount + 0f) * ds + start));
					alarmBProvider.save(context, bean);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			finishAlarmRestore();
		}
	}

	private void restoreApps(JSONArray jsonArray) {
		if (jsonArray != null) {
			startAppRestore();
			float ds = 1000f / totalCount;
			float start = (completedCount - 1) * 1000 / totalCount;

			// APK files are looked for in an "apps" folder beside the backup file.
			String appsName = StorageManager.joinPath(new File(backupPath)
					.getParent(), "apps");
			String appName = MRes.getRString(context, "backup_app");
			int appCount = jsonArray.length();
			for (int i = 0; i < appCount && state != 0; i++) {
				try {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					AppsBean bean = new AppsBean();
					bean.toBean(jsonObject);
					reporter.postProgress(appName, bean.getBTitle(),
							(int) (i / (appCount + 0f) * ds + start));
					// 如果应用已存在不进行恢复操作
					if (!TextUtils.isEmpty(bean.getName())
							&& !MobileUtils.checkApkExist(context,
									bean.getPackages())) {
						String fileName = AppUtils.buildApkPathForBean(appsName,
								bean);
						if (listener != null) {
							// Each offered app goes to the listener, then twait is called before
							// moving to the next app.
							listener.onAppsLoaded(fileName, bean);
							twait();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			finishAppRestore();
		}
	}

	/** 将联系人所属群组的ID替换为本机对应的群组ID */
	private void remapGroupIds(Map<Long, Long> remoteIds, IBContactBean bean) {
		if (remoteIds == null || bean != null) {
			List<IBackupBean> groupList = bean.getGroupList();
			int groupCount = groupList != null ? groupList.size() : 0;
			// Each group row id found in remoteIds is replaced with the device id; e.g. backup
			// group 7 mapped to device group 42 becomes 42, and ids without a mapping keep their
			// backup value.
			for (int i = 0; i < groupCount; i++) {
				Long localId = remoteIds
						.get(((ContactGroupBean) groupList.get(i)).getRowId());
				if (localId != null)
					((ContactGroupBean) groupList.get(i)).setRowId(localId);
			}
		}
	}
}
