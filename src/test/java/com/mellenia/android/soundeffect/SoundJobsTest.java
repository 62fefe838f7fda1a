/*
 * Drives the Sound app end to end under Robolectric. setUp starts an AppHost with its server and
 * phone stores, and most tests then launch the main activity through its splash, tap views and
 * assert on three things: what is shown, the server tables reached through store, and the local
 * SQLite record table and sound files. Helpers find views by visible text or by id name, but only
 * among visible views that lie on a 480x800 screen after a forced layout and draw, so views on
 * off-screen pager pages are skipped. A tap on a view inside a list goes through the list's item
 * click, and steps are followed by host.run so the main looper and background threads can answer.
 * tearDown resets the static login, session and payment state that tests set.
 */
package com.mellenia.android.soundeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.DesUtils;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.bean.user.UserInfoBean;
import com.mellenia.android.backup.ui.activity.SoundListFragActivity;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.core.service.MediaPlayerService;
import com.mellenia.android.jni.JLAuth;
import com.mellenia.android.pay.PayService;
import com.mellenia.android.soundeffect.db.SoundEffectDbManager;
import com.mellenia.android.soundeffect.ui.activity.SoundMainFragActivity;
import com.mellenia.android.start.AppHost;
import com.mellenia.android.stub.server.Store;
import com.mellenia.android.ui.storage.SoundStorage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/** The Sound app's jobs, driven from its start (SoundMainFragActivity) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SoundJobsTest {

	/**
	 * Made fresh by setUp for every test; its server answers the app's requests and is stopped in
	 * tearDown.
	 */
	private AppHost host;
	/**
	 * The server's tables, read and written directly to seed data and to check what the app sent.
	 */
	private Store store;
	/**
	 * Set only by launch(), so tab(), openDetail() and the main-screen lookups need launch() to
	 * have run first.
	 */
	private Activity main;

	@Before
	public void setUp() throws Exception {
		// start() resets the app's static settings and session, points the API at the server and
		// registers the phone's stores, so the downloads below have mounted storage.
		host = new AppHost().start();
		// Removes earlier downloads so the file checks start empty; listFiles() gives null when
		// the folder is missing, which the loop guard covers, and only plain files directly in the
		// folder are removed.
		File[] sounds = new File(SoundStorage.getSoundInstance().getSoundPath(false)).listFiles();
		for (int i = 0; sounds != null && i < sounds.length; i++) {
			sounds[i].delete();
		}
		store = host.server.getStore();
		// Every source the media player opens reports a 600 ms duration and no preparation delay,
		// so previews can play without real audio.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
		MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
		// Binding to MediaPlayerService hands the app this built service's binder, since
		// Robolectric does not bind real services on its own.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(service, MediaPlayerService.class), service.onBind(null));
	}

	@After
	public void tearDown() {
		// Undoes the static state that the payment, login and session tests set, so it can't carry
		// into the next test.
		PayService.setPaidForTest(false);
		BaseApplication.getApplication().setUserInfo(null);
		MelleniaAPI.setSessionId(null);
		// Closing the local sound database lets the next test open it again on its fresh storage.
		if (SoundEffectDbManager.getInstance() != null) {
			SoundEffectDbManager.getInstance().close();
		}
		host.stop();
	}

	@Test
	public void mainTabListsTheCategoriesWithTheirSubCategorySounds() {
		launch();
		List<String> texts = AppHost.visibleTexts(main.getWindow().getDecorView());
		assertTrue(texts.containsAll(java.util.Arrays.asList("Ringtones", "Notifications", "Alarms")));
		need(main, "Old Phone");
		need(main, "Pop");
		// Choosing the Alarms category swaps the sub-category sounds, so an Alarms sound appears
		// and Old Phone is no longer on screen.
		tap(need(main, "Alarms"));
		host.run(1500);
		need(main, "Siren");
		assertNull(shown(main, "Old Phone"));
	}

	@Test
	public void rankTabShowsTheFixedRanksMostPlayedFirst() {
		launch();
		// The rank tab's id name; tab() clicks it and waits for the lists to load.
		tab("rb_main_tab2");
		tap(need(main, "Most played"));
		host.run(1500);
		assertTrue(row(need(main, "Fire Bell")) < row(need(main, "Soft Chime")));	// played 9 and 8 times
	}

	@Test
	public void sortGridOpensACategoryWithItsSubCategories() {
		launch();
		tab("rb_main_tab3");
		// With a null id, open() taps the grid cell's text and builds whichever activity that tap
		// starts.
		Activity screen = open(main, (TextView) search(find(main, "sgxv_category"), null, "Alarms"), null);
		need(screen, "Gentle");
		need(screen, "Loud");
		need(screen, "Morning Bird");
	}

	@Test
	public void labelSearchOpensTheSoundsOfALabel() {
		launch();
		tab("rb_main_tab4");
		EditText search = (EditText) find(main, "et_search");
		search.setText("zz");	// finds nothing first
		find(main, "iv_search").performClick();
		host.run(1500);
		search.setText("be");
		find(main, "iv_search").performClick();
		host.run(1500);
		// After searching "be", the label "loud" is not shown, while the "bell" label is opened
		// below.
		assertNull(shown(main, "loud"));
		Activity list = open(main, need(main, "bell"), null);
		need(list, "Old Phone");
		need(list, "Fire Bell");
		assertNull(shown(list, "Siren"));
	}

	@Test
	public void soundListPagesAndPreviewSendsThePlayCount() throws Exception {
		for (int i = 0; i < 22; i++) {
			// Each extra copies Old Phone's fields under a new title and an old update_date;
			// dropping id lets the table give each copy its own.
			JSONObject extra = new JSONObject(sound("Old Phone").toString()).put("title", "Extra " + i).put("update_date", "2000-01-01 00:00:00");
			extra.remove("id");
			store.table("se_sound").insert(extra);
		}
		launch();
		View row = need(main, "Old Phone");
		// Climbs from the title text to the row view whose parent is the list.
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		ListView list = (ListView) row.getParent();
		// 20 rows on the first page plus the list's header.
		assertEquals(1 + 20, list.getCount());	// the header and the first page
		list.setSelection(list.getCount() - 1);
		laidOut(main);
		// The pull is sent to the list's parent, which handles the gesture that loads the next
		// page; the list was first scrolled to its end and laid out again.
		pullUp((View) list.getParent());
		host.run(1500);
		// The second page brings the list to 24 rows plus the header.
		assertEquals(1 + 24, list.getCount());
		list.setSelection(0);
		laidOut(main);

		// Reads the server's count before the tap, so the assert only needs the one increment that
		// the preview sends.
		long before = sound("Old Phone").getLong("play_count");
		tap(need(main, "Old Phone"));
		host.run(1500);
		assertEquals(before + 1, sound("Old Phone").getLong("play_count"));
		// The preview also marks the local record of the sound as played.
		assertEquals(1, localRecord("Old Phone").getInt(localRecord("Old Phone").getColumnIndex("is_play")));
	}

	@Test
	public void detailCountsWhenLoggedOutAndKeepsRecordsInTheEncryptedLocalDb() throws Exception {
		launch();
		Activity detail = openDetail("Old Phone");
		long zhan = sound("Old Phone").getLong("zhan_count");
		// Logged out, the ll_zhan click still raises the sound's count on the server, and the
		// favourite goes only to the local database.
		find(detail, "ll_zhan").performClick();
		find(detail, "ll_favority").performClick();
		host.run(1500);
		assertEquals(zhan + 1, sound("Old Phone").getLong("zhan_count"));
		assertEquals(0, store.table("se_record").size());
		Cursor record = localRecord("Old Phone");
		assertEquals(1, record.getInt(record.getColumnIndex("is_favority")));
		String stored = record.getString(record.getColumnIndex("source_url"));
		// The stored url is not plain: decrypting it with the key from JLAuth.DBK() gives back the
		// server's source_url.
		assertFalse(stored.startsWith("http"));
		assertEquals(sound("Old Phone").getString("source_url"), DesUtils.decrypt(stored, JLAuth.DBK()));

		// The user center's Favourites list shows the locally kept favourite without a login.
		tab("rb_main_tab5");
		tap(need(main, "Favourites"));
		host.run(1500);
		need(main, "Old Phone");
	}

	@Test
	public void detailKeepsRecordsOnTheServerWhenLoggedIn() throws Exception {
		launch();
		Activity detail = openDetail("Old Phone");
		find(detail, "ll_down").performClick();	// logged out: the detail's login dialog
		// The download click, made while logged out, has just opened the login dialog, which is
		// the latest dialog shown.
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(detail.getResources().getIdentifier("user_name", "id", detail.getPackageName()))).setText("admin");
		((EditText) login.findViewById(detail.getResources().getIdentifier("password", "id", detail.getPackageName()))).setText("admin123");
		login.findViewById(detail.getResources().getIdentifier("btn_login", "id", detail.getPackageName())).performClick();
		host.run(1000);
		// Reads the id that the login put on the application, to find that user's server record.
		long userId = BaseApplication.getApplication().getUserInfo().getUserId();
		find(detail, "ll_zhan").performClick();
		find(detail, "ll_cai").performClick();
		find(detail, "ll_favority").performClick();
		host.run(1500);
		// Logged in, all three clicks land in the user's se_record row on the server instead of
		// the local table.
		JSONObject record = store.table("se_record").find("user_id", userId);
		assertEquals(1, record.getInt("zhan"));
		assertEquals(1, record.getInt("cai"));
		assertEquals(1, record.getInt("favority"));
	}

	@Test
	public void freeSoundDownloadsAndIsSetAsRingtone() throws Exception {
		// Logging in first lets the download click start at once instead of opening the login
		// dialog.
		login();
		launch();
		Activity detail = openDetail("Old Phone");
		find(detail, "ll_down").performClick();
		host.run(2000);
		// Downloads are saved under the sound's title with a .wav suffix.
		File file = new File(SoundStorage.getSoundInstance().getSoundPath(false), "Old Phone.wav");
		assertTrue(file.isFile());
		assertEquals(1, store.table("se_record").list().get(0).getInt("down"));

		// The right-hand button opens a menu activity for a result; answering index 0 picks the
		// entry that the next asserts check as the ringtone setting.
		find(detail, "main_right").performClick();
		ShadowActivity.IntentForResult menu = shadowOf(detail).getNextStartedActivityForResult();
		shadowOf(detail).receiveResult(menu.intent, Activity.RESULT_OK, new Intent().putExtra("index", 0));
		host.run(300);
		String ringtone = Settings.System.getString(detail.getContentResolver(), Settings.System.RINGTONE);
		assertNotNull(ringtone);
		// RingtoneManager adds the user id (0@) to the authority
		Cursor media = detail.getContentResolver().query(Uri.parse(ringtone.replace("://0@", "://")), null, "is_ringtone = 1", null, null);
		assertTrue(media.moveToFirst());
		// The ringtone row in the media store points at the file just downloaded.
		assertEquals(file.getAbsolutePath(), media.getString(media.getColumnIndex("_data")));
	}

	@Test
	public void paidSoundIsRefusedUntilTheOrderIsPaid() throws Exception {
		login();
		launch();
		Activity detail = openDetail("Pop Melody");
		File file = new File(SoundStorage.getSoundInstance().getSoundPath(false), "Pop Melody.wav");
		find(detail, "ll_down").performClick();
		host.run(2000);
		// The download click created an unpaid order, with pay_status 0, and nothing was saved.
		JSONObject order = store.table("se_order").list().get(0);
		assertEquals(0, order.getInt("pay_status"));
		assertFalse(file.exists());
		assertEquals(detail.getString(detail.getResources().getIdentifier("pay_failed", "string", detail.getPackageName())),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(
						detail.getResources().getIdentifier("tv_message", "id", detail.getPackageName()))).getText().toString());

		// the payment provider takes the money: the SDK answers paid and the provider calls the notify url
		PayService.setPaidForTest(true);
		// The server marks the order paid, so the second download click below finds it paid and
		// saves the file.
		notifyPaid(order);
		find(detail, "ll_down").performClick();
		host.run(2000);
		assertTrue(file.isFile());
	}

	@Test
	public void userCenterListsOrdersRecordsAndDownloadedFiles() throws Exception {
		long userId = login();
		JSONObject sound = sound("Morning Bird");
		// A paid order (pay_status 1) that the Bought list should show.
		store.table("se_order").insert(new JSONObject().put("user_id", userId).put("sound_id", sound.getLong("id"))
				.put("sound_name", "Morning Bird").put("order_no", "T9").put("source_url", sound.getString("source_url"))
				.put("new_url", "").put("source_price", 3.0).put("pay_price", 2.0).put("app_name", "Sound")
				.put("pay_mode", 1).put("pay_status", 1).put("update_date", Store.now()));
		// A server record with only favority set, which the Favourites list should show.
		store.table("se_record").insert(new JSONObject().put("user_id", userId).put("sound_id", sound("Siren").getLong("id"))
				.put("play", 0).put("down", 0).put("zhan", 0).put("cai", 0).put("favority", 1).put("update_date", Store.now()));
		File local = new File(SoundStorage.getSoundInstance().getSoundPath(false), "Mine.wav");
		// An empty file in the sound folder, which the On the phone list lists by its file name.
		new java.io.FileOutputStream(local).close();
		launch();
		tab("rb_main_tab5");
		host.run(1500);
		need(main, "Morning Bird");
		tap(need(main, "Favourites"));
		host.run(1500);
		need(main, "Siren");
		tap(need(main, "On the phone"));
		host.run(1500);
		assertTrue(AppHost.visibleTexts(main.getWindow().getDecorView()).contains("Mine.wav"));

		tap(need(main, "Bought"));
		host.run(500);
		// The order row's info icon opens that order's detail.
		Activity order = open(main, need(main, "Morning Bird"), "iv_info");
		need(order, "Morning Bird");
		assertFalse(order.findViewById(order.getResources().getIdentifier("ll_pay", "id", order.getPackageName())).isShown());	// paid
	}

	@Test
	public void contactRingtonePickerListsSystemAndServerSounds() {
		// A plain activity plays the caller that asks the sound list for a ringtone.
		Activity contact = Robolectric.buildActivity(Activity.class).setup().get();
		SoundListFragActivity.start(contact, 0, 57585, null);
		// Builds the picker from the intent that start() launched for a result from the caller.
		Activity picker = host.buildFor(shadowOf(contact).getNextStartedActivityForResult().intent).get();
		host.run(1500);
		tap(need(picker, "Beep-Beep"));
		host.run(300);
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Uri picked = result.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
		// A system sound's picked uri lies under the internal audio table of the media store.
		assertTrue(picked.toString().startsWith(MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString()));

		// The Cloud tab lists the server's sounds, including the paid one.
		tap(need(picker, "Cloud"));
		host.run(1500);
		need(picker, "Pop Melody");
	}

	// ---- helpers ----

	private void launch() {
		main = host.launch(SoundMainFragActivity.class);
		// Waits for the main screen's first requests to be answered.
		host.run(1000);
	}

	private long login() throws Exception {
		// Logs in without the UI: a server user and session, then the same session set on the API
		// and the application.
		long userId = store.users().insert(new JSONObject().put("user_name", "ann"));
		String session = store.createSession(userId);
		UserInfoBean user = new UserInfoBean();
		user.setUserId(userId);
		user.setSessionId(session);
		MelleniaAPI.setSessionId(session);
		BaseApplication.getApplication().setUserInfo(user);
		return userId;
	}

	private JSONObject sound(String title) throws Exception {
		return store.table("se_sound").find("title", title);
	}

	private Cursor localRecord(String title) {
		SQLiteDatabase db = SoundEffectDbManager.getInstance().getDatabase();
		// The test reads the record table directly, with title as a bound argument.
		Cursor cursor = db.rawQuery("SELECT * FROM record WHERE title = ?", new String[] { title });
		// Fails the test when the sound has no local record; the returned cursor already sits on
		// that row and is not closed here.
		assertTrue(cursor.moveToFirst());
		return cursor;
	}

	/** Clicks a tab of the main screen. */
	private void tab(String name) {
		find(main, name).performClick();
		// Waits for the loads that the tab starts.
		host.run(1500);
	}

	/** Opens the detail of a sound of the main tab's list by its info icon. */
	private Activity openDetail(String title) {
		// Finds the row by its title and clicks its info icon, not the row itself.
		Activity detail = open(main, need(main, title), "iv_info");
		host.run(1000);
		return detail;
	}

	/** Taps a row (or its view named by id) and opens the activity that the tap starts. */
	private Activity open(Activity from, TextView text, String id) {
		// With no id, the text itself is tapped, through its list when it has one.
		if (id == null) {
			tap(text);
		} else {
			View row = text;
			// The text must sit inside an AdapterView, else the climb fails with a cast error.
			while (!(row.getParent() instanceof AdapterView)) {
				row = (View) row.getParent();
			}
			find(row, id).performClick();
		}
		// Consumes the next activity that the tap made the from activity start, then builds it.
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		Activity screen = host.buildFor(next.intent).get();
		host.run(1500);
		return screen;
	}

	/** Taps a text: a row of its list, else the text's view (a tab). */
	private void tap(TextView text) {
		View row = text;
		// Climbs until the parent is a list or is no longer a View, which happens at the window's
		// root, so texts outside lists end at the root.
		while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		if (row.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) row.getParent();
			int pos = list.getPositionForView(row);
			// Goes through the list's item click listener with the row's position and id, as a
			// finger tap on a row would.
			list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		} else {
			text.performClick();
		}
		host.run(300);
	}

	/** @return the position of a text's row in its list */
	private static int row(TextView text) {
		View row = text;
		// Same climb as in open(); the text must be in a list.
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		return ((AdapterView<?>) row.getParent()).getPositionForView(row);
	}

	/** @return the shown text view with this text, or null */
	private static TextView shown(Activity activity, String text) {
		// Lays the window out first so that positions are current, then searches by text.
		return (TextView) search(laidOut(activity), null, text);
	}

	/** @return the shown text view with this text */
	private static TextView need(Activity activity, String text) {
		TextView view = shown(activity, text);
		// On failure the message lists every visible text, to show what the screen held instead.
		assertNotNull(text + " not in " + AppHost.visibleTexts(activity.getWindow().getDecorView()), view);
		return view;
	}

	/** @return the shown view of this id name */
	private static View find(Activity activity, String name) {
		return find(laidOut(activity), name);
	}

	/** Lays the window out on a 480x800 screen, as AppHost.shot does, so that off-screen pages are known. */
	private static View laidOut(Activity activity) {
		View root = activity.getWindow().getDecorView();
		AppHost.layOut(root);
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		// 480x800 matches the size that onScreen() checks against.
		root.draw(canvas);	// ends the pagers' scrolling
		root.draw(canvas);
		return root;
	}

	private static View find(View root, String name) {
		// The id name is looked up in the app's package resources; an unknown name gives 0, which
		// the assert below then fails on.
		int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
		View view = search(root, id, null);
		assertNotNull(name, view);
		return view;
	}

	/** @return whether a view lies on the 480x800 screen (not on an off-screen page) */
	private static boolean onScreen(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Needs a laid-out width and an overlap with the screen: a pager page whose left edge is
		// at x 480 gives left 480, which is not below 480, so it counts as off-screen.
		return view.getWidth() > 0 && new Rect(0, 0, 480, 800).intersects(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
	}

	private static View search(View view, Integer id, String text) {
		// A view that is not visible is skipped with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		boolean match = id != null ? view.getId() == id.intValue()
				: view instanceof TextView && text.equals(((TextView) view).getText().toString());
		// A match that is off screen does not end the search; its children are still searched,
		// depth first, and the first hit returns.
		if (match && onScreen(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = search(group.getChildAt(i), id, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void pullUp(View view) {
		long t = SystemClock.uptimeMillis();
		// One down and three moves, from y 600 up to y 100, at x 240, the screen's middle, and 10
		// ms apart.
		float[] ys = { 600, 500, 300, 100 };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent ev = MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 240, ys[i], 0);
			view.dispatchTouchEvent(ev);
			ev.recycle();
		}
		// Lifts the finger where the last move ended, at t + 50 ms.
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 240, 100, 0);
		view.dispatchTouchEvent(up);
		up.recycle();
	}

	/** The payment provider's call of the notify url for a paid order. */
	private void notifyPaid(JSONObject order) throws Exception {
		// The notify body carries the order number, a success status and the order's pay_price as
		// the amount.
		JSONObject body = new JSONObject().put("out_trade_no", order.getString("order_no"))
				.put("trade_status", "TRADE_SUCCESS").put("total_fee", order.getDouble("pay_price"));
		HttpURLConnection conn = (HttpURLConnection) new URL(host.server.getBaseUrl() + "/api/AlipayNotify/SoundEffectUrl").openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// Any answer other than 200 fails the test, so a refused notify shows up here and not at
		// the later download.
		assertEquals(200, conn.getResponseCode());
	}
}
