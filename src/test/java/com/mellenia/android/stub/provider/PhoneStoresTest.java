package com.mellenia.android.stub.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The stand-in contacts and SMS stores link rows as the phone's providers do. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhoneStoresTest {

	@Test
	public void rawContactBecomesContactFoundByPhoneAndSmsGetsThread() {
		PhoneStores.registerAll(RuntimeEnvironment.getApplication());
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

		long rawId = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues name = new ContentValues();
		name.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
		name.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		name.put(StructuredName.DISPLAY_NAME, "Ann Lee");
		cr.insert(ContactsContract.Data.CONTENT_URI, name);
		ContentValues phone = new ContentValues();
		phone.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
		phone.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		phone.put(Phone.NUMBER, "555-0100");
		phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
		cr.insert(ContactsContract.Data.CONTENT_URI, phone);

		Cursor c = cr.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode("5550100")),
				new String[] {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
		assertTrue(c.moveToFirst());
		long contactId = c.getLong(0);
		assertEquals("Ann Lee", c.getString(1));
		c.close();
		c = cr.query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts._ID + " = " + contactId, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
		c.close();
		cr.delete(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), null, null);
		c = cr.query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.RAW_CONTACT_ID + " = " + rawId, null, null);
		assertEquals(0, c.getCount());
		c.close();

		ContentValues sms = new ContentValues();
		sms.put("address", "5550100");
		sms.put("body", "hello");
		sms.put("type", 1);
		Uri smsUri = cr.insert(Uri.parse("content://sms"), sms);
		c = cr.query(smsUri, new String[] {"thread_id"}, null, null, null);
		assertTrue(c.moveToFirst());
		long threadId = c.getLong(0);
		c.close();
		c = cr.query(Uri.parse("content://mms-sms/conversations?simple=true"), null, "_id = " + threadId, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("hello", c.getString(c.getColumnIndex("snippet")));
		assertEquals(1, c.getInt(c.getColumnIndex("message_count")));
		c.close();
	}
}
