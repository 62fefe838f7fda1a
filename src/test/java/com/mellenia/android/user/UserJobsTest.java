package com.mellenia.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.mellenia.android.backup.ui.activity.BackupMainFragActivity;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.start.AppHost;
import com.mellenia.android.user.db.LoginDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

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
		host = new AppHost().start();
		main = host.launch(BackupMainFragActivity.class);
		click(main, "rb_main_tab4");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	static View view(Activity a, String name) {
		int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
		View v = a.getWindow().getDecorView().findViewById(id);
		assertNotNull(name, v);
		return v;
	}

	void click(Activity a, String name) {
		view(a, name).performClick();
		host.run(300);
	}

	static void type(Activity a, String name, String text) {
		((EditText) view(a, name)).setText(text);
	}

	/** Opens the first activity the app started since the last call (the splash aside). */
	Activity next() {
		Intent intent = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (intent == null && !i.getComponent().getClassName().endsWith("SplashActivity")) {
				intent = i;
			}
		}
		assertNotNull(intent);
		return host.buildFor(intent).get();
	}

	Activity login(String name, String password) {
		View center = view(main, "user_center");
		center.findViewById(center.getResources().getIdentifier("btn_login", "id", main.getPackageName())).performClick();
		host.run(300);
		Activity login = next();
		type(login, "user_name", name);
		type(login, "password", password);
		click(login, "btn_login");
		host.run(1000);
		return login;
	}

	@Test
	public void logInSavesTheLoginAndAWrongPasswordIsRefused() {
		Activity login = login("admin", "bad");
		assertNull(BaseApplication.getApplication().getUserInfo());
		assertTrue(!login.isFinishing());
		type(login, "password", "admin123");
		click(login, "btn_login");
		host.run(1000);
		assertEquals(10000, BaseApplication.getApplication().getUserInfo().getUserId());
		assertTrue(login.isFinishing());
		assertEquals("admin123", LoginDao.getLastLogin().getPassword());
	}
}
