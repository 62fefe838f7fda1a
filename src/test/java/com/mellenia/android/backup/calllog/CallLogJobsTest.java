/*
 * Drives the call log screens end to end under Robolectric. It also exports the helpers that the
 * other job tests import: opening a list from the main screen, finding rows by their text,
 * confirming dialogs, logging in, uploading and backing up. setUp mounts storage, seeds three
 * calls (two for 5550100, one for 5550199) and launches the main screen. The lists group calls as
 * number(count), with 5550199, which has the latest call, first. Stranger call tags end up in the
 * server's crank_count table, which the tests read back directly.
 */
package com.mellenia.android.backup.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mellenia.android.backup.ui.activity.BackupMainFragActivity;
import com.mellenia.android.backup.ui.calllog.CallLogListFragment;
import com.mellenia.android.backup.ui.calllog.CalllogSelectFragment;
import com.mellenia.android.backup.ui.calllog.CalllogBackupFragment;
import com.mellenia.android.user.ui.activity.UserLoginActivity;
import com.mellenia.android.db.CrankCallsTypeDao;
import com.mellenia.android.db.MelleNiaSQLiteHelper;
import com.mellenia.android.start.AppHost;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The call log jobs of the Backup app, driven from its start: phone, cloud and file lists, details, stranger calls. */
@RunWith(RobolectricTestRunner.class)
public class CallLogJobsTest {

	private AppHost host;
	private Activity main;

	@Before
	public void setUp() throws Exception {
		host = new AppHost().start();
		// The app's database is initialised before the main screen is launched.
		mountStorage();
		// Types 1, 2 and 3 are incoming, outgoing and missed in CallLog.Calls. So 5550100 has one
		// incoming and one outgoing call, and 5550199 has one missed call, the latest of the
		// three.
		call("5550100", 1, 1400000000000L);
		call("5550100", 2, 1400000100000L);
		call("5550199", 3, 1400000200000L);
		main = host.launch(BackupMainFragActivity.class);
	}

	/** The phone's storage is mounted, as the app's own database (MelleNiaSQLiteHelper) needs it. */
	public static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MelleNiaSQLiteHelper.initialize(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// the app's database outlives a test: drop the nuisance tags that it made
		MelleNiaSQLiteHelper.getInstance().getDatabase().execSQL("DELETE FROM " + MelleNiaSQLiteHelper.CrankCalls.tab_name);
		host.stop();
	}

	/**
	 * Inserts one 30-second call into the call log provider; the type uses the CallLog.Calls
	 * values.
	 */
	static void call(String number, int type, long date) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, number);
		values.put(CallLog.Calls.TYPE, type);
		values.put(CallLog.Calls.DATE, date);
		values.put(CallLog.Calls.DURATION, 30);
		RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
	}

	/**
	 * Looks up a view id by its resource name in the context's own package; getIdentifier returns
	 * 0 when no such name exists.
	 */
	public static int id(android.content.Context activity, String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	/** Clicks the item of the main screen and opens the list screen that it starts, on the given page. */
	public static FragmentActivity openList(AppHost host, Activity main, String item, int page) {
		main.findViewById(id(main, item)).performClick();
		// The shadow records the intent the main screen started for a result instead of launching
		// it, and host.buildFor creates the list activity from that intent.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		FragmentActivity list = (FragmentActivity) host.buildFor(intent).get();
		((ViewPager) list.findViewById(id(list, "viewpager"))).setCurrentItem(page);
		// The pager is set to the wanted page first, and the host then runs so that page is loaded
		// before the list is returned.
		host.run(1500);
		return list;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		// Returns the first attached fragment of the type. Entries that are not instances, null
		// ones included, are skipped; if none matches, the test fails with an AssertionError
		// naming the type.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return (T) f;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** The "item" row of a list showing the text. */
	public static View row(View root, String text) {
		View v = find(root, text);
		// Climbs from the matching TextView to the nearest ancestor with a click listener, which
		// is the item a user taps. With no such ancestor it stops at the topmost View, and with no
		// match it returns null.
		while (v != null && !v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** The first visible TextView showing the text. */
	public static TextView find(View view, String text) {
		// A view that is not VISIBLE is skipped together with all its children, so hidden copies
		// of a text never match.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Only the whole text matches, so "5550100" does not find "5550100(2)".
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			// The search is depth-first in child order, so the first match in layout order wins.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks OK on the dialog shown last. */
	public static void confirm(AppHost host) {
		// Needs a dialog to have been shown. After the click, the host runs so the confirmed job
		// finishes.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(id(dialog.getContext(), "btnOK")).performClick();
		host.run(1500);
	}

	static int calls(String number) {
		// A null number counts every call; otherwise only rows whose number equals it are counted.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
				number == null ? null : "number=?", number == null ? null : new String[] {number}, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	public static List<String> texts(Activity activity) {
		// Covers the whole window, so the title bar and any search box count as well as the list.
		return AppHost.visibleTexts(activity.getWindow().getDecorView());
	}

	@Test
	public void phoneCallLogGroupedSearchedCountedAndDialed() {
		FragmentActivity list = openList(host, main, "sl_calllog", 0);
		View page = fragment(list, CallLogListFragment.class).getView();
		List<String> texts = texts(list);
		// 5550199, which holds the latest call, is listed before 5550100.
		assertTrue(texts.indexOf("5550199(1)") < texts.indexOf("5550100(2)"));
		EditText search = (EditText) page.findViewById(id(list, "et_search"));
		// The hint counts numbers, not calls: three calls under two numbers give "2 call logs".
		assertEquals("2 call logs", search.getHint().toString());
		// The order check after the search needs both rows shown, so searching "0100" keeps both
		// and moves the matching 5550100 above 5550199.
		search.setText("0100");
		page.findViewById(id(list, "iv_search")).performClick();
		host.run(500);
		texts = texts(list);
		assertTrue(texts.indexOf("5550100(2)") < texts.indexOf("5550199(1)"));
		// Tapping a phone row dials its number with ACTION_CALL rather than opening a detail.
		row(list.getWindow().getDecorView(), "5550100(2)").performClick();
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:5550100", dial.getDataString());
	}

	@Test
	public void sharedAndDeletedByNumberRemovingEveryCallOfItAndNoOther() {
		FragmentActivity list = openList(host, main, "sl_calllog", 0);
		View page = fragment(list, CallLogListFragment.class).getView();
		// A long click selects the row; share sends its shown text, then delete removes every call
		// of that number.
		row(page, "5550100(2)").performLongClick();
		page.findViewById(id(list, "btn_share")).performClick();
		assertEquals("5550100(2)", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		page.findViewById(id(list, "btn_delete")).performClick();
		confirm(host);
		// Both calls of 5550100 are gone while the one 5550199 call remains.
		assertEquals(0, calls("5550100"));
		assertEquals(1, calls(null));
		// A frequency of 1 checks that the remaining row is shown once after the refresh, not
		// twice.
		assertEquals(1, Collections.frequency(texts(list), "5550199(1)"));
		assertTrue(!texts(list).contains("5550100(2)"));
	}

	@Test
	public void phoneDetailShowsTheNumbersCallsUnderTheHeaderAndDeletesOne() {
		FragmentActivity list = openList(host, main, "sl_calllog", 0);
		Activity detail = openDetail(host, list, fragment(list, CallLogListFragment.class).getView(), "5550100(2)");
		assertDetail(detail);
		// Deleting one of the two calls leaves one, and the list's row changes from (2) to (1)
		// once the detail's result reaches it.
		deleteFirstCall(host, list, detail);
		assertEquals(1, calls("5550100"));
		assertTrue(texts(list).toString(), texts(list).contains("5550100(1)"));
	}

	/** Deletes the first call shown in the detail, then goes back to the list. */
	static void deleteFirstCall(AppHost host, Activity list, Activity detail) {
		detail.findViewById(id(detail, "item")).performLongClick();
		detail.findViewById(id(detail, "btn_delete")).performClick();
		confirm(host);
		// The detail's result code and intent are handed to the list through its shadow, and the
		// host then runs so the list shows the new count.
		shadowOf(list).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		host.run(1500);
	}

	/** The detail of 5550100: the header's counts (all, out, in, missed) and time, then its two calls. */
	static void assertDetail(Activity detail) {
		List<String> texts = texts(detail);
		// The header begins at the first "5550100", and the five texts after it are the counts and
		// the total time.
		int at = texts.indexOf("5550100");
		// The counts are 2 in all, 1 out, 1 in and 0 missed; the time is the two 30-second calls,
		// 60 seconds in total, shown as "1min 0s".
		assertEquals(Arrays.asList("2", "1", "1", "0", "1min 0s"), texts.subList(at + 1, at + 6));
		// The number appears three times: once in the header and once in each of the two call
		// rows.
		assertEquals(3, Collections.frequency(texts, "5550100"));
	}

	@Test
	public void typeListIsFetchedAtStart() {
		// The type list is already in the app's database after start: 8 types, with id 2 named
		// "Fraud".
		assertEquals(8, CrankCallsTypeDao.count(null));
		assertEquals("Fraud", CrankCallsTypeDao.findById(2).name);
	}

	/** Chooses the type at the index of the identification menu of 5550100's row. */
	private void tag(FragmentActivity strangers, View page, int index) {
		((View) row(page, "5550100(2)").getParent()).findViewById(id(main, "iv_info")).performClick();
		// The info icon of 5550100's row starts a menu for a result; the index comes back to the
		// stranger list as the chosen type.
		Intent menu = shadowOf(strangers).getNextStartedActivityForResult().intent;
		shadowOf(strangers).receiveResult(menu, Activity.RESULT_OK, new Intent().putExtra("index", index));
		host.run(1000);
	}

	/** The server's count of reports of the number as the type. */
	private int reports(String number, long type) {
		// Scans the server rows for the number and returns the count of the row with that typeid;
		// it returns 0 when no row matches, and optLong reads a missing typeid as 0.
		for (JSONObject row : host.server.getStore().table("crank_count").findAll("number", number)) {
			if (row.optLong("typeid") == type) {
				return row.optInt("count");
			}
		}
		return 0;
	}

	@Test
	public void strangerCallTagIsCountedOnTheServerAndTheMostReportedTypeShowsInTheHeader() {
		JSONObject reported = new JSONObject();
		try {
			// Seeds three server reports of 5550199 as type 1, which its detail must later show as
			// its most reported type.
			reported.put("number", "5550199").put("typeid", 1).put("count", 3);
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
		host.server.getStore().table("crank_count").insert(reported);
		// The stranger call screen is reached from the Discover tab of the main screen.
		find(main.getWindow().getDecorView(), "Discover").performClick();
		host.run(500);
		main.findViewById(id(main, "call_strange")).performClick();
		FragmentActivity strangers = (FragmentActivity) host.buildFor(shadowOf(main).getNextStartedActivityForResult().intent).get();
		host.run(1500);
		View page = strangers.getWindow().getDecorView();
		// Tagging with index 2 adds one report of type 2 for 5550100.
		tag(strangers, page, 2);
		assertEquals(1, reports("5550100", 2));
		// Tagging again with index 3 moves the user's one report, so type 2 drops back to 0 and
		// type 3 has 1.
		tag(strangers, page, 3);
		assertEquals(0, reports("5550100", 2));
		assertEquals(1, reports("5550100", 3));

		row(page, "5550199(1)").performClick();
		Activity detail = host.buildFor(shadowOf(strangers).getNextStartedActivityForResult().intent).get();
		host.run(1500);
		// The three seeded reports show as "Harassment (reported 3 times)".
		assertTrue(texts(detail).contains("Harassment (reported 3 times)"));
		// the user's own tag shows in the detail; deleting a number leaves the others listed
		row(page, "5550100(2)").performClick();
		detail = host.buildFor(shadowOf(strangers).getNextStartedActivityForResult().intent).get();
		host.run(1500);
		assertTrue(texts(detail).toString(), texts(detail).contains("Advertising"));
		row(page, "5550100(2)").performLongClick();
		page.findViewById(id(main, "btn_delete")).performClick();
		confirm(host);
		// After 5550100 is deleted from the stranger list, 5550199 is still listed.
		assertTrue(texts(strangers).toString(), texts(strangers).contains("5550199(1)"));
	}

	/** Logs in as the seeded admin through the login screen. */
	public static void login(AppHost host) {
		// The login screen is built on its own rather than started from the main screen; the host
		// run lets the login finish.
		Activity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((TextView) login.findViewById(id(login, "user_name"))).setText("admin");
		((TextView) login.findViewById(id(login, "password"))).setText("admin123");
		login.findViewById(id(login, "btn_login")).performClick();
		host.run(1500);
	}

	/** Logs in, then uploads the phone's data to the cloud from the main screen's upload button. */
	public static void upload(AppHost host, Activity main) {
		login(host);
		// Upload needs a logged-in user, and its confirmation must be accepted before the longer
		// run lets the upload finish.
		main.findViewById(id(main, "iv_cloud_up")).performClick();
		confirm(host);
		host.run(3000);
	}

	/** Backs the phone's data up into the local file from the main screen's backup button. */
	public static void backup(AppHost host, Activity main) {
		// Same confirm-then-run steps as upload but with no login.
		main.findViewById(id(main, "btn_backup")).performClick();
		confirm(host);
		host.run(3000);
	}

	/** Opens the detail screen of the row showing the text from its info icon. */
	public static Activity openDetail(AppHost host, FragmentActivity list, View page, String text) {
		// The info icon sits beside the row's text under the row's parent, and it must be shown
		// before it can be clicked.
		View info = ((View) row(page, text).getParent()).findViewById(id(list, "iv_info"));
		assertTrue(info.isShown());
		info.performClick();
		Activity detail = host.buildFor(shadowOf(list).getNextStartedActivityForResult().intent).get();
		host.run(1500);
		return detail;
	}

	@Test
	public void cloudCallLogGroupedAndItsDetail() {
		// Upload first, so page 1 holds the cloud copy, grouped as the phone list is.
		upload(host, main);
		FragmentActivity list = openList(host, main, "sl_calllog", 1);
		View page = fragment(list, CalllogSelectFragment.class).getView();
		List<String> texts = AppHost.visibleTexts(page);
		assertTrue(texts.indexOf("5550199(1)") < texts.indexOf("5550100(2)"));
		Activity detail = openDetail(host, list, page, "5550100(2)");
		assertDetail(detail);
		deleteFirstCall(host, list, detail);
		// Deleting through the cloud detail changes the cloud page's row to (1) as well.
		assertTrue(AppHost.visibleTexts(page).toString(), AppHost.visibleTexts(page).contains("5550100(1)"));
	}

	@Test
	public void fileCallLogGroupedAndItsDetail() {
		// The file page lists the backup made just before; its detail is checked but nothing is
		// deleted from it.
		backup(host, main);
		FragmentActivity list = openList(host, main, "sl_calllog", 2);
		View page = fragment(list, CalllogBackupFragment.class).getView();
		List<String> texts = AppHost.visibleTexts(page);
		assertTrue(texts.indexOf("5550199(1)") < texts.indexOf("5550100(2)"));
		assertDetail(openDetail(host, list, page, "5550100(2)"));
	}
}
