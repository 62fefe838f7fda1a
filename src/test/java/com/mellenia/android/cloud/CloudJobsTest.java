/*
 * Drives the Backup app's cloud tab, with a logged-in user, through full upload and restore runs
 * against an in-process server and the phone's local stores. Each test seeds the phone stores
 * through the app's own backup providers, logs in and finds the tab with openCloudTabLoggedIn,
 * then ticks types and presses a button with press. It then steps the host until the progress
 * dialog closes with runUntilDone. Results are read back from the server's store tables or the
 * phone providers. Some tests swap a server route's handler first to make requests fail or end the
 * session partway through.
 */
package com.mellenia.android.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.UserCenterAPI;
import com.mellenia.android.api.bean.user.UserInfoBean;
import com.mellenia.android.api.parse.UserCenterParseAPI;
import com.mellenia.android.backup.bean.AlarmBean;
import com.mellenia.android.backup.bean.BrowserBookmarkBean;
import com.mellenia.android.backup.bean.BrowserSearchBean;
import com.mellenia.android.backup.bean.CalendarBean;
import com.mellenia.android.backup.bean.CalendarEventBean;
import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.MessageBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.bean.contact.ContactEmailBean;
import com.mellenia.android.backup.bean.contact.ContactGroupsBean;
import com.mellenia.android.backup.bean.contact.ContactPhoneBean;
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
import com.mellenia.android.backup.ui.activity.BackupMainFragActivity;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cache.PreferenceCache;
import com.mellenia.android.start.AppHost;
import com.mellenia.android.ui.dialog.ProgressDialog;
import com.mellenia.android.stub.server.ApiException;
import com.mellenia.android.stub.server.ApiHandler;
import com.mellenia.android.stub.server.CloudAlarmApi;
import com.mellenia.android.stub.server.CloudAppsApi;
import com.mellenia.android.stub.server.CloudBrowserApi;
import com.mellenia.android.stub.server.CloudCalendarApi;
import com.mellenia.android.stub.server.CloudCalllogApi;
import com.mellenia.android.stub.server.CloudContactApi;
import com.mellenia.android.stub.server.CloudMessageApi;
import com.mellenia.android.stub.server.Request;
import com.mellenia.android.stub.server.ServerStub;
import com.mellenia.android.stub.server.Store;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;

/** The cloud tab's up and down buttons, for a logged-in user, against the server stand-in and the phone stores. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudJobsTest {

	/**
	 * A 4×4 blank PNG, used as both the contact photo and the bookmark favicon, so the uploaded
	 * file bytes and the restored image width can be checked against it.
	 */
	private static final byte[] PNG = Store.blankPng(4, 4);

	/**
	 * Id names of the seven type rows on the cloud tab. press walks every one of them so that
	 * exactly the requested types end up ticked.
	 */
	private static final String[] TYPES = { "sl_contact", "sl_calllog", "sl_message", "sl_calendar", "sl_browser", "sl_alarm", "sl_app" };

	/**
	 * Started fresh for each test and stopped after it. Gives access to the server store and steps
	 * the main looper through run().
	 */
	private AppHost host;
	private Context context;
	/**
	 * The ancestor view that holds both the up/down buttons and the type rows. It is set by
	 * openCloudTabLoggedIn, so press needs that call first.
	 */
	private View tab;

	@Before
	public void setUp() throws Exception {
		host = new AppHost().start();
		context = RuntimeEnvironment.getApplication();
		// The preference cache is initialised against the test application after the host has
		// started.
		PreferenceCache.init(context);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void uploadEveryTypeThenRestoreOntoEmptyPhone() throws Exception {
		CalllogBean call = new CalllogBean();
		call.setNumber("5550100");
		call.setCachedname("Ann");
		call.setType(2);
		call.setDuration(61);
		call.setDate(1400000000000L);
		// Every store write goes through save, which asserts that the provider reported success,
		// so a rejected seed row fails here and not in a later count.
		save(new CallLogBackupHandler(), call);
		MessageBean sms = new MessageBean();
		sms.setAddress("5550100");
		sms.setBody("hello");
		sms.setType(1);
		sms.setDate(1400000000000L);
		save(new SmsProvider(), sms);
		ContactGroupsBean group = new ContactGroupsBean();
		group.setTitle("Friends");
		group.setVisible(1);
		save(new ContactGroupBackup(), group);
		ContactBean contact = new ContactBean();
		contact.setDisplayName("Ann Lee");
		ContactPhoneBean phone = new ContactPhoneBean();
		phone.setNumber("5550100");
		phone.setType(2);
		ContactEmailBean mail = new ContactEmailBean();
		mail.setData("ann@127.0.0.1");
		mail.setType(1);
		contact.setPhoneList(new ArrayList<IBackupBean>(Arrays.asList(phone)));
		contact.setMailList(new ArrayList<IBackupBean>(Arrays.asList(mail)));
		contact.setPhoto(PNG);
		save(new ContactBackupProvider(), contact);
		CalendarBean calendar = new CalendarBean();
		calendar.setAccountName("me@127.0.0.1");
		calendar.setAccountType("local");
		calendar.setDisplayName("Home");
		save(new CalendarProvider(), calendar);
		CalendarEventBean event = new CalendarEventBean();
		// Links the event to the calendar by the id the calendar bean holds after it has been
		// saved.
		event.setCalendarId(calendar.getId());
		event.setTitle("Dentist");
		event.setDtstart(1400000000000L);
		event.setDtend(1400003600000L);
		event.setEventTimezone("UTC");
		save(new CalendarEventBackupHandler(), event);
		BrowserBookmarkBean bookmark = new BrowserBookmarkBean();
		bookmark.setTitle("Example");
		bookmark.setUrl("http://127.0.0.1/");
		bookmark.setBookmark(1);
		bookmark.setFavicon(PNG);
		bookmark.setDate(1400000000000L);
		save(new BookmarkBackupHandler(), bookmark);
		BrowserSearchBean search = new BrowserSearchBean();
		search.setSearch("weather");
		search.setDate(1400000000000L);
		save(new BrowserSearchProvider(), search);
		AlarmBean alarm = new AlarmBean();
		alarm.setId(42);
		alarm.setHour(7);
		alarm.setMinutes(30);
		// Each type is seeded with exactly one item, so onlyRow and only can assert a count of one
		// on both sides.
		alarm.setDaysofweek(31);
		alarm.setEnabled(1);
		alarm.setMessage("work");
		save(new AlarmBackupHandler(), alarm);

		// The upload shows a confirmation dialog, so press is told to tap OK. The restore below
		// passes false.
		openCloudTabLoggedIn();
		press("iv_cloud_up", true, TYPES);
		runUntilDone();
		assertEquals("call log", "5550100", onlyRow(CloudCalllogApi.TABLE).getString("number"));
		assertEquals("sms", "hello", onlyRow(CloudMessageApi.TABLE).getString("body"));
		assertEquals("group", "Friends", onlyRow(CloudContactApi.GROUP_TABLE).getString("title"));
		JSONObject cloudContact = onlyRow(CloudContactApi.TABLE);
		assertEquals("Ann Lee", cloudContact.getString("display_name"));
		// The contact row keeps only a URL for the photo. file resolves its last path segment in
		// the server store and compares the stored bytes with the seeded PNG.
		assertArrayEquals(PNG, file(cloudContact.getString("photo_url")));
		assertArrayEquals(PNG, file(onlyRow(CloudBrowserApi.TABLE).getString("favicon_url")));
		assertEquals("calendar", "Home", onlyRow(CloudCalendarApi.CALENDAR_TABLE).getString("displayName"));
		assertEquals("event", "Dentist", onlyRow(CloudCalendarApi.TABLE).getString("title"));
		assertEquals("bookmark", "http://127.0.0.1/", onlyRow(CloudBrowserApi.TABLE).getString("url"));
		assertEquals("search", "weather", onlyRow(CloudBrowserApi.SEARCH_TABLE).getString("search"));
		assertEquals("alarm", "work", onlyRow(CloudAlarmApi.TABLE).getString("message"));
		// Apps are not seeded. The single apps row is expected to list this app's own package
		// name.
		assertEquals("apps", context.getPackageName(), onlyRow(CloudAppsApi.TABLE).getString("packages"));

		for (BaseProvider store : new BaseProvider[] { new CallLogBackupHandler(), new SmsProvider(), new ContactBackupProvider(),
				new ContactGroupBackup(), new CalendarEventBackupHandler(), new CalendarProvider(), new BookmarkBackupHandler(),
				new BrowserSearchProvider(), new AlarmBackupHandler() }) {
			// A null selection is used to empty each phone store, so every only() call after the
			// restore counts just what came back from the cloud.
			store.delete(context, (String) null);
		}
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(context.getPackageName());	// the user made the app the SMS app
		press("iv_cloud_down", false, TYPES);
		runUntilDone();

		CalllogBean callBack = (CalllogBean) only(new CallLogBackupHandler());
		// assertFields compares string forms, so a getter returning int or long still matches. For
		// example, [5550100, 2, 61, 1400000000000] prints the same whether 61 is an Integer or a
		// Long.
		assertFields(Arrays.<Object>asList("5550100", 2, 61L, 1400000000000L),
				Arrays.<Object>asList(callBack.getNumber(), callBack.getType(), callBack.getDuration(), callBack.getDate()));
		MessageBean smsBack = (MessageBean) only(new SmsProvider());
		assertFields(Arrays.<Object>asList("5550100", "hello", 1, 1400000000000L),
				Arrays.<Object>asList(smsBack.getAddress(), smsBack.getBody(), smsBack.getType(), smsBack.getDate()));
		assertEquals("Friends", ((ContactGroupsBean) only(new ContactGroupBackup())).getTitle());
		ContactBean contactBack = (ContactBean) only(new ContactBackupProvider());
		assertEquals("Ann Lee", contactBack.getDisplayName());
		assertEquals("5550100", ((ContactPhoneBean) contactBack.getPhoneList().get(0)).getNumber());
		assertEquals("ann@127.0.0.1", ((ContactEmailBean) contactBack.getMailList().get(0)).getData());
		// The restored photo is checked by decoding it and reading its width of 4, not by
		// comparing bytes, so only the image itself must survive the round trip.
		assertEquals(4, BitmapFactory.decodeByteArray(contactBack.getPhoto(), 0, contactBack.getPhoto().length).getWidth());
		assertEquals("Home", ((CalendarBean) only(new CalendarProvider())).getDisplayName());
		CalendarEventBean eventBack = (CalendarEventBean) only(new CalendarEventBackupHandler());
		assertFields(Arrays.<Object>asList("Dentist", 1400000000000L, 1400003600000L),
				Arrays.<Object>asList(eventBack.getTitle(), eventBack.getDtstart(), eventBack.getDtend()));
		BrowserBookmarkBean bookmarkBack = (BrowserBookmarkBean) only(new BookmarkBackupHandler());
		assertEquals(Arrays.asList("Example", "http://127.0.0.1/"), Arrays.asList(bookmarkBack.getTitle(), bookmarkBack.getUrl()));
		assertEquals("weather", ((BrowserSearchBean) only(new BrowserSearchProvider())).getSearch());
		AlarmBean alarmBack = (AlarmBean) only(new AlarmBackupHandler());
		assertFields(Arrays.<Object>asList(7, 30, 31, "work"),
				Arrays.<Object>asList(alarmBack.getHour(), alarmBack.getMinutes(), alarmBack.getDaysofweek(), alarmBack.getMessage()));
	}

	@Test
	public void callLogsPageThroughMoreThanOnePageBothWays() throws Exception {
		// 25 calls, one a minute from the base time. The last one is 24 × 60000 ms later, at
		// 1400001440000.
		List<Long> dates = seedCalls(25);
		openCloudTabLoggedIn();
		press("iv_cloud_up", true, "sl_calllog");
		runUntilDone();
		List<Long> cloud = new ArrayList<Long>();
		for (JSONObject row : host.server.getStore().table(CloudCalllogApi.TABLE).list()) {
			cloud.add(row.getLong("date"));
		}
		// Rows come back in no guaranteed order, so both lists are sorted before being compared
		// with the seeded dates, which are already ascending.
		Collections.sort(cloud);
		assertEquals(dates, cloud);

		// The phone's call log is emptied so that the restore alone must bring back all 25 dates.
		new CallLogBackupHandler().delete(context, (String) null);
		press("iv_cloud_down", false, "sl_calllog");
		runUntilDone();
		List<Long> phone = new ArrayList<Long>();
		for (IBackupBean call : all(new CallLogBackupHandler())) {
			phone.add(((CalllogBean) call).getDate());
		}
		Collections.sort(phone);
		assertEquals(dates, phone);
		// the restore offers a donation; unpaid, its loading view goes and leaves the tab's rows on screen
		ShadowDialog.getLatestDialog().findViewById(id("btnOK")).performClick();
		// Gives the dialog dismissal and the view changes after it half a second before visibility
		// is checked.
		host.run(500);
		// getGlobalVisibleRect is true only when some part of the calllog row is actually on
		// screen, not merely attached to the window.
		assertTrue(tab.findViewById(id("sl_calllog")).getGlobalVisibleRect(new Rect()));
	}

	@Test
	public void sessionEndingMidUploadStopsTheRunAndAsksForANewLogin() throws Exception {
		seedCalls(25);
		openCloudTabLoggedIn();
		// the session ends on the server after the fifth call log: the sixth is answered 2100
		final ApiHandler add = handlers().get("/api/cloudcalllog/add");
		host.server.handle("/api/CloudCalllog/Add", new ApiHandler() {
			// Counts upload requests. It is touched only from the server's handler calls.
			private int calls;

			@Override
			public String handle(Request req) throws ApiException {
				String answer = add.handle(req);
				// On the fifth answer the wrapper still returns the real reply, then removes the
				// session. The fifth row is stored and the sixth request finds no session.
				if (++calls == 5) {
					host.server.getStore().removeSession(req.getSessionId());
				}
				return answer;
			}
		});
		press("iv_cloud_up", true, "sl_calllog");
		// Runs a fixed span of about 6 s of looper time, with short real sleeps so background work
		// can proceed, instead of waiting for the progress dialog to close.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		// Exactly the five rows stored before the session was removed. The remaining 20 of the 25
		// calls never reach the server.
		assertEquals(5, host.server.getStore().table(CloudCalllogApi.TABLE).size());
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.mellenia.android.core.userlogin.action", login.getAction());
		// The client's static session id is cleared once the server refuses the session. It is
		// read by reflection through sessionId().
		assertNull(sessionId());
	}

	@Test
	public void aRequestTheServerFailsEndsItsStepAndTheRunGoesOn() throws Exception {
		seedCalls(2);
		AlarmBean alarm = new AlarmBean();
		alarm.setHour(7);
		alarm.setMessage("work");
		save(new AlarmBackupHandler(), alarm);
		openCloudTabLoggedIn();
		ApiHandler failing = new ApiHandler() {
			@Override
			public String handle(Request req) throws ApiException {
				// Every request routed here fails with a server error, whatever it carries.
				throw new ApiException(ApiException.SERVER_ERROR, "down");
			}
		};
		// no last backup time: every call goes up
		host.server.handle("/api/CloudCalllog/GetLastSyncTime", failing);
		press("iv_cloud_up", true, "sl_calllog", "sl_alarm");
		runUntilDone();
		// Both seeded calls reach the server even though the last-sync-time request failed.
		assertEquals(2, host.server.getStore().table(CloudCalllogApi.TABLE).size());
		// no browser count: the browser steps end and the alarm after them still comes back
		new AlarmBackupHandler().delete(context, (String) null);
		host.server.handle("/api/CloudBrowser/GetBookSearchCount", failing);
		press("iv_cloud_down", false, "sl_browser", "sl_alarm");
		runUntilDone();
		// The browser step failed on its count request, yet the alarm step after it in the same
		// run still restored the one seeded alarm.
		assertEquals("work", ((AlarmBean) only(new AlarmBackupHandler())).getMessage());
		// an answer that is no JSON fails that step the same way
		new AlarmBackupHandler().delete(context, (String) null);
		host.server.handle("/api/CloudBrowser/GetBookSearchCount", new ApiHandler() {
			@Override
			public String handle(Request req) {
				// A plain-text reply that cannot be parsed as JSON, to check that a malformed
				// answer ends the step just like a thrown error.
				return "busy";
			}
		});
		press("iv_cloud_down", false, "sl_browser", "sl_alarm");
		runUntilDone();
		assertEquals("work", ((AlarmBean) only(new AlarmBackupHandler())).getMessage());
	}

	// ---------------------------------------------------------------- helpers

	/** Lets the run go on until the tab's progress dialog closes (the run's end). */
	private void runUntilDone() {
		// At most 120 steps of 500 ms, that is 60 s of looper time. The loop stops early as soon
		// as no progress dialog is showing.
		for (int i = 0; i < 120 && progressShowing(); i++) {
			host.run(500);
		}
		// If the dialog is still up after the limit, the test fails here rather than asserting on
		// half-finished data.
		assertTrue("the run ended", !progressShowing());
	}

	private static boolean progressShowing() {
		// Scans every dialog Robolectric has recorded as shown, because an earlier dialog (such as
		// a confirmation) may be the latest one.
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** Puts calls on the phone, one a minute; answers their dates in order. */
	private List<Long> seedCalls(int count) {
		List<Long> dates = new ArrayList<Long>();
		for (int i = 0; i < count; i++) {
			CalllogBean call = new CalllogBean();
			// Numbers run "555010", "555011" … "5550124". Digits are appended, not added, so
			// numbers past i = 9 are one character longer.
			call.setNumber("55501" + i);
			call.setType(1);
			// Dates step by 60000 ms, so they are distinct and the list built here is already in
			// ascending order.
			call.setDate(1400000000000L + i * 60000L);
			save(new CallLogBackupHandler(), call);
			dates.add(call.getDate());
		}
		return dates;
	}

	@SuppressWarnings("unchecked")
	private Map<String, ApiHandler> handlers() throws Exception {
		// Reads the server's private route map by reflection. The cast assumes the field holds a
		// map from path to handler.
		Field field = ServerStub.class.getDeclaredField("mHandlers");
		field.setAccessible(true);
		return (Map<String, ApiHandler>) field.get(host.server);
	}

	private static String sessionId() throws Exception {
		Field field = MelleniaAPI.class.getDeclaredField("mSessionId");
		field.setAccessible(true);
		// The field is static, so the object passed to get is null.
		return (String) field.get(null);
	}

	/** Logs the seeded admin in as CoreService does, then opens the Backup app on its cloud tab. */
	private void openCloudTabLoggedIn() {
		final UserInfoBean[] user = new UserInfoBean[1];
		// Calls the login API directly, as the app's login service would. The listener keeps the
		// parsed user. On failure it does nothing, which leaves user[0] null.
		UserCenterAPI.userLogin(new CommonHttpHandler(context, 257, null, new CommonHttpHandler.HttpResultListener() {
			@Override
			public void onHttpSuccess(Object what, Object param, String content) {
				user[0] = UserCenterParseAPI.userLogin(content);
			}

			@Override
			public void onHttpFailed(Object what, Object param, int code, String msg) {
			}
		}), "admin", "admin123");
		Activity main = host.launch(BackupMainFragActivity.class);
		// Polls for up to 50 steps of 100 ms for the login reply. If none arrives, user[0] stays
		// null and the dereference below throws.
		for (int i = 0; i < 50 && user[0] == null; i++) {
			host.run(100);
		}
		// Sets both the API session id and the application's user, so the tab's requests are sent
		// as this user.
		MelleniaAPI.setSessionId(user[0].getSessionId());
		BaseApplication.getApplication().setUserInfo(user[0]);
		View up = main.findViewById(id("iv_cloud_up"));
		tab = (View) up.getParent();
		// Climbs from the up button's parent to the first ancestor that also contains the contact
		// row, which is the container press searches in.
		while (tab.findViewById(id("sl_contact")) == null) {
			tab = (View) tab.getParent();
		}
	}

	/** Switches the types on (the others off) and presses a button of the tab; the upload asks first (OK, else it goes on after 5 s). */
	private void press(String button, boolean confirm, String... types) {
		for (String type : TYPES) {
			CheckBox box = (CheckBox) tab.findViewById(id(type)).findViewById(id("chb_onoff"));
			// Clicks a box only when its state differs from the wanted one. For example, with just
			// "sl_calllog" requested, a ticked contact box is clicked off and an unticked call-log
			// box is clicked on.
			if (box.isChecked() != Arrays.asList(types).contains(type)) {
				box.performClick();
			}
		}
		tab.findViewById(id(button)).performClick();
		if (confirm) {
			// The confirmation is the latest dialog right after the button tap. Its OK button is
			// tapped immediately rather than waiting for the automatic continue.
			ShadowDialog.getLatestDialog().findViewById(id("btnOK")).performClick();
		}
	}

	private static void assertFields(List<Object> expected, List<Object> actual) {
		// Compares by toString so that boxed numbers of different types but equal value pass. The
		// failure message shows both lists.
		assertEquals(expected.toString(), actual.toString());
	}

	/** The bytes the server keeps at a file address it answered. */
	private byte[] file(String url) {
		// Keeps only the text after the last '/'. For example, a URL ending in "/p1.png" is looked
		// up as "p1.png".
		return host.server.getStore().getFile(url.substring(url.lastIndexOf('/') + 1));
	}

	private int id(String name) {
		// getIdentifier returns 0 when the name is unknown, which makes the following findViewById
		// return null.
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	private JSONObject onlyRow(String table) {
		List<JSONObject> rows = host.server.getStore().table(table).list();
		// The table name is the failure message, so a wrong count points to the type that failed.
		assertEquals(table, 1, rows.size());
		return rows.get(0);
	}

	private void save(BaseProvider store, IBackupBean bean) {
		assertTrue(store.save(context, bean));
	}

	private List<IBackupBean> all(BaseProvider store) {
		List<IBackupBean> list = new ArrayList<IBackupBean>();
		Cursor c = store.queryAll(context);
		// Reads every row through the provider's own bean mapping. The cursor is closed once all
		// rows have been read.
		while (c.moveToNext()) {
			list.add(store.readBean(context, c));
		}
		c.close();
		return list;
	}

	private IBackupBean only(BaseProvider store) {
		List<IBackupBean> list = all(store);
		// Asserts exactly one item and names the provider class in the failure message.
		assertEquals(store.getClass().getSimpleName(), 1, list.size());
		return list.get(0);
	}
}
