/*
 * Drives the backup app's main screen and its list pages under Robolectric, through an AppHost
 * that starts the app together with an HTTP server whose Store holds the cloud tables. Each test
 * then checks the results in the phone's content providers, in the backup files or in the server
 * rows. Every test gets a fresh host in setUp and stops it in tearDown. After each click, host.run
 * advances the app by a number of milliseconds so that queued work and dialogs can settle. The
 * helpers find views by resource-id name, click them and confirm the newest dialog through its
 * btnOK button. seedPhone, phoneData and emptyPhone fill, snapshot and clear the phone stores so
 * that a restore can be compared with what was there before the backup. check opens a list host
 * from an intent and records a mismatch instead of failing at once, so one run can report every
 * wrong page.
 */
package com.mellenia.android.backup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mellenia.android.backup.config.AppConfig;
import com.mellenia.android.backup.ui.activity.Backup1ListFragActivity;
import com.mellenia.android.backup.ui.activity.BackupListFragActivity;
import com.mellenia.android.backup.ui.activity.BackupMainFragActivity;
import com.mellenia.android.backup.ui.apps.AppsListFragment;
import com.mellenia.android.backup.ui.cloud.CloudBackupFragment;
import com.mellenia.android.backup.ui.cloud.LocalBackupFragment;
import com.mellenia.android.backup.ui.cloudapps.GroupCountFragment;
import com.mellenia.android.backup.ui.cloudapps.NewestAppsFragment;
import com.mellenia.android.backup.ui.utils.BackupFormat;
import com.mellenia.android.cache.PreferenceCache;
import com.mellenia.android.pulltorefresh.library.PullToRefreshListView;
import com.mellenia.android.start.AppHost;
import com.mellenia.android.stub.server.Store;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The Backup app's four tabs and the pages they open, driven from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class BackupTabsJobsTest {

	/**
	 * Built anew for each test in setUp; every launch, buildFor and run call goes through it.
	 */
	private AppHost host;
	/**
	 * The Robolectric application's content resolver, which the seeding, snapshot and clearing
	 * helpers all write to or read from.
	 */
	private ContentResolver cr;

	@Before
	public void setUp() throws Exception {
		// start() returns the host itself, so the started instance can be assigned directly.
		host = new AppHost().start();
		cr = RuntimeEnvironment.getApplication().getContentResolver();
	}

	@After
	public void tearDown() {
		// Pairs with start() in setUp, so the next test begins from its own host.
		host.stop();
	}

	@Test
	public void localBackupToFileRestoresOntoEmptiedStores() throws Exception {
		// Adds two contacts, two calls, two SMS, two bookmarks and one calendar event, which the
		// backup file counts below depend on.
		seedPhone();
		// A sorted snapshot of the stores taken before the backup, used later as the expected
		// state after the restore.
		List<String> before = phoneData();
		// Gives the default SMS role to another package, so the restore has to ask for the role
		// and then hand it back to that package, as the last assertion checks.
		ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
		Activity main = host.launch(BackupMainFragActivity.class);
		// The second tab holds the local backup and restore buttons.
		click(main, "rb_main_tab2");
		click(main, "btn_backup");
		clickDialogOk();
		// Gives the backup job three seconds to write the file before it is read.
		host.run(3000);

		// Reads the whole backup file as UTF-8 JSON from the path that BackupFormat reports.
		JSONObject file = new JSONObject(new String(java.nio.file.Files.readAllBytes(new File(BackupFormat.getBackupFilePath()).toPath()), "UTF-8"));
		assertEquals(2, file.getJSONObject("contact").getJSONArray("contact").length());
		// Call logs are a top-level array, while contacts, messages and bookmarks sit one object
		// deeper.
		assertEquals(2, file.getJSONArray("calllog").length());
		assertEquals(2, file.getJSONObject("message").getJSONArray("sms").length());
		assertEquals(2, file.getJSONObject("browser").getJSONArray("bookmark").length());

		// Clears every store so that only the restore can bring the rows back.
		emptyPhone();
		assertEquals(0, phoneData().size());
		click(main, "btn_restore");
		clickDialogOk();	// restoring SMS asks to become the default SMS app first
		// The restore's request for the SMS role arrives as an activity started for a result.
		ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, ask.intent.getAction());
		// Simulates the user accepting: the app becomes the default SMS package, and then the
		// asking activity gets RESULT_OK.
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(main.getPackageName());
		shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, null);
		host.run(3000);
		// phoneData sorts its lines, so the order in which rows come back does not matter.
		assertEquals(before, phoneData());
		// then gives the default SMS role back
		assertEquals("com.android.messaging", shadowOf(main).getNextStartedActivity().getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
	}

	/**
	 * Both tabs have a row with the same id, sl_contact, so each check box is found inside its own
	 * fragment's view.
	 */
	@Test
	public void cloudAndLocalTabsKeepTheirOwnChoices() {
		Activity main = host.launch(BackupMainFragActivity.class);
		// Both tabs start with contacts chosen, so this click turns the cloud tab's choice off.
		contactChoice(main, CloudBackupFragment.class).performClick();	// the cloud tab leaves contacts out
		// Launching the screen again makes both tabs load their stored choices.
		main = host.launch(BackupMainFragActivity.class);
		boolean cloud = contactChoice(main, CloudBackupFragment.class).isChecked();
		boolean local = contactChoice(main, LocalBackupFragment.class).isChecked();
		// Reverts the click before asserting, so a failed assertion does not leave the choice
		// changed.
		contactChoice(main, CloudBackupFragment.class).performClick();	// back as it was: the settings outlive the test
		// Comparing one combined string puts both values in the failure message.
		assertEquals("cloud false, local true", "cloud " + cloud + ", local " + local);
	}

	@Test
	public void cloudTabCountsAfterUploadAndSharesThem() throws Exception {
		seedPhone();
		// Registers the account over HTTP and keeps its id for filtering the cloud rows.
		long userId = createUser("ann", "secret1");
		Activity main = host.launch(BackupMainFragActivity.class);
		// login presses the cloud-up button itself while logged out; the press below is the real
		// upload, which asks for confirmation first.
		login(main);
		click(main, "iv_cloud_up");
		clickDialogOk();
		// Waits five seconds for the upload to finish.
		host.run(5000);

		// Counts only this user's rows, matched on user_id.
		assertEquals(2, server().table("cloud_contact").findAll("user_id", userId).size());
		assertEquals(2, server().table("cloud_calllog").findAll("user_id", userId).size());
		View cloudTab = page(main, CloudBackupFragment.class);
		// The row text is also the assertion message, so a failure shows what the tab actually
		// displays.
		assertTrue(rowText(cloudTab, "sl_contact"), rowText(cloudTab, "sl_contact").startsWith("Cloud: 2"));
		assertTrue(rowText(cloudTab, "sl_calllog"), rowText(cloudTab, "sl_calllog").startsWith("Cloud: 2"));
		assertTrue(rowText(cloudTab, "sl_browser"), rowText(cloudTab, "sl_browser").startsWith("Cloud: 2"));

		click(main, "iv_share");
		Intent chooser = shadowOf(main).getNextStartedActivity();
		// A chooser wraps the send intent in EXTRA_INTENT; when there is no wrapped intent, the
		// started intent is itself taken as the send intent.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT) != null ? (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT) : chooser;
		assertEquals("I have backed up 2 contacts, 2 call logs and 2 messages.", send.getStringExtra(Intent.EXTRA_TEXT));
		// The share also writes an image to the cache directory, and it must not be empty.
		assertTrue(new File(AppConfig.getInstance().getCachePath(), "share_backup.jpg").length() > 0);
	}

	@Test
	public void listHostsOpenThePageTheirExtrasAskFor() {
		// Each row holds a type code and then the expected page class for index 0, 1, 2, all
		// relative to the package com.mellenia.android.backup.ui.
		String[][] pages = {
				{"1", "contact.detail.ContactListFragment2", "contact.detail.ContactBackupFragment", "contact.detail.ContactListFragment"},
				{"2", "calllog.CallLogListFragment", "calllog.CalllogSelectFragment", "calllog.CalllogBackupFragment"},
				{"3", "message.ConversationListFragment2", "message.MessageGroupFragment", "message.ConversationListFragment"},
				{"4", "calendar.LocalEventListFragment", "calendar.CloudEventListFragment", "calendar.CalendarListFragment"},
				{"5", "bookmark.BookmarkListFragment", "bookmark.BookmarkCloudListFragment", "bookmark.BookmarkLocalListFragment"},
				{"6", "fragment.backup.alarm.AlarmSystemFragment", "fragment.backup.alarm.AlarmCloudFragment", "fragment.backup.alarm.AlarmLocalFragment"},
				{"7", "apps.AppsListFragment", "fragment.backup.apps.AppsCloudFragment", "fragment.backup.apps.AppsLocalFragment"},
				{"8", "cloudapps.GroupCountFragment", "cloudapps.NewestAppsFragment"},
				{"9", "calendar.CalendarListFrag", "calendar.CalendarDeleteFrag", "calendar.CalendarBackupFrag"},
				{"101", "overview.LocalOverviewFragment", "overview.CloudOverviewFragment", "overview.FileOverviewFragment"}};
		List<String> wrong = new ArrayList<String>();
		for (String[] type : pages) {
			// The index runs from 0 to length − 2, one for each page name; for example type 8 has
			// two names, so it is tried with index 0 and index 1.
			for (int index = 0; index < type.length - 1; index++) {
				Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackupListFragActivity.class);
				intent.putExtra("index", index).putExtra("type", Integer.parseInt(type[0]));
				check(intent, type[index + 1], wrong);
			}
		}
		// These single-page types go to the other host and carry only a type extra, no index.
		String[][] single = {{"102", "contact.detail.ContactInvalidFragment"}, {"103", "contact.detail.ContactPhonePickerFragment"},
				{"105", "contact.detail.ContactManagerFragment"}, {"106", "contact.detail.ContactMergeFragment"}, {"201", "calllog.CalllogFrag"}};
		for (String[] type : single) {
			check(new Intent(RuntimeEnvironment.getApplication(), Backup1ListFragActivity.class).putExtra("type", Integer.parseInt(type[0])), type[1], wrong);
		}
		// Comparing with an empty list makes a failure print every mismatch at once.
		assertEquals(new ArrayList<String>(), wrong);
	}

	@Test
	public void discoverTabOpensToolsSoundAppMarketAndExportsVcards() throws Exception {
		contact("Ann Lee", "5550100");
		contact("Bob Ray", "5550111");
		createUser("ann", "secret1");
		// One Maps row with the later date and two Chat rows with the earlier date. The newest
		// list should show Maps before Chat, and the count ranking should show Chat (two rows)
		// before Maps (one row).
		for (String[] app : new String[][] {{"7", "Maps", "com.example.maps", "2026-01-02 00:00:00"},
				{"8", "Chat", "com.example.chat", "2026-01-01 00:00:00"}, {"9", "Chat", "com.example.chat", "2026-01-01 00:00:00"}}) {
			server().table("cloud_apps").insert(new JSONObject().put("user_id", Long.parseLong(app[0])).put("app_name", app[1])
					.put("packages", app[2]).put("version", "1.0").put("date", app[3]));
		}
		Activity main = host.launch(BackupMainFragActivity.class);
		login(main);
		click(main, "rb_main_tab3");

		// The contact tools entry starts its host for a result, with type 105.
		click(main, "contact_manager");
		Intent tools = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(105, tools.getIntExtra("type", 0));
		List<String> wrong = new ArrayList<String>();
		check(tools, "contact.detail.ContactManagerFragment", wrong);

		// Empties the queue of activities started from main before the next click.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// the pages opened so far may have started others
		}
		click(main, "app_sound_effect");
		Intent sound = shadowOf(main).getNextStartedActivityForResult().intent;
		// The default of true makes a missing extra fail just as a true value would.
		assertFalse(sound.getBooleanExtra("main_app", true));
		Activity soundApp = host.buildFor(sound).get();
		// Checks every activity that the sound app itself started.
		for (Intent started; (started = shadowOf(soundApp).getNextStartedActivity()) != null; ) {
			assertFalse(started.getComponent().getClassName().endsWith("SplashActivity"));	// no splash when opened from the Backup app
		}

		click(main, "app_market");
		Intent market = shadowOf(main).getNextStartedActivityForResult().intent;
		check(market, "cloudapps.NewestAppsFragment", wrong);	// the entry asks for page 1
		assertEquals(new ArrayList<String>(), wrong);
		Activity marketPage = host.buildFor(market).get();
		// Lets the market page load its two lists from the server.
		host.run(1500);
		List<String> newest = AppHost.visibleTexts(page(marketPage, NewestAppsFragment.class));
		List<String> ranking = AppHost.visibleTexts(page(marketPage, GroupCountFragment.class));
		// If Maps is missing, indexOf returns −1 and the first test fails. If Chat is missing,
		// Maps cannot come before index −1, so the assertion fails as well.
		assertTrue(newest.toString(), newest.indexOf("Maps") >= 0 && newest.indexOf("Maps") < newest.indexOf("Chat"));
		assertTrue(ranking.toString(), ranking.indexOf("Chat") >= 0 && ranking.indexOf("Chat") < ranking.indexOf("Maps"));

		click(main, "contact_vcard_export");
		clickDialogOk();
		host.run(2000);
		String vcf = new String(java.nio.file.Files.readAllBytes(new File(AppConfig.getInstance().getBackupDir(), "contacts.vcf").toPath()), "UTF-8");
		// Splitting on the marker gives one more piece than there are cards; two cards give three
		// pieces.
		assertEquals(2, vcf.split("BEGIN:VCARD").length - 1);
		// The export writes the seeded number 5550100 as 555-0100.
		assertTrue(vcf, vcf.contains("FN:Ann Lee") && vcf.contains("TEL;CELL:555-0100") && vcf.contains("FN:Bob Ray") && vcf.contains("TEL;CELL:555-0111"));
	}

	@Test
	public void userCenterOpensBackupAndAppSettings() {
		Activity main = host.launch(BackupMainFragActivity.class);
		click(main, "rb_main_tab4");
		// The app settings entry starts its host for a result, with type 3.
		click(main, "sl_setting");
		assertEquals(3, shadowOf(main).getNextStartedActivityForResult().intent.getIntExtra("type", 0));
		click(main, "sl_backup_setting");
		Activity settings = host.buildFor(shadowOf(main).getNextStartedActivityForResult().intent).get();
		host.run(200);
		// The backup settings page shows the configured local backup path.
		assertTrue(AppHost.visibleTexts(settings.getWindow().getDecorView()).contains(AppConfig.getInstance().getLocalPath()));

		click(settings, "sl_app_setting");
		Activity appSettings = host.buildFor(shadowOf(settings).getNextStartedActivityForResult().intent).get();
		host.run(200);
		// Reads the setting before the click, so the test holds whichever way it starts.
		boolean shown = PreferenceCache.isShowSystemApp();
		View row = view(appSettings, "sl_show_system_app");
		// The switch is the chb_onoff view inside the row, not the row itself.
		row.findViewById(appSettings.getResources().getIdentifier("chb_onoff", "id", appSettings.getPackageName())).performClick();
		assertEquals(!shown, PreferenceCache.isShowSystemApp());
	}

	@Test
	public void installedAppsPageBacksUpTheChosenAppToAnApkFile() throws Exception {
		// The apk is just a small text file, so the copy can be compared with it byte for byte.
		File apk = File.createTempFile("notes", ".apk");
		java.nio.file.Files.write(apk.toPath(), "PK notes".getBytes("UTF-8"));
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.notes";
		info.versionName = "2.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.sourceDir = apk.getPath();
		info.applicationInfo.publicSourceDir = apk.getPath();
		info.applicationInfo.nonLocalizedLabel = "Notes";
		// Registers the package with the shadow package manager, with its source pointing at the
		// temp file.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		host.launch(BackupMainFragActivity.class);

		// Type 7 with index 0 opens AppsListFragment, as in the table of
		// listHostsOpenThePageTheirExtrasAskFor.
		Activity apps = host.buildFor(new Intent(RuntimeEnvironment.getApplication(), BackupListFragActivity.class).putExtra("index", 0).putExtra("type", 7)).get();
		host.run(1000);
		View page = page(apps, AppsListFragment.class);
		// The pull-to-refresh view wraps a plain ListView, and getRefreshableView returns that
		// ListView.
		ListView list = ((PullToRefreshListView) page.findViewById(id(apps, "listview"))).getRefreshableView();
		// Leaves out header and footer views, so only app rows are counted.
		int listed = list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		assertTrue(listed > 0);
		assertEquals(listed + " apps", ((EditText) page.findViewById(id(apps, "et_search"))).getHint().toString());	// the search bar counts them
		// Builds each row through the adapter and long-presses every row that shows the Notes
		// label.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (AppHost.visibleTexts(row).contains("Notes")) {
				longClickable(row).performLongClick();	// selects it in edit mode
			}
		}
		page.findViewById(id(apps, "btn_backup")).performClick();
		clickDialogOk();
		host.run(2000);
		// The saved file is named label_version.apk, so Notes at version 2.0 becomes
		// Notes_2.0.apk.
		File saved = new File(AppConfig.getInstance().getAppsPath(), "Notes_2.0.apk");
		assertEquals("PK notes", new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8"));
	}

	// ---------------------------------------------------------------------------------------------

	private static int id(Activity activity, String name) {
		// Resolves an id by name in the app's package; getIdentifier returns 0 when there is no
		// such id.
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	private static CheckBox contactChoice(Activity main, Class<? extends Fragment> tab) {
		// Looks inside the given tab's fragment view first, because both tabs use the same row and
		// switch ids.
		return (CheckBox) page(main, tab).findViewById(id(main, "sl_contact")).findViewById(id(main, "chb_onoff"));
	}

	/**
	 * A depth-first search that checks a view before its children; it returns the first
	 * long-clickable view, or null if there is none.
	 */
	private static View longClickable(View v) {
		if (v.isLongClickable()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = longClickable(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Opens the host that the intent names and notes when the page shown is not the expected one. */
	private void check(Intent intent, String page, List<String> wrong) {
		// A prefix naming the host and its extras, so each mismatch line shows which intent
		// produced it.
		String what = intent.getComponent().getShortClassName() + " " + intent.getExtras() + ": ";
		try {
			FragmentActivity activity = (FragmentActivity) host.buildFor(intent).get();
			host.run(200);
			ViewPager pager = (ViewPager) view(activity, "viewpager");
			String shown = null;
			for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
				// The page on screen is taken to be the fragment whose view shares a parent with
				// the pager's first child and whose menu is visible. If several match, the last
				// one wins; if none match, shown stays null and is recorded as null.
				if (f.getView() != null && f.getView().getParent() == pager.getChildAt(0).getParent() && f.isMenuVisible()) {
					shown = f.getClass().getName();
				}
			}
			// Expected names are relative, so the package prefix is added before comparing.
			if (!("com.mellenia.android.backup.ui." + page).equals(shown)) {
				wrong.add(what + shown);
			}
			// Finishes the host so that pages from earlier intents do not pile up.
			activity.finish();
		} catch (Throwable e) {
			e.printStackTrace();
			wrong.add(what + e);
		}
	}

	/** Registers a user at the server stand-in, as the register screen does. */
	private long createUser(String name, String password) throws Exception {
		// Posts the same JSON body as the register screen does, on a fresh connection for each
		// call.
		HttpURLConnection conn = (HttpURLConnection) new URL(host.server.getBaseUrl() + "/api/UserCenter/CreateUser").openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json");
		OutputStream out = conn.getOutputStream();
		out.write(new JSONObject().put("user_name", name).put("password", password).toString().getBytes("UTF-8"));
		out.close();
		// Reading the response code sends the request, and the test requires status 200.
		assertEquals(200, conn.getResponseCode());
		// Closes the response stream so the exchange completes.
		conn.getInputStream().close();
		// Finds the new row by user_name in the server's user table and returns its user_id.
		return server().users().find("user_name", name).getLong("user_id");
	}

	private Store server() {
		return host.server.getStore();
	}

	/** Logs in as ann through the login screen that the cloud tab opens for a user not logged in. */
	private void login(Activity main) {
		click(main, "iv_cloud_up");
		// The cloud button opened the login screen, and this builds that screen from the started
		// intent.
		Activity login = host.buildFor(shadowOf(main).getNextStartedActivity()).get();
		((EditText) view(login, "user_name")).setText("ann");
		((EditText) view(login, "password")).setText("secret1");
		click(login, "btn_login");
		host.run(1000);
		// The login screen finishes itself only after a successful login, which this checks.
		assertTrue(login.isFinishing());
	}

	private static View page(Activity main, Class<? extends Fragment> type) {
		// Returns the view of the first fragment of the given type; a missing fragment fails with
		// the type's simple name.
		for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError(type.getSimpleName());
	}

	private static String rowText(View page, String row) {
		// Finds the row by id inside the page, then reads that row's tv_message text.
		View item = page.findViewById(page.getResources().getIdentifier(row, "id", page.getContext().getPackageName()));
		return ((TextView) item.findViewById(page.getResources().getIdentifier("tv_message", "id", page.getContext().getPackageName()))).getText().toString();
	}

	private static View view(Activity activity, String name) {
		// Fails with the id name when the view is missing, rather than with a later
		// NullPointerException.
		View v = activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
		assertNotNull(name, v);
		return v;
	}

	private void click(Activity activity, String name) {
		view(activity, name).performClick();
		// Gives the click's work 300 ms to settle.
		host.run(300);
	}

	private void clickDialogOk() {
		// Clicks btnOK on the newest dialog shown, looked up in the dialog's own context.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(dialog.getContext().getResources().getIdentifier("btnOK", "id", dialog.getContext().getPackageName())).performClick();
		host.run(200);
	}

	private void contact(String name, String number) {
		// Inserts an empty raw contact and takes its new row id from the returned URI; the name
		// and the mobile number rows below both link to that id.
		long rawId = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
		v.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		v.put(StructuredName.DISPLAY_NAME, name);
		cr.insert(ContactsContract.Data.CONTENT_URI, v);
		v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
		v.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		v.put(Phone.NUMBER, number);
		v.put(Phone.TYPE, Phone.TYPE_MOBILE);
		cr.insert(ContactsContract.Data.CONTENT_URI, v);
	}

	private void seedPhone() {
		contact("Ann Lee", "5550100");
		contact("Bob Ray", "5550111");
		for (int i = 1; i <= 2; i++) {
			ContentValues v = new ContentValues();
			// The loop gives numbers 5550201 and 5550202 with call types 1 and 2, dates 1000000
			// and 2000000, and durations 10 and 20.
			v.put("number", "555020" + i);
			v.put("date", 1000000L * i);
			v.put("duration", 10 * i);
			v.put("type", i);
			cr.insert(Uri.parse("content://call_log/calls"), v);
			v = new ContentValues();
			v.put("address", "555030" + i);
			v.put("body", "hello " + i);
			v.put("date", 2000000L * i);
			v.put("type", i);
			cr.insert(Uri.parse("content://sms"), v);
			v = new ContentValues();
			v.put("title", "site " + i);
			v.put("url", "http://site" + i + ".example/");
			v.put("bookmark", 1);
			cr.insert(Uri.parse("content://browser/bookmarks"), v);
		}
		ContentValues v = new ContentValues();
		v.put("name", "home");
		v.put("calendar_displayName", "Home");
		v.put("account_name", "home");
		v.put("account_type", "LOCAL");
		// The event below refers to this calendar's row id, so the calendar is inserted first.
		long calId = ContentUris.parseId(cr.insert(Uri.parse("content://com.android.calendar/calendars"), v));
		v = new ContentValues();
		v.put("calendar_id", calId);
		v.put("title", "dentist");
		v.put("dtstart", 3000000L);
		v.put("dtend", 3600000L);
		v.put("eventTimezone", "UTC");
		cr.insert(Uri.parse("content://com.android.calendar/events"), v);
	}

	/**
	 * Each row is a store URI followed by the columns that phoneData reads. emptyPhone deletes
	 * from the same URIs, and contacts are compared only by their data1 column.
	 */
	private static final String[][] STORES = {
			{"content://com.android.contacts/data", "data1"},
			{"content://call_log/calls", "number", "date", "type"},
			{"content://sms", "address", "body", "type"},
			{"content://com.android.calendar/events", "title", "dtstart"},
			{"content://browser/bookmarks", "title", "url"}};

	/** The rows of the phone stores, as sorted lines of their main fields. */
	private List<String> phoneData() {
		List<String> rows = new ArrayList<String>();
		for (String[] store : STORES) {
			Cursor c = cr.query(Uri.parse(store[0]), null, null, null, null);
			while (c.moveToNext()) {
				StringBuilder row = new StringBuilder(store[0]);
				for (int i = 1; i < store.length; i++) {
					row.append('|').append(c.getString(c.getColumnIndex(store[i])));
				}
				rows.add(row.toString());
			}
			c.close();
		}
		// Sorting makes the comparison independent of the order in which providers return rows.
		Collections.sort(rows);
		return rows;
	}

	/**
	 * Deletes raw contacts, then every store in STORES, then the calendars, which phoneData does
	 * not read.
	 */
	private void emptyPhone() {
		cr.delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
		for (String[] store : STORES) {
			cr.delete(Uri.parse(store[0]), null, null);
		}
		cr.delete(Uri.parse("content://com.android.calendar/calendars"), null, null);
	}
}
