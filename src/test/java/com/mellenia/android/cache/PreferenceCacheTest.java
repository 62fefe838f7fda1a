package com.mellenia.android.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The cloud tab's cached counts are kept per user, and nothing is kept for nobody. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PreferenceCacheTest {

	@Test
	public void countContentIsKeptPerUser() {
		PreferenceCache.init(RuntimeEnvironment.getApplication());
		PreferenceCache.setCountContent(7, "{\"contact\":3}");
		PreferenceCache.setCountContent(0, "{\"contact\":9}");
		assertEquals("{\"contact\":3}", PreferenceCache.getCountContent(7));
		assertNull(PreferenceCache.getCountContent(8));
		assertNull(PreferenceCache.getCountContent(0));
	}
}
