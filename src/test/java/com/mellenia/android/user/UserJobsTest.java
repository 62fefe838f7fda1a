/*
 * Tests the user-center flows (login, registration, logout and automatic re-login, profile and
 * account-safety edits, password recovery, settings, feedback and donations) by driving the app's
 * screens from the Me tab of the Backup main activity. Outcomes are checked in the in-process
 * server's store, the app's local login and donation database, and the application's current user.
 * Each screen a button opens is picked up from the recorded start intents by next() and then
 * built, so clicks and next() calls must alternate in the order the app starts activities. The
 * static session id and the saved logins outlive a test, so setUp and tearDown clear them.
 */
package com.mellenia.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mellenia.android.backup.ui.activity.BackupMainFragActivity;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.MelleniaAPIConfig;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.pay.PayService;
import com.mellenia.android.start.AppHost;
import com.mellenia.android.stub.server.UserDictApi;
import com.mellenia.android.stub.server.UserDonationApi;
import com.android.common.MobileUtils;
import com.mellenia.android.ui.view.ItemQuestionAnswerView;
import com.mellenia.android.user.db.DonationDao;
import com.mellenia.android.user.db.LoginDao;
import com.mellenia.android.user.db.UserDatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The user-center jobs, driven from the backup program's start against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {

	private AppHost host;
	private Activity main;

	@Before
	public void setUp() throws Exception {
		// the phone's storage card is in, as the user database needs
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The API session id is static, so a session left by an earlier test is cleared before the
		// host starts.
		MelleniaAPI.setSessionId(null);
		forgetLogins();
		host = new AppHost().start();
		main = host.launch(BackupMainFragActivity.class);
		// Opens the fourth main tab, which holds the user-center views every test starts from.
		click(main, "rb_main_tab4");
	}

	@After
	public void tearDown() {
		host.stop();
		forgetLogins();
	}

	/** The user database is kept in statics across tests: forgets the logins and donations saved there. */
	static void forgetLogins() {
		// getInstance can be null before the database has first been opened, and then there is
		// nothing to clear.
		if (UserDatabaseHelper.getInstance() != null) {
			UserDatabaseHelper.getInstance().openDatabase().execSQL("DELETE FROM user_login");
			UserDatabaseHelper.getInstance().openDatabase().execSQL("DELETE FROM user_donation");
		}
	}

	static String toast() {
		// Joins the texts visible in the latest toast's view into a list and returns its string
		// form, which is why the tests compare with "[" + message + "]".
		return AppHost.visibleTexts(ShadowToast.getLatestToast().getView()).toString();
	}

	static String str(String name) {
		Context c = RuntimeEnvironment.getApplication();
		// Resolves a string resource by its name at run time.
		return c.getString(c.getResources().getIdentifier(name, "string", c.getPackageName()));
	}

	/** Clicks a view of the Me tab's user view. */
	void clickCenter(Activity a, String name) {
		// The main activity names its user view "user_center". Any other activity is expected to
		// call it "my_user_center".
		View center = view(a, a == main ? "user_center" : "my_user_center");
		center.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName())).performClick();
		host.run(300);
	}

	/** Opens the account screen (AccountSettingFragment) from the Me tab. */
	Activity account() {
		clickCenter(main, "ll_user_login");
		// The account screen is the next activity the tap starts.
		return next();
	}

	/** Types into the open InputDialog and presses OK. */
	void inputDialog(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(d.getContext().getResources().getIdentifier("et_input", "id", d.getContext().getPackageName()))).setText(text);
		d.findViewById(d.getContext().getResources().getIdentifier("btnOK", "id", d.getContext().getPackageName())).performClick();
		// Gives the dialog's save request 800 ms of looper time to complete.
		host.run(800);
	}

	JSONObject serverUser(String name) {
		// Returns the live server row for that user name, so later reads see any changes the
		// server makes to it.
		return host.server.getStore().users().find("user_name", name);
	}

	/** The view of that id name, the shown one when several have it. */
	static View view(Activity a, String name) {
		int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
		List<View> found = new ArrayList<View>();
		find(a.getWindow().getDecorView(), id, found);
		// Fails with the id name as its message when no view carries that id.
		assertTrue(name, !found.isEmpty());
		for (View v : found) {
			if (v.isShown()) {
				return v;
			}
		}
		// Falls back to the first match when none is shown, so a click on a hidden view still
		// happens.
		return found.get(0);
	}

	static void find(View v, int id, List<View> found) {
		// A depth-first walk that collects every view with the id, the root included.
		if (v.getId() == id) {
			found.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				find(((ViewGroup) v).getChildAt(i), id, found);
			}
		}
	}

	void click(Activity a, String name) {
		view(a, name).performClick();
		// Each click is followed by 300 ms of looper time so its handlers and any started screens
		// run.
		host.run(300);
	}

	static void type(Activity a, String name, String text) {
		((EditText) view(a, name)).setText(text);
	}

	/** Opens the first activity the app started since the last call (the splash aside). */
	Activity next() {
		Intent intent = null;
		// Drains every recorded start, keeping only the first one that is not the splash screen,
		// so the next call sees only activities started after this one.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (intent == null && !i.getComponent().getClassName().endsWith("SplashActivity")) {
				intent = i;
			}
		}
		// Fails when the last click started no screen besides the splash.
		assertNotNull(intent);
		// Builds the activity from the captured intent through the host, so it runs with the
		// extras the app put in the intent.
		return host.buildFor(intent).get();
	}

	Activity login(String name, String password) {
		// Opens the login screen from the Me tab and submits the given name and password, then
		// gives the request a second of looper time.
		clickCenter(main, "btn_login");
		Activity login = next();
		type(login, "user_name", name);
		type(login, "password", password);
		click(login, "btn_login");
		host.run(1000);
		return login;
	}

	@Test
	public void logInSavesTheLoginAndAWrongPasswordIsRefused() {
		// A wrong password must leave no user set and keep the login screen open.
		Activity login = login("admin", "bad");
		assertNull(BaseApplication.getApplication().getUserInfo());
		assertTrue(!login.isFinishing());
		type(login, "password", "admin123");
		click(login, "btn_login");
		host.run(1000);
		// The seeded admin account has user id 10000.
		assertEquals(10000, BaseApplication.getApplication().getUserInfo().getUserId());
		assertTrue(login.isFinishing());
		assertEquals("admin123", LoginDao.getLastLogin().getPassword());
		Cursor c = LoginDao.findLoginCursor("admin");
		c.moveToFirst();
		// The saved login hands back the plain password, but the column stored in the database
		// does not hold it as typed.
		assertTrue(!"admin123".equals(c.getString(c.getColumnIndex("password"))));
		c.close();
		// the saved logins live in the app's own database folder, not on shared storage
		assertTrue(UserDatabaseHelper.getInstance().openDatabase().getPath().endsWith("databases" + File.separator + "mellenia_user.db"));
	}

	@Test
	public void registerFollowsTheRulesAndTheNewUserSeesNoAdminConsole() {
		clickCenter(main, "ll_register");
		Activity reg = next();
		host.run(800);
		// The spinner offers two apps and is visible.
		assertEquals(2, ((Spinner) view(reg, "sp_app")).getCount());	// the two programs
		assertEquals(View.VISIBLE, view(reg, "sp_app").getVisibility());
		type(reg, "user_name", "9lives");
		type(reg, "nick_name", "Nine");
		type(reg, "password", "abc12345");
		type(reg, "enter_pwd", "abc12345");
		click(reg, "btn_register");
		// A user name beginning with a digit ("9lives") is refused with the account-format message
		// before any request is sent.
		assertEquals("[" + str("user_account_format_error") + "]", toast());
		host.run(600); // past the button's debounce
		type(reg, "user_name", "lives9");
		type(reg, "password", "12345678");
		click(reg, "btn_register");
		// An all-digit password ("12345678") is refused with the message asking for a mix.
		// "abc12345" then passes.
		assertEquals("[" + str("user_password_format_include_message") + "]", toast());
		host.run(600);
		type(reg, "password", "abc12345");
		click(reg, "btn_register");
		host.run(1000);
		assertTrue(reg.isFinishing());
		assertEquals("Nine", serverUser("lives9").optString("nickname"));
		assertEquals("lives9", BaseApplication.getApplication().getUserInfo().getUserName());
		assertEquals("abc12345", LoginDao.getLastLogin().getPassword());
		Activity account = account();
		// A newly registered user does not get the admin-account row on the account screen.
		assertEquals(View.GONE, view(account, "sl_admin_account").getVisibility());
		// logged in once: the calls that need a login use the new user's session (no 2100, no second login)
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.mellenia.android.core.userlogin.succ.action".equals(i.getAction())).count());
	}

	@Test
	public void adminOpensTheConsoleAndLogsOut() {
		login("admin", "admin123");
		Activity account = account();
		click(account, "sl_admin_account");
		Activity admin = next();
		assertEquals("UserAdFragActivity", admin.getClass().getSimpleName());
		host.run(1000);
		// The first ten characters of the server's current time, which the console is expected to
		// show next to the user count of 1.
		String day = com.mellenia.android.stub.server.Store.now().substring(0, 10);
		assertTrue(AppHost.visibleTexts(admin.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Users: 1", day)));
		String session = BaseApplication.getApplication().getUserInfo().getSessionId();
		assertNotNull(host.server.getStore().getSessionUser(session));
		click(account, "sl_user_exit");
		host.run(500);
		assertNull(BaseApplication.getApplication().getUserInfo());
		// Logging out also removes the session from the server, not only from the app.
		assertNull(host.server.getStore().getSessionUser(session));
		// The saved login is marked as logged out, which is what stops the next start from logging
		// in automatically.
		assertTrue(LoginDao.getLastLogin().isLogout());
		assertTrue(account.isFinishing());
		host.launch(BackupMainFragActivity.class);	// the next start does not log in again
		host.run(1000);
		assertNull(BaseApplication.getApplication().getUserInfo());
	}

	@Test
	public void autoLoginAtTheNextStartAndAfterA2100() {
		login("admin", "admin123");
		// Clears the in-memory user and session but keeps the saved login, so the relaunch must
		// log in from it.
		BaseApplication.getApplication().setUserInfo(null);
		MelleniaAPI.setSessionId(null);
		host.launch(BackupMainFragActivity.class);
		host.run(1000);
		String session = BaseApplication.getApplication().getUserInfo().getSessionId();
		assertNotNull(host.server.getStore().getSessionUser(session));
		// the server forgets the session: the next call answers 2100 and the app logs in again
		host.server.getStore().removeSession(session);
		Activity account = account();
		click(account, "sl_user_info");
		next();
		host.run(1500);
		String again = BaseApplication.getApplication().getUserInfo().getSessionId();
		// The automatic re-login produced a different session, and the server knows that new one.
		assertTrue(!session.equals(again));
		assertNotNull(host.server.getStore().getSessionUser(again));
	}

	@Test
	public void profileFieldAndSex() {
		login("admin", "admin123");
		Activity account = account();
		click(account, "sl_user_info");
		Activity info = next();
		host.run(800);
		click(info, "sl_user_nick");
		// The nickname edit goes through the input dialog's OK and is then checked on the server
		// row.
		inputDialog("Boss");
		assertEquals("Boss", serverUser("admin").optString("nickname"));
		click(info, "sl_user_sex");
		host.run(800);
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Compares only the class's simple name, by stripping everything up to the last dot of the
		// short class name.
		assertEquals("UserDictListActivity", pick.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		// Hands the info screen a picker result of 1. The server is then expected to hold sex 2
		// for the admin.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result", 1));
		host.run(800);
		assertEquals(2, serverUser("admin").optInt("sex"));
	}

	@Test
	public void accountSafetyPasswordMobileAndQuestions() {
		login("admin", "admin123");
		Activity account = account();
		click(account, "sl_user_account");
		Activity safe = next();
		host.run(500);
		click(safe, "sl_update_pwd");
		Activity pwd = next();
		type(pwd, "old_password", "wrong1x");
		type(pwd, "new_password", "admin456x");
		type(pwd, "enter_password", "admin456x");
		click(pwd, "btn_submit");
		host.run(800);
		// A wrong old password leaves the server's password unchanged at "admin123".
		assertEquals("admin123", serverUser("admin").optString("password"));
		type(pwd, "old_password", "admin123");
		click(pwd, "btn_submit");
		host.run(800);
		assertEquals("admin456x", serverUser("admin").optString("password"));
		assertTrue(pwd.isFinishing());

		click(safe, "sl_user_mobile");
		Activity mobile = next();
		type(mobile, "user_mobile", "13800138000");
		click(mobile, "btn_next");
		host.run(800);
		// After "next", the verification-code field holds a six-character code, which the submit
		// then uses.
		assertEquals(6, ((EditText) view(mobile, "user_code")).getText().length());
		click(mobile, "btn_submit");
		host.run(800);
		assertEquals("13800138000", serverUser("admin").optString("mobile"));
		assertEquals("13800138000", BaseApplication.getApplication().getUserInfo().getMobile());

		click(safe, "sl_user_pwd_question");
		Activity ques = next();
		host.run(1000);
		// Fills all three question answers. Their question choices are left as the screen loaded
		// them.
		for (int i = 1; i <= 3; i++) {
			((ItemQuestionAnswerView) view(ques, "iqav_ques" + i)).setAnswer("answer" + i);
		}
		click(ques, "btn_ok");
		host.run(800);
		// Question answers are stored per user, found by the admin's id 10000.
		JSONObject row = host.server.getStore().table("pwd_question").find("user_id", 10000L);
		assertEquals("answer3", row.optString("answer3"));
	}

	@Test
	public void passwordRecoveryByQuestionsMobileAndEmail() throws Exception {
		JSONObject admin = serverUser("admin");
		// Gives the admin a mobile number and a validated email directly in the server row, so the
		// recovery by mobile and by email can find them.
		admin.put("mobile", "13900139000").put("email", "admin@example.com").put("email_validate", 1);
		// All three seeded questions use the first question id from the dictionary table, with
		// answers "a", "b" and "c".
		long q = host.server.getStore().table(UserDictApi.QUESTION).list().get(0).optLong("id");
		host.server.getStore().table("pwd_question").insert(new JSONObject().put("user_id", 10000L)
				.put("question_id1", q).put("answer1", "a").put("question_id2", q).put("answer2", "b")
				.put("question_id3", q).put("answer3", "c"));
		clickCenter(main, "btn_login");
		Activity login = next();
		click(login, "tv_forget_pwd");
		Activity method = next();

		click(method, "btn_pwd_question");
		Activity ques = next();
		type(ques, "user_name", "admin");
		click(ques, "btn_user_next");
		host.run(1000);
		String[] answers = { "a", "b", "c" };
		for (int i = 1; i <= 3; i++) {
			((ItemQuestionAnswerView) view(ques, "iqav_ques" + i)).setAnswer(answers[i - 1]);
		}
		click(ques, "btn_submit");
		host.run(800);
		String shown = ((TextView) view(ques, "tv_new_pwd")).getText().toString();
		// The password shown after recovery is the one the server now holds, and it differs from
		// the original.
		assertEquals(serverUser("admin").optString("password"), shown);
		assertTrue(!"admin123".equals(shown));

		// The method-choice screen stays open, so each recovery route starts from it.
		click(method, "btn_pwd_mobile");
		Activity mobile = next();
		type(mobile, "user_mobile", "13900139000");
		click(mobile, "btn_next");
		host.run(800);
		click(mobile, "btn_submit");
		host.run(800);
		String byMobile = ((TextView) view(mobile, "tv_new_pwd")).getText().toString();
		assertEquals(serverUser("admin").optString("password"), byMobile);
		// Each recovery route sets a fresh password, so the mobile one differs from the question
		// one.
		assertTrue(!shown.equals(byMobile));

		click(method, "btn_pwd_email");
		Activity email = next();
		type(email, "user_email", "admin@example.com");
		click(email, "btn_send");
		host.run(800);
		String password = serverUser("admin").optString("password");
		assertTrue(!byMobile.equals(password));
		List<JSONObject> mails = host.server.getStore().table("mail").findAll("to", "admin@example.com");
		// The last mail to the admin's address ends with the new password, which is how the email
		// route delivers it.
		assertTrue(mails.get(mails.size() - 1).optString("content").endsWith(password));
	}

	@Test
	public void settingsClearTheCacheAndSetNoPhotosOnMobileData() throws Exception {
		File cached = new File(BaseApplication.getApplication().getAppCachePath(), "old.png");
		cached.getParentFile().mkdirs();
		// A 4096-byte file in the app cache, so the cache-size label should contain the digit 4.
		java.nio.file.Files.write(cached.toPath(), new byte[4096]);
		click(main, "sl_setting");
		Activity settings = next();
		host.run(800);
		assertTrue(AppHost.visibleTexts(view(settings, "sl_clear_cache")).toString().contains("4"));
		click(settings, "sl_clear_cache");
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(settings.getResources().getIdentifier("btnOK", "id", settings.getPackageName())).performClick();
		host.run(1000);
		assertTrue(!cached.exists());
		// Reads the current setting first, because it is a shared config, so the test checks that
		// a tap flips it and not a fixed value.
		boolean photo = MelleniaAPIConfig.getInstance().is2G3GPhoto();
		view(view(settings, "sl_no_wifi_photo"), "chb_onoff").performClick();
		host.run(300);
		assertEquals(!photo, MelleniaAPIConfig.getInstance().is2G3GPhoto());
	}

	static View view(View root, String name) {
		// Looks up a single id under a given root with findViewById, which returns the first
		// match, shown or not.
		return root.findViewById(root.getResources().getIdentifier(name, "id", root.getContext().getPackageName()));
	}

	@Test
	public void feedbackAddEditThenAdminRepliesSolvesAndDeletes() {
		// Feedback needs a logged-in user, and registering also logs the new user in.
		register("fbuser", "abc12345");
		click(main, "sl_setting");
		Activity settings = next();
		click(settings, "sl_feedback");
		Activity list = next();
		host.run(800);
		click(list, "main_right");
		Activity edit = next();
		type(edit, "et_title", "Crash");
		type(edit, "et_content", "It crashes");
		click(edit, "main_right");
		host.run(800);
		JSONObject row = host.server.getStore().table("feedback").find("title", "Crash");
		assertEquals("It crashes", row.optString("content"));
		// The list screen refreshes after the save, so the new title shows on it.
		assertTrue(AppHost.visibleTexts(list.getWindow().getDecorView()).contains("Crash"));	// the list was empty
		click(edit, "main_right"); // edit again
		host.run(600);
		type(edit, "et_content", "It crashes at start");
		click(edit, "main_right");
		host.run(800);
		// The row variable is the live server object, so it reflects the edit without being
		// fetched again.
		assertEquals("It crashes at start", row.optString("content"));

		Activity account = account();
		click(account, "sl_user_exit");
		login("admin", "admin123");
		click(main, "sl_setting");
		settings = next();
		click(settings, "sl_feedback");
		list = next();
		// The admin switches the list to its other tab before picking the item at position 1.
		click(list, "rb_tab_list");
		host.run(1000);
		ListView items = (ListView) shownList(list);
		items.performItemClick(null, 1, 0);
		host.run(300);
		edit = next();
		host.run(800);
		type(edit, "et_reply_content", "Fixed in 1.1");
		click(edit, "btn_solved");
		host.run(800);
		assertEquals("Fixed in 1.1", row.optString("reply_content"));
		// Marking the feedback solved stores the reply and sets its status to 2.
		assertEquals(2, row.optInt("status"));
		click(edit, "btn_delete");
		host.run(800);
		assertNull(host.server.getStore().table("feedback").find("title", "Crash"));
	}

	static ListView shownList(Activity a) {
		List<View> all = new ArrayList<View>();
		findLists(a.getWindow().getDecorView(), all);
		for (View v : all) {
			if (v.isShown()) {
				return (ListView) v;
			}
		}
		// Fails when no ListView is shown on the screen.
		throw new AssertionError("no list shown");
	}

	static void findLists(View v, List<View> found) {
		if (v instanceof ListView) {
			found.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				findLists(((ViewGroup) v).getChildAt(i), found);
			}
		}
	}

	void register(String name, String password) {
		clickCenter(main, "ll_register");
		Activity reg = next();
		type(reg, "user_name", name);
		type(reg, "nick_name", name);
		type(reg, "password", password);
		type(reg, "enter_pwd", password);
		click(reg, "btn_register");
		// Fills the nickname with the user name and waits a second for the registration and its
		// login.
		host.run(1000);
	}

	@Test
	public void myDonationsFromTheServerAndAnUnpaidDonationRecordsNothing() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// the phone's own id, as every phone has one
		android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4");
		host.server.getStore().table(UserDonationApi.TABLE).insert(new JSONObject().put("device", MobileUtils.getDeviceId(app))
				.put("order_no", "A1").put("price", 1.99).put("app_name", str("app_name")).put("date", "2026-01-02 03:04:05"));
		click(main, "sl_dotation");
		Activity list = next();
		host.run(1000);
		// Opening the list copies the server's donation for this device into the local table.
		assertEquals(1, DonationDao.listDonations(null, str("app_name")).size());
		assertTrue(AppHost.visibleTexts(list.getWindow().getDecorView()).toString().contains("1.99"));
		shownList(list).getChildAt(1).performClick(); // "donate again" (child 0 is the list header)
		host.run(1500);
		// An unpaid second donation adds no row, neither locally nor on the server.
		assertEquals(1, DonationDao.listDonations(null, str("app_name")).size());
		assertEquals(1, host.server.getStore().table(UserDonationApi.TABLE).size());
		// the same tap, paid, is recorded: the tap did reach the payment
		PayService.setPaidForTest(true);
		try {
			// Lets the earlier tap's handling finish before the second tap.
			host.run(600);
			shownList(list).getChildAt(1).performClick();
			host.run(1500);
			assertEquals(2, DonationDao.listDonations(null, str("app_name")).size());
		} finally {
			PayService.setPaidForTest(false);
		}
	}
}
