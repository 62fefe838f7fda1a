package com.mellenia.android.backup.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.android.common.MRes;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.bean.contact.ContactEmailBean;
import com.mellenia.android.backup.bean.contact.ContactGroupsBean;
import com.mellenia.android.backup.bean.contact.ContactImBean;
import com.mellenia.android.backup.bean.contact.ContactPhoneBean;
import com.mellenia.android.backup.bean.contact.ContactWebsiteBean;
import com.mellenia.android.backup.provider2.ContactHelper;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules the backup screens rest on: the backup file's JSON form, contact field labels, duplicate keys. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BackupBeanRulesTest {

	/** Each bean written as BackupTask writes it (toJsonObject, as text) and read as RestoreTask reads it (toBean). */
	@Test
	public void backupFileJsonFormReadsBackEqual() throws Exception {
		ContactGroupsBean group = new ContactGroupsBean();
		group.setTitle("Friends");
		group.setNotes("close ones");
		ContactBean contact = contact("Ann Lee", phone("5550100"));
		ContactEmailBean mail = new ContactEmailBean();
		mail.setData("ann@127.0.0.1");
		mail.setType(2);
		contact.setMailList(list(mail));
		contact.setPhoto(new byte[] {1, 2, 3});
		CalllogBean call = new CalllogBean();
		call.setNumber("5550100");
		call.setType(3);
		call.setDuration(61);
		call.setDate(1400000000000L);
		MessageBean sms = new MessageBean();
		sms.setAddress("5550100");
		sms.setBody("hello \"you\"");
		sms.setType(2);
		sms.setDate(1400000000000L);
		CalendarBean calendar = new CalendarBean();
		calendar.setAccountName("me@127.0.0.1");
		calendar.setDisplayName("Home");
		CalendarEventBean event = new CalendarEventBean();
		event.setTitle("Dentist");
		event.setDtstart(1400000000000L);
		event.setDtend(1400003600000L);
		CalendarAttendeesBean attendee = new CalendarAttendeesBean();
		attendee.setAttendeeEmail("ann@127.0.0.1");
		CalendarRemindersBean reminder = new CalendarRemindersBean();
		reminder.setMinutes(15);
		event.setAttendeesList(list(attendee));
		event.setRemindersList(list(reminder));
		BrowserBookmarkBean bookmark = new BrowserBookmarkBean();
		bookmark.setTitle("Example");
		bookmark.setUrl("http://127.0.0.1/");
		bookmark.setFavicon(new byte[] {4, 5});
		BrowserSearchBean search = new BrowserSearchBean();
		search.setSearch("weather");
		search.setDate(1400000000000L);
		AlarmBean alarm = new AlarmBean();
		alarm.setHour(7);
		alarm.setMinutes(30);
		alarm.setDaysofweek(31);
		alarm.setMessage("work");

		for (IBackupBean bean : Arrays.asList(group, contact, call, sms, calendar, event, bookmark, search, alarm)) {
			bean.setId(7);
			IBackupBean back = bean.getClass().newInstance();
			back.toBean(new JSONObject(bean.toJsonObject().toString()));
			assertEquals(bean.getClass().getSimpleName(), bean, back);
		}
	}

	/** Every field type has its own label string; custom types keep the label the user typed. */
	@Test
	public void contactFieldTypeLabels() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		for (String kind : new String[] { "phone", "email", "im", "address", "organization", "relation", "website", "nickname" }) {
			int[] types = (int[]) ContactHelper.class.getField(kind + "Types").get(null);
			String[] keys = (String[]) ContactHelper.class.getField(kind + "TypeKeys").get(null);
			String method = "get" + Character.toUpperCase(kind.charAt(0)) + kind.substring(1) + "Label";
			assertEquals(kind, types.length, keys.length);
			for (int i = 0; i < types.length; i++) {
				String label = (String) ContactHelper.class.getMethod(method, Context.class, int.class, String.class)
						.invoke(null, context, types[i], "typed");
				if (kind.equals("phone") ? ContactHelper.isCustomType(types[i]) : i == types.length - 1) {	// the *_CUSTOM type
					assertEquals("typed", label);
				} else {
					assertTrue(keys[i], context.getResources().getIdentifier(keys[i], "string", context.getPackageName()) != 0);
					assertEquals(keys[i], MRes.getRString(context, keys[i]), label);
				}
			}
		}
		assertEquals(MRes.getRString(context, "backup_contact_phone_mobile"), ContactHelper.getPhoneLabel(context, Phone.TYPE_MOBILE, null));
	}

	/** Two contacts are duplicates when they share a name, a phone, an e-mail, an IM or a website; empty values never match. */
	@Test
	public void duplicateContactKeys() {
		ContactBean ann = contact("Ann", phone("5550100"));
		ContactEmailBean mail = new ContactEmailBean();
		mail.setData("ann@127.0.0.1");
		ContactImBean im = new ContactImBean();
		im.setData("ann.im");
		ContactWebsiteBean web = new ContactWebsiteBean();
		web.setUrl("http://127.0.0.1/ann");
		ann.setMailList(list(mail));
		ann.setImList(list(im));
		ann.setWebList(list(web));

		assertTrue(ann.isSameItem(contact("Ann", phone("5550199"))));
		assertTrue(ann.isSameItem(contact("Annie", phone("5550100"))));
		ContactBean byMail = contact("A. Lee", phone("5550199"));
		byMail.setMailList(list(mail));
		assertTrue(ann.isSameItem(byMail));
		ContactBean byIm = contact("A. Lee", phone("5550199"));
		byIm.setImList(list(im));
		assertTrue(ann.isSameItem(byIm));
		ContactBean byWeb = contact("A. Lee", phone("5550199"));
		byWeb.setWebList(list(web));
		assertTrue(ann.isSameItem(byWeb));
		assertFalse(ann.isSameItem(contact("Bob", phone("5550199"))));
		assertFalse(contact("", phone("")).isSameItem(contact("", phone(""))));
	}

	private static ContactBean contact(String name, ContactPhoneBean phone) {
		ContactBean contact = new ContactBean();
		contact.setDisplayName(name);
		contact.setPhoneList(list(phone));
		return contact;
	}

	private static ContactPhoneBean phone(String number) {
		ContactPhoneBean phone = new ContactPhoneBean();
		phone.setNumber(number);
		phone.setType(2);
		return phone;
	}

	private static ArrayList<IBackupBean> list(IBackupBean bean) {
		return new ArrayList<IBackupBean>(Arrays.asList(bean));
	}
}
