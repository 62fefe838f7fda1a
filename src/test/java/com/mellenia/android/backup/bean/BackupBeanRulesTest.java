/*
 * Checks, under Robolectric with a plain Application, two rules the backup beans rely on: the
 * label ContactHelper.getPhoneLabel gives each phone type, and when ContactBean.isSameItem treats
 * two contacts as duplicates. The duplicate test builds one reference contact with a phone,
 * e-mail, IM and website. It then compares it with contacts sharing exactly one of those keys, one
 * sharing none, and two blank contacts.
 */
package com.mellenia.android.backup.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.common.MRes;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.bean.contact.ContactEmailBean;
import com.mellenia.android.backup.bean.contact.ContactImBean;
import com.mellenia.android.backup.bean.contact.ContactPhoneBean;
import com.mellenia.android.backup.bean.contact.ContactWebsiteBean;
import com.mellenia.android.backup.provider2.ContactHelper;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules the backup screens rest on: contact field labels, duplicate keys. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BackupBeanRulesTest {

	/** Every phone type has its own label string; custom types keep the label the user typed. */
	@Test
	public void contactFieldTypeLabels() {
		Context context = RuntimeEnvironment.getApplication();
		// phoneTypes and phoneTypeKeys are read as parallel arrays, index i of one pairing with
		// index i of the other, so they must keep the same length and order.
		for (int i = 0; i < ContactHelper.phoneTypes.length; i++) {
			String label = ContactHelper.getPhoneLabel(context, ContactHelper.phoneTypes[i], "typed");
			// The key doubles as the assertion message so a failure names the type; custom types
			// must return the passed text "typed" instead of a resource string.
			assertEquals(ContactHelper.phoneTypeKeys[i], ContactHelper.isCustomType(ContactHelper.phoneTypes[i]) ? "typed"
					: MRes.getRString(context, ContactHelper.phoneTypeKeys[i]), label);
		}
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

		// Each positive case shares just one key with ann: first the name with another phone, then
		// the phone under another name.
		assertTrue(ann.isSameItem(contact("Ann", phone("5550199"))));
		assertTrue(ann.isSameItem(contact("Annie", phone("5550100"))));
		// A. Lee with 5550199 shares nothing with ann until the list set next, so the match can
		// only come from that list.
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
		// A blank name and blank number on both sides must not count as matching keys.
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
		// Every phone gets type 2, so only the number varies between cases.
		phone.setType(2);
		return phone;
	}

	/**
	 * Wraps one bean in a mutable ArrayList of IBackupBean, the list type passed to each setter
	 * here.
	 */
	private static ArrayList<IBackupBean> list(IBackupBean bean) {
		return new ArrayList<IBackupBean>(Arrays.asList(bean));
	}
}
