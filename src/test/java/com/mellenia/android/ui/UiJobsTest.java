/*
 * Drives the backup program's shared screens and dialogs under Robolectric against host.server,
 * with a new AppHost for each test. Tests press views found by resource name and take the intent
 * each press started from Robolectric's shadows. Each next screen is built from that intent with
 * host.buildFor, so screens open only when the test asks. host.run gives background work and
 * server calls time to finish. Results are checked on screen and in the server store's rows, such
 * as the view_count and click_count of an ad position.
 */
package com.mellenia.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellenia.android.api.bean.adv.AdvCurrentBean;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.activity.BackupListFragActivity;
import com.mellenia.android.backup.ui.activity.BackupMainFragActivity;
import com.mellenia.android.backup.ui.utils.BackupFormat;
import com.mellenia.android.http.util.Md5Util;
import com.mellenia.android.start.AppHost;
import com.mellenia.android.ui.activity.ContextMenuActivity;
import com.mellenia.android.ui.activity.UserFragActivity;
import com.mellenia.android.ui.dialog.MessageDialog;
import com.mellenia.android.ui.dialog.ProgressDialog;
import com.mellenia.android.ui.storage.StorageManager;
import com.mellenia.android.ui.view.AdvView;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The shared UI's jobs, driven from the Backup program's start. */
@RunWith(RobolectricTestRunner.class)
public class UiJobsTest {

	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost().start();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * An unknown name gives id 0, and findViewById then returns null, so a misspelt name surfaces
	 * as a NullPointerException in the caller.
	 */
	private View find(Activity activity, String name) {
		return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
	}

	private String string(Activity activity, String name) {
		return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
	}

	/** Clicks the first shown view whose text is the given one. */
	private static boolean clickText(View view, String text) {
		// Depth-first search that skips a view that is not VISIBLE and its whole subtree, so a
		// matching text inside a hidden parent is never clicked. It clicks at most one view and
		// returns whether it did.
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			view.performClick();
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (clickText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Opens the activity that the caller started for a result. */
	private Activity openForResult(Activity caller) {
		// Takes the pending start-for-result from the caller's shadow and builds that activity.
		// The new activity is not linked back to the caller, so a result has to be handed back
		// with receiveResult, as the context-menu test does.
		return host.buildFor(shadowOf(caller).getNextStartedActivityForResult().intent).get();
	}

	/** The ad row of a position in the server stand-in's store. */
	private JSONObject ad(String pos) {
		// Reads under the store's own lock, the same one the test takes before it edits server
		// info. Each call looks the row up again, so counters raised after a click are seen.
		synchronized (host.server.getStore()) {
			return host.server.getStore().ads().find("adv_pos", pos);
		}
	}

	/** The ad page that a click started: UserFragActivity type 1 showing the ad's address in its web view. */
	private void assertAdPageOpened(String pos) throws Exception {
		// Reads the oldest intent queued on the application's shadow. A caller whose earlier steps
		// also started activities must clear that queue first, or this picks up the wrong intent.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UserFragActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("type", -1));
		// The ad travels as a serialized AdvCurrentBean in the "object" extra. Its address must
		// equal the row's adv_url, and the page built from the intent must load that same address
		// in its WebView.
		assertEquals(ad(pos).getString("adv_url"), ((AdvCurrentBean) intent.getSerializableExtra("object")).getAdvUrl());
		Activity page = host.buildFor(intent).get();
		WebView web = findWebView(page.getWindow().getDecorView());
		assertEquals(ad(pos).getString("adv_url"), shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * Depth-first; it returns the first WebView found, or null when the tree holds none.
	 */
	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView web = findWebView(((ViewGroup) view).getChildAt(i));
				if (web != null) {
					return web;
				}
			}
		}
		return null;
	}

	@Test
	public void splashAdIsShownCountedAndClickOpensAdPage() throws Exception {
		// Main is built directly rather than through host.launch. The splash it starts for a
		// result is then built from that intent, so the test holds the splash activity itself and
		// can watch its ad.
		BackupMainFragActivity main = Robolectric.buildActivity(BackupMainFragActivity.class).setup().get();
		ActivityController<? extends Activity> splash = host.buildFor(shadowOf(main).getNextStartedActivityForResult().intent);
		// The ad image is the first child of the first child of ivTopBG; a change in that layout
		// breaks these casts.
		ImageView adView = (ImageView) ((ViewGroup) ((ViewGroup) find(splash.get(), "ivTopBG")).getChildAt(0)).getChildAt(0);
		// Polls at most 20 times at 100 ms, about two seconds, and stops as soon as the server has
		// counted one view.
		for (int i = 0; i < 20 && ad("splash").getInt("view_count") == 0; i++) {
			host.run(100);
		}
		assertEquals(1, ad("splash").getInt("view_count"));
		assertNotNull(adView.getDrawable());
		String url = ad("splash").getString("image_url");
		// The downloaded image is stored under the ad path, in a file named by the MD5 of the full
		// address: the base URL followed by the row's image_url.
		assertTrue(new File(StorageManager.joinPath(StorageManager.getInstance().getAdvPath(false), Md5Util.md5CodeCommon(host.server.getBaseUrl() + url))).isFile());

		adView.performClick();
		host.run(300);
		assertEquals(1, ad("splash").getInt("click_count"));
		assertAdPageOpened("splash");
	}

	@Test
	public void noticeAdOnCloudTabIsCountedAndClickOpensAdPage() throws Exception {
		BackupMainFragActivity main = host.launch(BackupMainFragActivity.class);
		ViewGroup notice = (ViewGroup) find(main, "notice_view");
		// Unlike the splash, no wait is needed: by the time launch returns, the notice has already
		// been counted once.
		assertEquals(1, ad("notice").getInt("view_count"));
		assertTrue(AppHost.visibleTexts(notice).contains(ad("notice").getString("title")));

		// Clears the starts made so far, so that assertAdPageOpened reads the intent from this
		// click.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		notice.getChildAt(0).performClick();
		host.run(300);
		assertEquals(1, ad("notice").getInt("click_count"));
		assertAdPageOpened("notice");
	}

	@Test
	public void contextMenuOfListTitleReturnsChosenIndexToCaller() throws Exception {
		BackupMainFragActivity main = host.launch(BackupMainFragActivity.class);
		find(main, "sl_contact").performClick();
		Activity list = openForResult(main);
		// Switches the list to its system group by clicking the header text equal to the
		// main_system string. run(300) lets that settle before the right header button opens the
		// menu.
		assertTrue(clickText(find(list, "head_title_view"), string(list, "main_system")));
		host.run(300);
		find(list, "main_right_imgbtn").performClick();
		ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(ContextMenuActivity.class.getName(), request.intent.getComponent().getClassName());
		Activity menu = host.buildFor(request.intent).get();
		assertTrue(AppHost.visibleTexts(menu.getWindow().getDecorView()).contains(string(menu, "backup_contact_manager")));
		ListView items = (ListView) find(menu, "listview");
		// Clicks the third row with position and id 2. The menu must then finish with RESULT_OK
		// and put 2 into "index".
		items.performItemClick(items.getAdapter().getView(2, null, items), 2, 2);
		assertTrue(menu.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
		assertEquals(2, shadowOf(menu).getResultIntent().getIntExtra("index", -1));

		// the list screen acts on index 2, "add contact"
		shadowOf(list).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(menu).getResultIntent());
		// The list answers index 2 by starting BackupDetailFragActivity for a result with request
		// code 1026.
		ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(BackupDetailFragActivity.class.getName(), add.intent.getComponent().getClassName());
		assertEquals(1026, add.requestCode);
	}

	@Test
	public void aboutPageShowsVersionAndServerCompany() throws Exception {
		synchronized (host.server.getStore()) {
			host.server.getStore().getServerInfo().put("company", "Mellenia Test Company");
		}
		BackupMainFragActivity main = host.launch(BackupMainFragActivity.class);
		find(main, "rb_main_tab4").performClick();
		host.run(300);
		find(main, "sl_setting").performClick();
		Activity settings = openForResult(main);
		find(settings, "sl_about").performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(UserFragActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, intent.getIntExtra("type", -1));
		Activity about = host.buildFor(intent).get();
		assertEquals("1.0", ((TextView) find(about, "about_version")).getText().toString());
		assertEquals("Mellenia Test Company", ((TextView) find(about, "about_company")).getText().toString());
	}

	@Test
	public void localBackupDialogsCountdownCancelConfirmAndProgress() throws Exception {
		BackupMainFragActivity main = host.launch(BackupMainFragActivity.class);
		find(main, "rb_main_tab2").performClick();
		host.run(300);
		// The file a local backup of index 0 should write. It must stay absent after both cancels
		// and exist after confirm.
		File backup = new File(BackupFormat.buildBackupFilePath(0));

		// the warning counts down on its cancel button and cancels at the end
		find(main, "btn_backup").performClick();
		MessageDialog warning = (MessageDialog) ShadowDialog.getLatestDialog();
		Button cancel = (Button) warning.findViewById(main.getResources().getIdentifier("btnCancel", "id", main.getPackageName()));
		// Removes the "(5s)" suffix to get the bare label, whatever its wording, so the following
		// asserts compare only the counter part.
		String label = cancel.getText().toString().replace("(5s)", "");
		assertEquals(label + "(5s)", cancel.getText().toString());
		// Two seconds of main-looper time take the counter from 5s to 3s. Four more seconds run it
		// past zero, and the dialog then closes by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(label + "(3s)", cancel.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(!warning.isShowing());
		host.run(300);
		// The latest dialog is still the warning, so running out the countdown opened no progress
		// dialog, and no backup was written.
		assertTrue(ShadowDialog.getLatestDialog() == warning);
		assertTrue(!backup.exists());

		// cancel does nothing more
		find(main, "btn_backup").performClick();
		warning = (MessageDialog) ShadowDialog.getLatestDialog();
		warning.findViewById(main.getResources().getIdentifier("btnCancel", "id", main.getPackageName())).performClick();
		assertTrue(!warning.isShowing());
		host.run(300);
		assertTrue(ShadowDialog.getLatestDialog() == warning);

		// confirm starts the backup under the progress dialog, which closes when it is written
		find(main, "btn_backup").performClick();
		warning = (MessageDialog) ShadowDialog.getLatestDialog();
		warning.findViewById(main.getResources().getIdentifier("btnOK", "id", main.getPackageName())).performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Waits at most 50 rounds of 100 ms, about five seconds, for the backup to be written and
		// the progress dialog to close.
		for (int i = 0; i < 50 && progress.isShowing(); i++) {
			host.run(100);
		}
		assertTrue(!progress.isShowing());
		assertTrue(backup.isFile());
		TextView count = (TextView) progress.findViewById(main.getResources().getIdentifier("tv_total", "id", main.getPackageName()));
		// The \1 back-reference needs the same number on both sides of the slash. For example,
		// "(12/12)" passes and "(11/12)" fails, so every item must have been counted.
		assertTrue(count.getText().toString(), count.getText().toString().matches(".*\\((\\d+)/\\1\\)"));

		// the progress dialog's cancel closes it
		find(main, "btn_backup").performClick();
		((MessageDialog) ShadowDialog.getLatestDialog()).findViewById(main.getResources().getIdentifier("btnOK", "id", main.getPackageName())).performClick();
		progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Pressing cancel on the progress dialog closes it at once, and a second later it is still
		// closed.
		progress.findViewById(main.getResources().getIdentifier("btn_cancel", "id", main.getPackageName())).performClick();
		assertTrue(!progress.isShowing());
		host.run(1000);
		assertTrue(!progress.isShowing());
	}

	/** AdvView (today's ad of a position, placed by no screen yet): shown, counted, and its page is the ad web page. */
	@Test
	public void todayAdViewIsCountedAndOpensAdPage() throws Exception {
		// A bare Activity hosts the view, so AdvView is tested apart from any program screen.
		// started[0] records whether the listener was called.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final boolean[] started = new boolean[1];
		AdvView view = new AdvView(activity);
		activity.setContentView(view);
		// Gives the view the notice position's id from the store, so it shows and counts the same
		// ad row that the notice test uses.
		view.onCreate(ad("notice").getInt("adv_pos_id"), new AdvView.AdvListener() {
			@Override
			public void onStartActivtiy() {
				started[0] = true;
			}
		}, true);
		// Same bounded poll as for the splash: at most 20 rounds of 100 ms until one view is
		// counted.
		for (int i = 0; i < 20 && ad("notice").getInt("view_count") == 0; i++) {
			host.run(100);
		}
		assertEquals(1, ad("notice").getInt("view_count"));
		find(activity, "adv_view").performClick();
		host.run(300);
		assertEquals(1, ad("notice").getInt("click_count"));
		// The click only calls the listener. The ad page opens when onStartAdvActivity is called,
		// which the test does itself next.
		assertTrue(started[0]);
		view.onStartAdvActivity();
		assertAdPageOpened("notice");
	}
}
