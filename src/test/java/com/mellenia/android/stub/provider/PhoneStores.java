/*
 * Registers the stand-ins for the phone's system content providers (stubs/.../stub/provider) with
 * Robolectric's content resolver. Lives with the tests because it needs org.robolectric, which is
 * test scope; the providers themselves depend on android only.
 */
package com.mellenia.android.stub.provider;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

/**
 * Every start of the host registers the providers again, with the new test's application.
 */
public class PhoneStores {

	/**
	 * Creates every stand-in provider and registers it under its authorities:
	 * com.android.contacts, call_log, sms, mms, mms-sms, telephony, com.android.calendar, browser,
	 * com.android.deskclock.
	 */
	public static void registerAll(Context context) {
		register(context, ContactsStore.class, ContactsStore.AUTHORITY);
		register(context, CallLogStore.class, CallLogStore.AUTHORITY);
		// Several authorities go in one string, which Android reads from ProviderInfo.authority
		// split on semicolons.
		register(context, TelephonyStore.class, TelephonyStore.AUTHORITIES);
		register(context, CalendarStore.class, CalendarStore.AUTHORITY);
		register(context, BrowserStore.class, BrowserStore.AUTHORITY);
		register(context, AlarmClockStore.class, AlarmClockStore.AUTHORITY);
		register(context, MediaAudioStore.class, MediaAudioStore.AUTHORITIES);
	}

	private static <T extends ContentProvider> void register(Context context, Class<T> type, String authorities) {
		ProviderInfo info = new ProviderInfo();
		info.authority = authorities;
		info.name = type.getName();
		info.packageName = context.getPackageName();
		info.exported = true;
		// create(info) creates the provider and registers it with the content resolver under
		// info.authority.
		Robolectric.buildContentProvider(type).create(info);
	}
}
