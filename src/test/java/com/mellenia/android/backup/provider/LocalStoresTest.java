/*
 * Checks each local store against the phone providers that PhoneStores registers: a bean is saved,
 * read back through the store's own query or reader, and compared with the one written. The shared
 * assertRoundTrip saves twice and expects one row, so a second save of the same bean must update
 * rather than add. Other tests add store-specific reads: deletes by number or calendar, the thread
 * summary built from one SMS, contact detail rows, and MMS part text and bitmaps. The runner uses
 * the plain Application class and Robolectric's native graphics mode, under which the MMS test
 * decodes the image part to a 4-pixel width.
 */
package com.mellenia.android.backup.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mellenia.android.backup.bean.AlarmBean;
import com.mellenia.android.backup.bean.BrowserBookmarkBean;
import com.mellenia.android.backup.bean.BrowserSearchBean;
import com.mellenia.android.backup.bean.CalendarAlertsBean;
import com.mellenia.android.backup.bean.CalendarAttendeesBean;
import com.mellenia.android.backup.bean.CalendarBean;
import com.mellenia.android.backup.bean.CalendarEventBean;
import com.mellenia.android.backup.bean.CalendarExtendedBean;
import com.mellenia.android.backup.bean.CalendarRemindersBean;
import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.ConversationBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.MessageBean;
import com.mellenia.android.backup.bean.MssPartBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.bean.contact.ContactEmailBean;
import com.mellenia.android.backup.bean.contact.ContactEventBean;
import com.mellenia.android.backup.bean.contact.ContactGroupBean;
import com.mellenia.android.backup.bean.contact.ContactImBean;
import com.mellenia.android.backup.bean.contact.ContactNicknameBean;
import com.mellenia.android.backup.bean.contact.ContactNoteBean;
import com.mellenia.android.backup.bean.contact.ContactOrganizationBean;
import com.mellenia.android.backup.bean.contact.ContactPhoneBean;
import com.mellenia.android.backup.bean.contact.ContactRelationBean;
import com.mellenia.android.backup.bean.contact.ContactStructuredNameBean;
import com.mellenia.android.backup.bean.contact.ContactStructuredPostalBean;
import com.mellenia.android.backup.bean.contact.ContactWebsiteBean;
import com.mellenia.android.backup.bean.contact.ContactGroupsBean;
import com.mellenia.android.backup.contact.ContactBackupProvider;
import com.mellenia.android.backup.contact.ContactGroupBackup;
import com.mellenia.android.stub.provider.PhoneStores;
import com.mellenia.android.stub.server.Store;

import java.io.File;
import java.io.FileOutputStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Each local store writes beans into the phone's provider (the stand-ins) and reads them back equal. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalStoresTest {

	/**
	 * A blank 4 by 4 PNG from Store.blankPng, used as the contact photo and as the image part; the
	 * bitmap width check later expects 4.
	 */
	private static final byte[] PNG = Store.blankPng(4, 4);

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Runs before each test on the application Robolectric makes for that test, so every
		// store's resolver calls reach the registered providers.
		PhoneStores.registerAll(context);
	}

	/** Saves a bean twice (insert, then update of the same row) and reads it back by id. */
	private void assertRoundTrip(BaseProvider store, IBackupBean bean) {
		// getById with bean.getId() only finds the row if save left the row's id on the bean; a
		// count above 1 would mean the second save inserted again.
		assertTrue(store.save(context, bean));
		assertTrue(store.save(context, bean));
		// A null selection makes getCount count every row of the store.
		assertEquals(1, store.getCount(context, null));
		assertEquals(bean, store.getById(context, bean.getId()));
	}

	/**
	 * Writes with replace and a null second argument instead of save; deleteByNumber returns how
	 * many rows it removed, 1 here, and the table must then be empty.
	 */
	@Test
	public void callLogRoundTripAndDeleteByNumber() {
		CallLogBackupHandler store = new CallLogBackupHandler();
		CalllogBean call = new CalllogBean();
		call.setNumber("5550100");
		call.setCachedname("Ann");
		call.setType(2);
		call.setDuration(61);
		call.setDate(1400000000000L);
		call.setSimid(-1);	// no such column: read as -1
		assertTrue(store.replace(context, null, call));
		assertEquals(call, store.getById(context, call.getId()));
		assertEquals(1, store.deleteByNumber(context, "5550100"));
		assertEquals(0, store.getCount(context, null));
	}

	/**
	 * Saves one SMS twice and reads it back by id, comparing only address, body, type and date,
	 * because the id and thread_id come from the provider. The conversation store must then report
	 * one thread with that thread_id, a message count of 1, which also shows the second save did
	 * not add a row, the body as snippet and the address as its first recipient.
	 */
	@Test
	public void smsIsSavedOnceAndItsThreadIsRead() {
		SmsProvider sms = new SmsProvider();
		MessageBean message = new MessageBean();
		message.setAddress("5550100");
		message.setBody("hello");
		message.setType(1);
		message.setDate(1400000000000L);
		assertTrue(sms.save(context, message));
		assertTrue(sms.save(context, message));
		MessageBean back = (MessageBean) sms.getById(context, message.getId());
		assertEquals(Arrays.asList("5550100", "hello", 1, 1400000000000L),
				Arrays.<Object>asList(back.getAddress(), back.getBody(), back.getType(), back.getDate()));

		// ConversationBackupHandler derives threads from the SMS rows already written; it is not
		// given any bean.
		List<IBackupBean> threads = readAll(new ConversationBackupHandler());
		assertEquals(1, threads.size());
		ConversationBean thread = (ConversationBean) threads.get(0);
		assertEquals(back.getThreadId(), thread.getThreadId());
		assertEquals(1, thread.getMsgCount());
		assertEquals("hello", thread.getSnippet());
		assertEquals("5550100", thread.getRecipients().get(0).getNumber());
	}

	@Test
	public void bookmarkSearchAlarmAndGroupRoundTrips() {
		BrowserBookmarkBean bookmark = new BrowserBookmarkBean();
		bookmark.setTitle("Example");
		bookmark.setUrl("http://127.0.0.1/");
		bookmark.setVisits(3);
		bookmark.setBookmark(1);
		bookmark.setFavicon(new byte[] {1, 2, 3});
		bookmark.setCreated(1300000000000L);
		bookmark.setDate(1400000000000L);
		assertRoundTrip(new BookmarkBackupHandler(), bookmark);

		BrowserSearchBean search = new BrowserSearchBean();
		search.setSearch("weather");
		search.setDate(1400000000000L);
		assertRoundTrip(new BrowserSearchProvider(), search);

		AlarmBean alarm = new AlarmBean();
		alarm.setId(42);	// the cloud copy's key: the alarm keeps its _id
		alarm.setHour(7);
		alarm.setMinutes(30);
		alarm.setDaysofweek(31);
		alarm.setEnabled(1);
		alarm.setMessage("work");
		assertRoundTrip(new AlarmBackupHandler(), alarm);
		// save must leave the given id 42 on the alarm rather than replace it with a new one.
		assertEquals(42, alarm.getId());

		ContactGroupsBean group = new ContactGroupsBean();
		group.setTitle("Friends");
		group.setNotes("close ones");
		group.setVisible(1);
		assertRoundTrip(new ContactGroupBackup(), group);
	}

	/**
	 * The calendar is saved first so the event can point at it through calendar.getId(). The event
	 * carries one attendee, reminder, alert and extended property, and the round trip compares the
	 * event read back with this bean. findEvent must locate it within that calendar, and
	 * deleteByCalendarId must report one event removed.
	 */
	@Test
	public void calendarEventRoundTripWithItsRows() {
		CalendarBean calendar = new CalendarBean();
		calendar.setAccountName("me@127.0.0.1");
		calendar.setAccountType("local");
		calendar.setDisplayName("Home");
		assertTrue(new CalendarProvider().save(context, calendar));

		CalendarEventBean event = new CalendarEventBean();
		event.setCalendarId(calendar.getId());
		event.setTitle("Dentist");
		event.setDtstart(1400000000000L);
		// Ends 3600000 ms after the start, so the event lasts one hour.
		event.setDtend(1400003600000L);
		event.setEventTimezone("UTC");
		CalendarAttendeesBean attendee = new CalendarAttendeesBean();
		attendee.setAttendeeName("Ann");
		attendee.setAttendeeEmail("ann@127.0.0.1");
		CalendarRemindersBean reminder = new CalendarRemindersBean();
		reminder.setMinutes(15);
		reminder.setMethod(1);
		CalendarAlertsBean alert = new CalendarAlertsBean();
		alert.setBegin(1400000000000L);
		// The alert fires 1400000000000 − 1399999100000 = 900000 ms, that is 15 minutes, before
		// the event begins, the same as the reminder's minutes.
		alert.setAlarmTime(1399999100000L);
		CalendarExtendedBean property = new CalendarExtendedBean();
		property.setName("color");
		property.setValue("red");
		event.setAttendeesList(new ArrayList<IBackupBean>(Arrays.asList(attendee)));
		event.setRemindersList(new ArrayList<IBackupBean>(Arrays.asList(reminder)));
		event.setAlertsList(new ArrayList<IBackupBean>(Arrays.asList(alert)));
		event.setExtendsList(new ArrayList<IBackupBean>(Arrays.<IBackupBean>asList(property)));

		CalendarEventBackupHandler store = new CalendarEventBackupHandler();
		assertRoundTrip(store, event);
		assertEquals(event, store.findEvent(context, calendar.getId(), event));
		assertEquals(1, store.deleteByCalendarId(context, calendar.getId()));
	}

	/**
	 * Saves a group first so its id can fill the contact's membership row, then a contact with one
	 * row of each detail kind. After the second save only one contact may exist. Read back, the
	 * name, star, photo bytes and group row id must match, and each detail list must hold one row
	 * equal to the one sent under the beans' two-argument equals with false.
	 */
	@Test
	public void contactRoundTripWithEveryDetailRow() {
		ContactGroupsBean group = new ContactGroupsBean();
		group.setTitle("Friends");
		assertTrue(new ContactGroupBackup().save(context, group));
		ContactBean contact = new ContactBean();
		contact.setDisplayName("Ann Lee");
		contact.setStarred(1);
		contact.setPhoto(PNG);
		ContactStructuredNameBean name = new ContactStructuredNameBean();
		name.setDiaplayname("Ann Lee");
		name.setGivenname("Ann");
		name.setFamilyname("Lee");
		ContactPhoneBean phone = new ContactPhoneBean();
		phone.setNumber("5550100");
		phone.setType(2);
		ContactEmailBean mail = new ContactEmailBean();
		mail.setData("ann@127.0.0.1");
		mail.setType(1);
		ContactImBean im = new ContactImBean();
		im.setData("ann.im");
		im.setProtocol(5);
		ContactNicknameBean nick = new ContactNicknameBean();
		nick.setName("Annie");
		ContactNoteBean note = new ContactNoteBean();
		note.setNote("met at work");
		ContactOrganizationBean org = new ContactOrganizationBean();
		org.setCompany("Acme");
		org.setTitle("Engineer");
		ContactEventBean birthday = new ContactEventBean();
		birthday.setDate("1990-05-01");
		birthday.setType(3);
		ContactRelationBean relation = new ContactRelationBean();
		relation.setName("Bob");
		relation.setType(14);
		ContactStructuredPostalBean postal = new ContactStructuredPostalBean();
		postal.setStreet("1 Main St");
		postal.setCity("Springfield");
		postal.setType(1);
		ContactWebsiteBean web = new ContactWebsiteBean();
		web.setUrl("http://127.0.0.1/ann");
		ContactGroupBean member = new ContactGroupBean();
		member.setRowId(group.getId());
		contact.setStruNameList(list(name));
		contact.setPhoneList(list(phone));
		contact.setMailList(list(mail));
		contact.setImList(list(im));
		contact.setNickList(list(nick));
		contact.setNoteList(list(note));
		contact.setOrgList(list(org));
		contact.setEventList(list(birthday));
		contact.setRelaList(list(relation));
		contact.setPostalList(list(postal));
		contact.setWebList(list(web));
		contact.setGroupList(list(member));

		ContactBackupProvider store = new ContactBackupProvider();
		assertTrue(store.save(context, contact));
		assertTrue(store.save(context, contact));	// found again by its name: updated, not added
		List<IBackupBean> all = readAll(store);
		assertEquals(1, all.size());
		ContactBean back = (ContactBean) all.get(0);
		assertEquals("Ann Lee", back.getDisplayName());
		assertEquals(1, back.getStarred());
		assertArrayEquals(PNG, back.getPhoto());
		assertEquals(group.getId(), ((ContactGroupBean) back.getGroupList().get(0)).getRowId());
		// Pairs each sent detail list with the read one in the same order, eleven kinds in all;
		// the group list is left out because it is checked above by row id.
		List<List<IBackupBean>> sent = Arrays.asList(contact.getStruNameList(), contact.getPhoneList(), contact.getMailList(),
				contact.getImList(), contact.getNickList(), contact.getNoteList(), contact.getOrgList(), contact.getEventList(),
				contact.getRelaList(), contact.getPostalList(), contact.getWebList());
		List<List<IBackupBean>> read = Arrays.asList(back.getStruNameList(), back.getPhoneList(), back.getMailList(),
				back.getImList(), back.getNickList(), back.getNoteList(), back.getOrgList(), back.getEventList(),
				back.getRelaList(), back.getPostalList(), back.getWebList());
		for (int i = 0; i < sent.size(); i++) {
			// The simple class name labels the failing detail kind in the assertion message.
			assertEquals(sent.get(i).get(0).getClass().getSimpleName(), 1, read.get(i).size());
			assertTrue(sent.get(i).get(0).getClass().getSimpleName(), sent.get(i).get(0).equals(false, read.get(i).get(0)));
		}
	}

	/**
	 * Inserts one MMS with three parts: text in a file, inline text, and a PNG in a file. The
	 * image query must find the PNG part and decode it 4 pixels wide, readPartText must read the
	 * file-backed text, and the text/plain query must return both text parts in insertion order.
	 */
	@Test
	public void mmsPartsAreReadAsTheMessageScreenReadsThem() throws Exception {
		ContentResolver resolver = context.getContentResolver();
		ContentValues pdu = new ContentValues();
		pdu.put("msg_box", 1);
		long mid = ContentUris.parseId(resolver.insert(Uri.parse("content://mms"), pdu));
		long text = ContentUris.parseId(resolver.insert(MmsPartDao.contentUri, part(mid, "text/plain", file("hi.txt", "hello from a file".getBytes("UTF-8")), null)));
		resolver.insert(MmsPartDao.contentUri, part(mid, "text/plain", null, "inline text"));
		long image = ContentUris.parseId(resolver.insert(MmsPartDao.contentUri, part(mid, "image/png", file("a.png", PNG), null)));

		MmsPartDao parts = new MmsPartDao();
		// queryParts takes a raw selection; SQLite accepts == as equality.
		Cursor c = parts.queryParts(context, "mid = " + mid + " AND (ct == 'image/jpeg' OR ct == 'image/png')");
		assertTrue(c.moveToFirst());
		assertEquals(image, parts.readBean(context, c).getId());
		c.close();
		assertEquals(4, parts.loadPartBitmap(context, image).getWidth());
		assertEquals("hello from a file", parts.readPartText(context, text));
		List<String> texts = new ArrayList<String>();
		c = parts.queryParts(context, "mid = " + mid + " AND ct == 'text/plain'");
		while (c.moveToNext()) {
			texts.add(((MssPartBean) parts.readBean(context, c)).text);
		}
		c.close();
		// The file-backed part reads back with a null text, so readBean takes text only from the
		// text column and leaves file content to readPartText.
		assertEquals(Arrays.asList(null, "inline text"), texts);
	}

	/**
	 * Builds one part row; each call passes one of data and text as null, so a part keeps its
	 * content either in the file named by _data or inline in text.
	 */
	private static ContentValues part(long mid, String type, String data, String text) {
		ContentValues values = new ContentValues();
		values.put("mid", mid);
		values.put("ct", type);
		values.put("_data", data);
		values.put("text", text);
		return values;
	}

	/**
	 * Writes the bytes into the app's files directory, overwriting any file of that name, and
	 * returns its absolute path to be stored as a part's _data.
	 */
	private String file(String name, byte[] bytes) throws Exception {
		File file = new File(context.getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		return file.getAbsolutePath();
	}

	/**
	 * Wraps one bean in a new one-item ArrayList, the form in which the contact's detail lists are
	 * set.
	 */
	private static ArrayList<IBackupBean> list(IBackupBean bean) {
		return new ArrayList<IBackupBean>(Arrays.asList(bean));
	}

	/**
	 * Reads every row of the store's queryAll cursor through its readBean, in cursor order;
	 * moveToNext starts before the first row, so an empty cursor gives an empty list.
	 */
	private List<IBackupBean> readAll(BaseProvider store) {
		List<IBackupBean> list = new ArrayList<IBackupBean>();
		Cursor c = store.queryAll(context);
		while (c.moveToNext()) {
			list.add(store.readBean(context, c));
		}
		c.close();
		return list;
	}
}
