package com.mellenia.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.mellenia.android.api.bean.adv.AdvCurrentBean;
import com.mellenia.android.backup.ui.activity.BackupMainFragActivity;
import com.mellenia.android.http.util.Md5Util;
import com.mellenia.android.start.AppHost;
import com.mellenia.android.ui.activity.UserFragActivity;
import com.mellenia.android.ui.storage.StorageManager;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

	private View find(Activity activity, String name) {
		return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
	}

	/** The ad row of a position in the server stand-in's store. */
	private JSONObject ad(String pos) {
		synchronized (host.server.getStore()) {
			return host.server.getStore().ads().find("adv_pos", pos);
		}
	}

	/** The ad page that a click started: UserFragActivity type 1 showing the ad's address in its web view. */
	private void assertAdPageOpened(String pos) throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UserFragActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("type", -1));
		assertEquals(ad(pos).getString("adv_url"), ((AdvCurrentBean) intent.getSerializableExtra("object")).getAdvUrl());
		Activity page = host.buildFor(intent).get();
		WebView web = findWebView(page.getWindow().getDecorView());
		assertEquals(ad(pos).getString("adv_url"), shadowOf(web).getLastLoadedUrl());
	}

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
		BackupMainFragActivity main = Robolectric.buildActivity(BackupMainFragActivity.class).setup().get();
		ActivityController<? extends Activity> splash = host.buildFor(shadowOf(main).getNextStartedActivityForResult().intent);
		ImageView adView = (ImageView) ((ViewGroup) ((ViewGroup) find(splash.get(), "ivTopBG")).getChildAt(0)).getChildAt(0);
		for (int i = 0; i < 20 && ad("splash").getInt("view_count") == 0; i++) {
			host.run(100);
		}
		assertEquals(1, ad("splash").getInt("view_count"));
		assertNotNull(adView.getDrawable());
		String url = ad("splash").getString("image_url");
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
		assertEquals(1, ad("notice").getInt("view_count"));
		assertTrue(AppHost.visibleTexts(notice).contains(ad("notice").getString("title")));

		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		notice.getChildAt(0).performClick();
		host.run(300);
		assertEquals(1, ad("notice").getInt("click_count"));
		assertAdPageOpened("notice");
	}
}
