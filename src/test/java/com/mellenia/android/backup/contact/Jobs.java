package com.mellenia.android.backup.contact;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.mellenia.android.backup.ui.activity.BackupMainFragActivity;
import com.mellenia.android.backup.ui.cloud.LocalBackupFragment;
import com.mellenia.android.start.AppHost;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the contact and message job tests do as a person would: open the app, tap, type, confirm, open what it starts.
 */
public class Jobs {

	public final AppHost host;
	/**
	 * Launched once and reused by openList and backUpLocally. logIn always launches a new one.
	 */
	public Activity main;

	public Jobs(AppHost host) {
		this.host = host;
	}

	/**
	 * Static, so tests can fill the stores before any activity exists.
	 */
	public static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/**
	 * where is a raw SQL selection over the URI's columns, and null counts every row. The cursor
	 * is closed before returning.
	 */
	public static int count(Uri uri, String where) {
		Cursor c = resolver().query(uri, null, where, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	public static View view(View root, String name) {
		int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
		View v = root.findViewById(id);
		// Fails the test with the id name when no view of that id is under root.
		assertNotNull(name, v);
		return v;
	}

	public static View view(Activity a, String name) {
		return view(a.getWindow().getDecorView(), name);
	}

	/** The views of that id name under root, in order. */
	public static java.util.List<View> views(View root, String name) {
		java.util.List<View> found = new java.util.ArrayList<View>();
		int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
		collect(root, id, found);
		return found;
	}

	private static void collect(View v, int id, java.util.List<View> found) {
		if (v.getId() == id) {
			found.add(v);
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collect(((android.view.ViewGroup) v).getChildAt(i), id, found);
			}
		}
	}

	/** Clicks the view that shows the given text (its clickable parent when it has no listener). */
	public void clickText(View root, String text) {
		View v = find(root, text);
		assertNotNull(text, v);
		// Climbs to the nearest ancestor with a listener. If none has one, the top view reached is
		// clicked.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		click(v);
	}

	private static View find(View v, String text) {
		// A hidden view's whole subtree is skipped, so text inside it never matches. The first
		// match depth first wins.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The texts of the dialog shown last. */
	public static String dialogTexts() {
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	public static String texts(View root) {
		return AppHost.visibleTexts(root).toString();
	}

	public void click(View v) {
		v.performClick();
		// Each click gives the host 500 ms, so work it posted or started can finish before the
		// next step.
		host.run(500);
	}

	public void type(View root, String name, String text) {
		((EditText) view(root, name)).setText(text);
	}

	/** Clicks the OK button of the dialog shown last. */
	public void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		click(view(dialog.getWindow().getDecorView(), "btnOK"));
	}

	public static Fragment fragment(Activity a, Class<?> cls) {
		// Returns the first fragment of that class. With none, the error carries the class's
		// simple name.
		for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return f;
			}
		}
		throw new AssertionError(cls.getSimpleName());
	}

	public static View page(Activity a, Class<?> cls) {
		return fragment(a, cls).getView();
	}

	/** Opens what the activity started last. */
	public Activity next(Activity from) {
		// Robolectric removes the intent from its queue, so each started activity is opened once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		Activity a = host.buildFor(intent).get();
		host.run(1000);
		return a;
	}

	/** From the app's start: the local tab, one of its rows (sl_contact, sl_message ...), the list's page. */
	public Activity openList(String row, int page) {
		if (main == null) {
			main = host.launch(BackupMainFragActivity.class);
		}
		click(view(main, "rb_main_tab2"));
		click(view(page(main, LocalBackupFragment.class), row));
		Activity list = next(main);
		((ViewPager) view(list, "viewpager")).setCurrentItem(page);
		host.run(1000);
		return list;
	}

	/** Picks an item of the context menu that the activity opened, handing its choice back. */
	public void pick(Activity from, String text) {
		// The menu is started for a result, so its intent sits in this queue, not in
		// getNextStartedActivity.
		org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull(request);
		Activity menu = host.buildFor(request.intent).get();
		host.run(500);
		android.widget.ListView items = (android.widget.ListView) view(menu, "listview");
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (text.equals(items.getAdapter().getItem(i))) {
				items.performItemClick(null, i, i);
			}
		}
		// The menu's result is handed back by hand. Nothing else delivers it to the opener here.
		shadowOf(from).receiveResult(request.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		host.run(500);
	}

	/** Backs up the phone's data to the backup file with the local tab's backup button. */
	public void backUpLocally() {
		if (main == null) {
			main = host.launch(BackupMainFragActivity.class);
		}
		click(view(main, "rb_main_tab2"));
		click(view(page(main, LocalBackupFragment.class), "btn_backup"));
		confirm();
		host.run(3000);
	}

	/** Logs in on the user tab with the account that the server stand-in seeds. */
	public void logIn() {
		main = host.launch(BackupMainFragActivity.class);
		// Drains what the launch started, so next(main) below opens the login screen.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		click(view(main, "rb_main_tab4"));
		click(view(page(main, com.mellenia.android.backup.ui.cloud.UserCenterFragment.class), "btn_login"));
		Activity login = next(main);
		type(login.getWindow().getDecorView(), "user_name", "admin");
		type(login.getWindow().getDecorView(), "password", "admin123");
		click(view(login, "btn_login"));
		host.run(1000);
	}
}
