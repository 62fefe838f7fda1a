/*
 * Boots each program from its launcher activity through AppHost and checks what the start leaves
 * behind. setUp starts a new host for every test and tearDown stops it. The checks cover the tab
 * pager's page count: five for the sound program and four for the backup one. They cover the
 * server address copied into BaseApplication and the API config, and the device row the backup
 * start posts to host.server's store. One test starts with the server already stopped. The rest
 * cover crash reporting through the default uncaught-exception handler and the two-press back
 * exit.
 */
package com.mellenia.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.mellenia.android.api.MelleniaAPIConfig;
import com.mellenia.android.backup.ui.activity.BackupMainFragActivity;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.soundeffect.ui.activity.SoundMainFragActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Both programs start from their launcher activity, through the splash, to their tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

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
	 * Resolves the pager id by resource name at run time, so the test needs no compiled R class.
	 */
	private static ViewPager pager(Activity main) {
		return (ViewPager) main.findViewById(main.getResources().getIdentifier("viewpager", "id", main.getPackageName()));
	}

	@Test
	public void soundAppReachesItsFiveTabsWithTheServerInfo() {
		Activity main = host.launch(SoundMainFragActivity.class);
		assertEquals(View.VISIBLE, pager(main).getVisibility());
		assertEquals(5, pager(main).getAdapter().getCount());
		// The application's stored server info and the API config singleton must both hold
		// host.server's base URL, which shows the start fetched the server info and applied it.
		assertEquals(host.server.getBaseUrl(), BaseApplication.getApplication().getServerInfo().getApiUrl());
		assertEquals(host.server.getBaseUrl(), MelleniaAPIConfig.getInstance().getServerIP());
	}

	@Test
	public void backupAppReachesItsFourTabsAndRegistersTheDevice() throws Exception {
		Activity main = host.launch(BackupMainFragActivity.class);
		assertEquals(4, pager(main).getAdapter().getCount());
		assertEquals(1, host.server.getStore().devices().size());
		JSONObject device = host.server.getStore().devices().list().get(0);
		assertEquals(main.getString(main.getResources().getIdentifier("app_name", "string", main.getPackageName())), device.getString("app_name"));
	}

	@Test
	public void splashClosesAndTabsComeUpWhenTheServerDoesNotAnswer() {
		// The host is stopped before launch, so the start's requests get no answer; the splash
		// must still close, the four tabs must show, and no server info is stored.
		host.stop();
		Activity main = host.launch(BackupMainFragActivity.class);
		assertEquals(View.VISIBLE, pager(main).getVisibility());
		assertEquals(4, pager(main).getAdapter().getCount());
		assertNull(BaseApplication.getApplication().getServerInfo());
	}

	@Test
	public void aCrashIsReportedToTheServer() throws Exception {
		host.launch(SoundMainFragActivity.class);
		// Reads the handler that is in place after the start and calls it from a new thread, as a
		// crash off the main thread would. run(1500) gives the report time to land as exactly one
		// row in the server's error_report table.
		final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
			}
		}).start();
		host.run(1500);
		assertEquals(1, host.server.getStore().table("error_report").size());
		assertTrue(host.server.getStore().table("error_report").list().get(0).getString("content").startsWith("java.lang.IllegalStateException: boom"));
	}

	@Test
	public void backKeyTwiceLeavesTheMainScreen() {
		Activity main = host.launch(SoundMainFragActivity.class);
		// The first press must leave the main screen open, and only the second press finishes it.
		main.onBackPressed();
		assertTrue(!main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertNotNull(main);
	}
}
