package com.mellenia.android.backup.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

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
import com.mellenia.android.backup.bean.contact.ContactGroupsBean;
import com.mellenia.android.backup.contact.ContactGroupBackup;
import com.mellenia.android.stub.provider.PhoneStores;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Each local store writes beans into the phone's provider (the stand-ins) and reads them back equal. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocalStoresTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		PhoneStores.registerAll(context);
	}

	/** Saves a bean twice (insert, then update of the same row) and reads it back by id. */
	private void assertRoundTrip(BaseProvider store, IBackupBean bean) {
		assertTrue(store.save(context, bean));
		assertTrue(store.save(context, bean));
		assertEquals(1, store.getCount(context, null));
		assertEquals(bean, store.getById(context, bean.getId()));
	}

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
		assertEquals(42, alarm.getId());

		ContactGroupsBean group = new ContactGroupsBean();
		group.setTitle("Friends");
		group.setNotes("close ones");
		group.setVisible(1);
		assertRoundTrip(new ContactGroupBackup(), group);
	}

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

	private List<IBackupBean> readAll(BaseProvider store) {
		List<IBackupBean> list = new ArrayList<IBackupBean>();
		android.database.Cursor c = store.queryAll(context);
		while (c.moveToNext()) {
			list.add(store.readBean(context, c));
		}
		c.close();
		return list;
	}
}
