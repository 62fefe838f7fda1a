/*
 * Drives the calendar and bookmark screens end to end under Robolectric. It reuses the call log
 * test's helpers to open lists, find rows and confirm dialogs. setUp seeds the calendar provider
 * with one calendar and one weekly event that has an attendee and a reminder, and seeds the
 * browser provider with two bookmarks, one with a favicon; only then does it launch the main
 * screen. Each test reaches the cloud copy through upload, which logs in first, or the file copy
 * through backup. It then opens a list on page 0, 1 or 2 of its pager and checks the texts shown,
 * or the rows left in the provider or in the server's tables.
 */
package com.mellenia.android.backup.calendar;

import static com.mellenia.android.backup.calllog.CallLogJobsTest.backup;
import static com.mellenia.android.backup.calllog.CallLogJobsTest.confirm;
import static com.mellenia.android.backup.calllog.CallLogJobsTest.fragment;
import static com.mellenia.android.backup.calllog.CallLogJobsTest.id;
import static com.mellenia.android.backup.calllog.CallLogJobsTest.openList;
import static com.mellenia.android.backup.calllog.CallLogJobsTest.row;
import static com.mellenia.android.backup.calllog.CallLogJobsTest.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.mellenia.android.backup.calllog.CallLogJobsTest;
import com.mellenia.android.backup.ui.activity.BackupListFragActivity;
import com.mellenia.android.backup.ui.activity.BackupMainFragActivity;
import com.mellenia.android.backup.ui.bookmark.BookmarkCloudListFragment;
import com.mellenia.android.backup.ui.bookmark.BookmarkDetailDeleteFragment;
import com.mellenia.android.backup.ui.bookmark.BookmarkDetailLocalFragment;
import com.mellenia.android.backup.ui.bookmark.BookmarkListFragment;
import com.mellenia.android.backup.ui.bookmark.BookmarkLocalListFragment;
import com.mellenia.android.backup.ui.calendar.CalendarBackupFrag;
import com.mellenia.android.backup.ui.calendar.CalendarDeleteFrag;
import com.mellenia.android.backup.ui.calendar.CalendarEventDetailFragment;
import com.mellenia.android.backup.ui.calendar.CalendarEventDetailFragment2;
import com.mellenia.android.backup.ui.calendar.CalendarListFrag;
import com.mellenia.android.backup.ui.calendar.CalendarListFragment;
import com.mellenia.android.backup.ui.calendar.CloudEventListFragment;
import com.mellenia.android.backup.ui.calendar.LocalEventListFragment;
import com.mellenia.android.start.AppHost;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The calendar and bookmark jobs of the Backup app, driven from its start: phone, cloud and file. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {

	/**
	 * Started in setUp and stopped in tearDown; it builds the activities, runs pending work and
	 * holds the server whose tables the cloud tests read.
	 */
	private AppHost host;
	/**
	 * The screen every test starts from; it is launched last in setUp, once all the seed data is
	 * in the providers.
	 */
	private Activity main;

	@Before
	public void setUp() throws Exception {
		host = new AppHost().start();
		// Storage is mounted and the app's database initialised before the main screen is
		// launched.
		CallLogJobsTest.mountStorage();
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put("account_name", "me");
		values.put("account_type", "LOCAL");
		values.put("name", "Work");
		values.put("calendar_displayName", "Work");
		values.put("calendar_access_level", 700);
		// The new calendar's id is the last path segment of the URI the insert returns; the event
		// below links to it through calendar_id.
		long calendar = Long.parseLong(resolver.insert(Uri.parse("content://com.android.calendar/calendars"), values).getLastPathSegment());
		values = new ContentValues();
		values.put("calendar_id", calendar);
		values.put("title", "Team meeting");
		values.put("dtstart", 1400000000000L);
		values.put("duration", "P3600S");
		values.put("eventTimezone", "UTC");
		// A weekly rule on Monday, which every detail in the first test must render as "Weekly on
		// Monday".
		values.put("rrule", "FREQ=WEEKLY;BYDAY=MO");
		// Both flags are 1 because the event has the reminder and attendee rows inserted next.
		values.put("hasAlarm", 1);
		values.put("hasAttendeeData", 1);
		long event = Long.parseLong(resolver.insert(Uri.parse("content://com.android.calendar/events"), values).getLastPathSegment());
		values = new ContentValues();
		values.put("event_id", event);
		values.put("attendeeName", "Bob");
		values.put("attendeeEmail", "bob@example.com");
		values.put("attendeeRelationship", 1);
		values.put("attendeeType", 1);
		values.put("attendeeStatus", 0);
		// One attendee for the event, whose name and email the detail tests look for.
		resolver.insert(Uri.parse("content://com.android.calendar/attendees"), values);
		values = new ContentValues();
		values.put("event_id", event);
		// A 15-minute reminder, shown as "15 minutes" in each detail.
		values.put("minutes", 15);
		values.put("method", 1);
		resolver.insert(Uri.parse("content://com.android.calendar/reminders"), values);
		ByteArrayOutputStream favicon = new ByteArrayOutputStream();
		// A blank 16x16 bitmap compressed to PNG gives real image bytes for the favicon column,
		// which the bookmark detail must decode into a BitmapDrawable.
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, favicon);
		values = new ContentValues();
		values.put("favicon", favicon.toByteArray());
		// bookmark adds to the values it is given, so the first bookmark keeps the favicon and the
		// second, built from fresh empty values, has none.
		bookmark(resolver, values, "Example", "http://127.0.0.1/example");
		bookmark(resolver, new ContentValues(), "News", "http://127.0.0.1/news");
		main = host.launch(BackupMainFragActivity.class);
	}

	/**
	 * Inserts one browser bookmark by filling the given values in place; both seeded bookmarks get
	 * the same created time and the bookmark flag 1.
	 */
	private static void bookmark(ContentResolver resolver, ContentValues values, String title, String url) {
		values.put("title", title);
		values.put("url", url);
		values.put("bookmark", 1);
		values.put("created", 1400000000000L);
		resolver.insert(Uri.parse("content://browser/bookmarks"), values);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** Clicks the row showing the text and opens the detail screen it starts. */
	static Activity openRow(AppHost host, FragmentActivity list, View page, String text) {
		row(page, text).performClick();
		// The detail is built from the intent the list last started for a result, and the host
		// then runs so the detail has loaded before its texts are read.
		Activity detail = host.buildFor(shadowOf(list).getNextStartedActivityForResult().intent).get();
		host.run(1500);
		return detail;
	}

	/** The texts of the event detail opened from the "Team meeting" row of the given page of the events list. */
	private List<String> eventDetail(int page, Class<? extends Fragment> type) {
		// Page 0 is the phone, 1 the cloud and 2 the file copy; the caller passes the list
		// fragment class that matches the page.
		FragmentActivity list = openList(host, main, "sl_calendar", page);
		return CallLogJobsTest.texts(openRow(host, list, fragment(list, type).getView(), "Team meeting"));
	}

	@Test
	public void eventWithAttendeesAndRemindersShownTheSameOnPhoneCloudAndFile() {
		// Both the cloud copy and the file copy are made before any list opens, so all three pages
		// hold the same event.
		upload(host, main);
		backup(host, main);
		List<String> phone = eventDetail(0, LocalEventListFragment.class);
		assertTrue(phone.containsAll(Arrays.asList("Team meeting", "Work", "Bob", "bob@example.com", "15 minutes", "Weekly on Monday")));
		// Comparing whole text lists means the cloud and file details must match the phone one in
		// content and in order, not just contain the same words.
		assertEquals(phone, eventDetail(1, CloudEventListFragment.class));
		assertEquals(phone, eventDetail(2, CalendarListFragment.class));
	}

	/** Picks the item of the menu that the title bar's right button opens. */
	private void titleMenu(Activity list, View screen, int index) {
		// The right button is found under the given view's title bar. The menu activity it starts
		// is never built; its result is handed straight back below.
		screen.findViewById(id(list, "head_title_view")).findViewById(id(list, "main_right")).performClick();
		Intent menu = shadowOf(list).getNextStartedActivityForResult().intent;
		// The menu's own intent is the request being answered, and its index extra names the
		// chosen item, as if the user had picked it.
		shadowOf(list).receiveResult(menu, Activity.RESULT_OK, new Intent().putExtra("index", index));
		host.run(1000);
	}

	@Test
	public void calendarsOnThePhoneAndDeletedInTheCloud() {
		// Upload first, so the delete page has a cloud calendar to remove.
		upload(host, main);
		FragmentActivity events = openList(host, main, "sl_calendar", 0);
		// On the phone events page, item 0 of the title menu starts the calendar screen, built
		// next from the recorded intent.
		titleMenu(events, events.getWindow().getDecorView(), 0);
		FragmentActivity calendars = (FragmentActivity) host.buildFor(shadowOf(events).getNextStartedActivityForResult().intent).get();
		host.run(1500);
		assertTrue(AppHost.visibleTexts(fragment(calendars, CalendarListFrag.class).getView()).contains("Work"));
		((ViewPager) calendars.findViewById(id(calendars, "viewpager"))).setCurrentItem(1);
		host.run(1500);
		View page = fragment(calendars, CalendarDeleteFrag.class).getView();
		assertTrue(AppHost.visibleTexts(page).contains("me(LOCAL)"));
		// The title bar's right button puts the delete page into a state in which the row's own
		// delete button is shown, as the assert below checks.
		calendars.findViewById(id(calendars, "head_title_view")).findViewById(id(calendars, "main_right")).performClick();
		host.run(500);
		// The delete button sits beside the row's text, so it is looked up under the row's parent.
		View delete = ((View) row(page, "Work").getParent()).findViewById(id(calendars, "button"));
		assertTrue(delete.isShown());
		delete.performClick();
		host.run(1000);
		confirm(host);
		// Deleting the only uploaded calendar empties the server's cloud_calendar table.
		assertEquals(0, host.server.getStore().table("cloud_calendar").size());
	}

	@Test
	public void phoneBookmarksSearchedAndDeleted() {
		FragmentActivity list = openList(host, main, "sl_browser", 0);
		View page = fragment(list, BookmarkListFragment.class).getView();
		EditText search = (EditText) page.findViewById(id(list, "et_search"));
		search.setText("New");	// not the row's whole title, which the row lookup would find in the search box first
		page.findViewById(id(list, "iv_search")).performClick();
		host.run(1000);
		List<String> texts = AppHost.visibleTexts(page);
		// Searching for "New" must keep "News" on screen and drop "Example".
		assertTrue(texts.contains("News") && !texts.contains("Example"));
		// A long click selects this row, and delete then removes only it: one of the two seeded
		// bookmarks remains.
		row(page, "News").performLongClick();
		page.findViewById(id(list, "btn_delete")).performClick();
		confirm(host);
		assertEquals(1, bookmarks());
	}

	/**
	 * Counts every row in the browser bookmarks provider and closes the cursor before returning.
	 */
	private static int bookmarks() {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://browser/bookmarks"), null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void cloudBookmarksPagedAndBatchDeleted() {
		upload(host, main);
		// The upload copies both seeded bookmarks to the server.
		assertEquals(2, host.server.getStore().table("cloud_bookmark").size());
		FragmentActivity list = openList(host, main, "sl_browser", 1);
		View page = fragment(list, BookmarkCloudListFragment.class).getView();
		row(page, "News").performLongClick();
		// Select all, after the long click has opened selection, marks both rows, so delete leaves
		// the cloud table empty.
		page.findViewById(id(list, "btn_all_select")).performClick();
		host.run(500);
		page.findViewById(id(list, "btn_delete")).performClick();
		confirm(host);
		assertEquals(0, host.server.getStore().table("cloud_bookmark").size());
	}

	@Test
	public void phoneBookmarkDetailShowsItsFaviconAndDeletesIt() {
		FragmentActivity list = openList(host, main, "sl_browser", 0);
		Activity detail = openRow(host, list, fragment(list, BookmarkListFragment.class).getView(), "Example");
		ImageView icon = (ImageView) detail.findViewById(id(detail, "ivIcon"));
		// The favicon bytes seeded in setUp must reach the detail's icon as a BitmapDrawable.
		assertTrue(icon.getDrawable() instanceof BitmapDrawable);
		// Item 0 of the detail's title menu deletes the bookmark once confirmed; one bookmark is
		// left and the detail finishes.
		titleMenu(detail, fragment((FragmentActivity) detail, BookmarkDetailLocalFragment.class).getView(), 0);
		confirm(host);
		assertEquals(1, bookmarks());
		assertTrue(detail.isFinishing());
	}


	@Test
	public void fileBookmarksAndCalendarsAfterBackup() {
		// Only the file backup is made, so every list in this test reads page 2.
		backup(host, main);
		FragmentActivity list = openList(host, main, "sl_browser", 2);
		View page = fragment(list, BookmarkLocalListFragment.class).getView();
		assertTrue(AppHost.visibleTexts(page).containsAll(Arrays.asList("Example", "News")));
		// The detail of a file bookmark shows its URL.
		assertTrue(CallLogJobsTest.texts(openRow(host, list, page, "News")).contains("http://127.0.0.1/news"));
		FragmentActivity events = openList(host, main, "sl_calendar", 2);
		// From the file events page, item 0 of the title menu opens the calendar screen, whose
		// backup fragment must list "Work".
		titleMenu(events, events.getWindow().getDecorView(), 0);
		FragmentActivity calendars = (FragmentActivity) host.buildFor(shadowOf(events).getNextStartedActivityForResult().intent).get();
		host.run(1500);
		assertTrue(AppHost.visibleTexts(fragment(calendars, CalendarBackupFrag.class).getView()).contains("Work"));
	}

	/** Deletes from the detail screen through its title menu and the confirmation. */
	private void deleteFromDetail(Activity detail, Class<? extends Fragment> type) {
		// Each detail type holds its title bar in its own fragment class; item 0 of that bar's
		// menu is the delete, and confirm accepts it.
		titleMenu(detail, fragment((FragmentActivity) detail, type).getView(), 0);
		confirm(host);
	}

	@Test
	public void eventsAndBookmarksDeletedFromTheirDetails() {
		// Upload comes before any delete, so the event is still found on the cloud page after the
		// phone copy is gone.
		upload(host, main);
		FragmentActivity list = openList(host, main, "sl_calendar", 0);
		deleteFromDetail(openRow(host, list, fragment(list, LocalEventListFragment.class).getView(), "Team meeting"), CalendarEventDetailFragment2.class);
		// The phone's events provider must be empty after the phone detail's delete.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://com.android.calendar/events"), null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
		list = openList(host, main, "sl_calendar", 1);
		deleteFromDetail(openRow(host, list, fragment(list, CloudEventListFragment.class).getView(), "Team meeting"), CalendarEventDetailFragment.class);
		// Deleting from the cloud event detail removes the event from the server.
		assertEquals(0, host.server.getStore().table("cloud_event").size());
		list = openList(host, main, "sl_browser", 1);
		deleteFromDetail(openRow(host, list, fragment(list, BookmarkCloudListFragment.class).getView(), "News"), BookmarkDetailDeleteFragment.class);
		// Deleting News from its cloud detail removes only that row, leaving one of the two
		// uploaded bookmarks.
		assertEquals(1, host.server.getStore().table("cloud_bookmark").size());
	}
}
