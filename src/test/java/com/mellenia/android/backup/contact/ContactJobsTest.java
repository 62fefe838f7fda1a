/*
 * Drives the contact screens end to end under Robolectric through a Jobs helper tied to the host.
 * It covers the phone list, the cloud list, the backup file list, the detail with its edit and
 * add, and the duplicate and merge tools. Each test seeds its own contacts with addContact, which
 * writes raw contacts and data rows straight into the contacts provider. Tests then open screens
 * and check the texts shown, or the number of rows left in the provider or in the server's contact
 * table after each delete, select or merge.
 */
package com.mellenia.android.backup.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;

import com.mellenia.android.backup.ui.cloud.DiscoverFragment;
import com.mellenia.android.backup.ui.contact.detail.ContactBackupFragment;
import com.mellenia.android.backup.ui.contact.detail.ContactDetailFragment2;
import com.mellenia.android.backup.ui.contact.detail.ContactListFragment;
import com.mellenia.android.backup.ui.contact.detail.ContactListFragment2;
import com.mellenia.android.backup.ui.contact.detail.ContactViewFragment;
import com.mellenia.android.backup.ui.contact.detail.LocalContactMergeFragment;
import com.mellenia.android.start.AppHost;
import com.mellenia.android.stub.server.CloudContactApi;
import com.mellenia.android.stub.web.WebInfoStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The contact jobs of the Backup app, driven from its start on the phone's contact store and the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

	/**
	 * Counted after deletes and merges to see how many contacts remain.
	 */
	private static final Uri CONTACTS = ContactsContract.Contacts.CONTENT_URI;

	private AppHost host;
	private Jobs jobs;

	@Before
	public void setUp() throws Exception {
		host = new AppHost().start();
		jobs = new Jobs(host);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** Adds a phone contact with the given name (may be null) and numbers. */
	public static void addContact(String name, String... numbers) {
		ContentValues values = new ContentValues();
		// The raw contact is inserted with empty values; its id, the last path segment of the
		// returned URI, links the data rows that follow.
		Uri raw = Jobs.resolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
		long rawId = Long.parseLong(raw.getLastPathSegment());
		// With a null name no name row is written, which gives the contact the tools test lists as
		// "(No name)".
		if (name != null) {
			values.put("raw_contact_id", rawId);
			values.put("mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
			values.put("data1", name);
			Jobs.resolver().insert(ContactsContract.Data.CONTENT_URI, values);
		}
		for (String number : numbers) {
			// The values still hold the name row's keys, so they are cleared before each phone
			// row.
			values.clear();
			values.put("raw_contact_id", rawId);
			values.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			values.put("data1", number);
			// data2 is the phone type; 2 is TYPE_MOBILE in CommonDataKinds.Phone.
			values.put("data2", 2);
			Jobs.resolver().insert(ContactsContract.Data.CONTENT_URI, values);
		}
	}

	@Test
	public void phoneListSearchesAndCounts() {
		addContact("Alice Smith", "13800000001");
		addContact("Bob Jones", "13800000002");
		View page = Jobs.page(jobs.openList("sl_contact", 0), ContactListFragment2.class);
		assertTrue(Jobs.texts(page), Jobs.texts(page).contains("Bob Jones"));
		assertTrue(Jobs.view(page, "sv_search").isShown());
		// "Ali" matches only Alice Smith, so Bob Jones drops out and the hint counts one contact.
		jobs.type(page, "et_search", "Ali");
		jobs.click(Jobs.view(page, "iv_search"));
		assertFalse(Jobs.texts(page).contains("Bob Jones"));
		assertEquals("1 contacts", ((EditText) Jobs.view(page, "et_search")).getHint().toString());
	}

	@Test
	public void detailShowsTheNumberInfoAndDeletes() throws Exception {
		// Started before the detail opens and stopped only after both info dialogs have loaded.
		WebInfoStub web = WebInfoStub.start();
		web.useAsSettings();
		addContact("Alice Smith", "13800000001");
		ContentValues birthday = new ContentValues();
		// raw_contact_id 1 relies on the contact just added being the first raw contact in this
		// test's provider.
		birthday.put("raw_contact_id", 1);
		birthday.put("mimetype", ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
		birthday.put("data1", "1990-05-17");
		birthday.put("data2", ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
		Jobs.resolver().insert(ContactsContract.Data.CONTENT_URI, birthday);
		Activity list = jobs.openList("sl_contact", 0);
		jobs.click(Jobs.view(Jobs.page(list, ContactListFragment2.class), "item"));
		Activity detail = jobs.next(list);
		View page = Jobs.page(detail, ContactDetailFragment2.class);
		assertTrue(Jobs.texts(page), Jobs.texts(page).contains("13800000001") && Jobs.texts(page).contains("1990-05-17"));
		// Only the phone icon whose tag equals the number is clicked.
		for (View icon : Jobs.views(page, "iv_phone_xj")) {
			if ("13800000001".equals(icon.getTag())) {
				jobs.click(icon);
			}
		}
		host.run(2000);
		assertTrue(Jobs.dialogTexts(), Jobs.dialogTexts().startsWith("[Number information, 13800000001"));
		// Only the birthday icon that is visible is clicked.
		for (View icon : Jobs.views(page, "iv_birth_pwd")) {
			if (icon.getVisibility() == View.VISIBLE) {
				jobs.click(icon);
			}
		}
		host.run(2000);
		web.stop();
		// The birthday dialog shows the stored date as "May 17".
		assertTrue(Jobs.dialogTexts(), Jobs.dialogTexts().startsWith("[Birthday meaning") && Jobs.dialogTexts().contains("May 17"));
		jobs.clickText(page, "Delete contact");
		jobs.confirm();
		// Deleting from the detail removes the only contact and finishes the detail.
		assertEquals(0, Jobs.count(CONTACTS, null));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void selectAllDeletesNothingAndMergeKeepsEachFieldOnce() {
		addContact("Alice Smith", "13800000001");
		addContact("Alice Smith", "13800000001");
		Activity list = jobs.openList("sl_contact", 0);
		View page = Jobs.page(list, ContactListFragment2.class);
		Jobs.view(page, "item").performLongClick();
		host.run(500);	// the edit mode is drawn before select all reads the list's cursor in the background
		jobs.click(Jobs.view(page, "btn_all_select"));
		// Select all only marks the rows; both contacts are still in the provider.
		assertEquals(2, Jobs.count(CONTACTS, null));
		jobs.click(Jobs.view(page, "btn_merge"));
		Activity merge = jobs.next(list);
		jobs.click(Jobs.view(Jobs.page(merge, LocalContactMergeFragment.class), "main_right"));
		jobs.confirm();
		host.run(1000);
		// Merging two identical contacts leaves one contact and one phone row, with the shared
		// number kept once.
		assertEquals(1, Jobs.count(CONTACTS, null));
		assertEquals(1, Jobs.count(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null));
	}

	@Test
	public void toolsCountScanAndMergeDuplicates() {
		addContact("Alice Smith", "13800000001");
		// A contact with neither a name nor a number.
		addContact(null);
		addContact("Alice Smith", "13800000001", "13800000002");
		jobs.main = host.launch(com.mellenia.android.backup.ui.activity.BackupMainFragActivity.class);
		jobs.click(Jobs.view(jobs.main, "rb_main_tab3"));
		jobs.click(Jobs.view(Jobs.page(jobs.main, DiscoverFragment.class), "contact_manager"));
		Activity tools = jobs.next(jobs.main);
		jobs.click(Jobs.view(tools, "contact_clear"));
		host.run(1000);
		// The clear button's dialog reports all 3 contacts, and none are deleted yet.
		assertTrue(Jobs.dialogTexts(), Jobs.dialogTexts().contains("All 3 contacts"));
		assertEquals(3, Jobs.count(CONTACTS, null));
		jobs.click(Jobs.view(tools, "contact_invalide"));
		Activity invalid = jobs.next(tools);
		host.run(2000);
		assertTrue(Jobs.texts(invalid.getWindow().getDecorView()).contains("(No name)"));
		jobs.click(Jobs.view(tools, "contact_merge"));
		View merge = jobs.next(tools).getWindow().getDecorView();
		host.run(2000);
		assertTrue(Jobs.texts(merge), Jobs.texts(merge).contains("Merge manually"));
		// The one duplicate group, the two Alice Smith contacts, is what is merged.
		jobs.clickText(merge, "Merge selected(1)");
		jobs.confirm();
		host.run(2000);
		AppHost.layOut(Jobs.view(merge, "explistview"));	// a following layout: no merged group is asked for
		assertFalse(Jobs.texts(merge), Jobs.texts(merge).contains("Alice Smith(2)"));
		// The first bottom button is disabled after the merge.
		assertFalse(((android.view.ViewGroup) Jobs.view(merge, "ll_bottom")).getChildAt(0).isEnabled());
		// The two Alice Smith contacts become one and the nameless one stays, so 2 contacts
		// remain; 2 phone rows remain, 13800000001 once and 13800000002.
		assertEquals(2, Jobs.count(CONTACTS, null));
		assertEquals(2, Jobs.count(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null));
	}

	@Test
	public void mergeWithTheMarkedContactUncheckedKeepsAnotherCheckedOne() {
		for (int i = 0; i < 3; i++) {
			addContact("Alice Smith", "13800000001");
		}
		jobs.main = host.launch(com.mellenia.android.backup.ui.activity.BackupMainFragActivity.class);
		jobs.click(Jobs.view(jobs.main, "rb_main_tab3"));
		jobs.click(Jobs.view(Jobs.page(jobs.main, DiscoverFragment.class), "contact_manager"));
		Activity tools = jobs.next(jobs.main);
		jobs.click(Jobs.view(tools, "contact_merge"));
		View merge = jobs.next(tools).getWindow().getDecorView();
		host.run(2000);
		// the group off, then two contacts other than the marked first one on
		for (String tag : new String[] { "0", "0;1", "0;2" }) {
			// A contact's box is tagged group;position, and the group's own box is tagged with the
			// group index alone.
			for (View box : Jobs.views(merge, "checkbox")) {
				if (tag.equals(String.valueOf(box.getTag()))) {
					jobs.click(box);
				}
			}
		}
		jobs.clickText(merge, "Merge selected(1)");
		jobs.confirm();
		host.run(2000);
		// Contacts 1 and 2 merge into one and the first stays apart, so 3 - 1 = 2 contacts remain.
		assertEquals(2, Jobs.count(CONTACTS, null));
	}

	@Test
	public void cloudListDetailAndDelete() throws Exception {
		// One cloud contact with a single number, put straight into the server's contact table
		// under user_id 10000.
		host.server.getStore().table(CloudContactApi.TABLE).insert(new JSONObject().put("user_id", 10000L)
				.put("display_name", "Carol Cloud").put("phone", new JSONArray().put(new JSONObject().put("number", "13700000007").put("type", 2))));
		jobs.logIn();
		Activity list = jobs.openList("sl_contact", 1);
		View page = Jobs.page(list, ContactBackupFragment.class);
		// The cloud list shows only the name, without the number.
		assertEquals("[Carol Cloud]", Jobs.texts(page));
		jobs.click(Jobs.view(page, "item"));
		Activity detail = jobs.next(list);
		assertTrue(Jobs.texts(detail.getWindow().getDecorView()).contains("Carol Cloud"));
		jobs.clickText(detail.getWindow().getDecorView(), "Delete contact");
		jobs.confirm();
		host.run(1000);
		// Deleting from the cloud detail empties the server's contact table.
		assertEquals(0, host.server.getStore().table(CloudContactApi.TABLE).size());
	}

	@Test
	public void backupFileListAndView() {
		addContact("Dave File", "13600000006");
		// The local backup is made first, so page 2 has a contact to list.
		jobs.backUpLocally();
		Activity list = jobs.openList("sl_contact", 2);
		View page = Jobs.page(list, ContactListFragment.class);
		// The file list shows both the name and the number.
		assertEquals("[Dave File, 13600000006]", Jobs.texts(page));
		jobs.click(Jobs.view(page, "item"));
		View contact = Jobs.page(jobs.next(list), ContactViewFragment.class);
		assertTrue(Jobs.texts(contact).contains("13600000006"));
	}

	@Test
	public void phoneEditAndAdd() {
		addContact("Alice Smith", "13800000001");
		Activity list = jobs.openList("sl_contact", 0);
		jobs.click(Jobs.view(Jobs.page(list, ContactListFragment2.class), "item"));
		View page = Jobs.page(jobs.next(list), ContactDetailFragment2.class);
		// The title's right button is clicked once to start editing and again to save; confirm
		// then accepts the save.
		jobs.click(Jobs.view(page, "main_right"));
		jobs.type(Jobs.view(page, "ll_phone"), "et_content", "13800000009");
		jobs.click(Jobs.view(page, "main_right"));
		jobs.confirm();
		// The edited number replaces the old one: there is one phone row in all, and it holds
		// 13800000009.
		assertEquals(1, Jobs.count(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "data1 = '13800000009'"));
		assertEquals(1, Jobs.count(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null));
		jobs.click(Jobs.view(list, "main_right"));
		// The list's right button opens a menu, and its "New contact" item starts a detail screen
		// for the new contact.
		jobs.pick(list, "New contact");
		page = Jobs.page(jobs.next(list), ContactDetailFragment2.class);
		jobs.type(page, "et_name", "Eve New");
		jobs.type(Jobs.view(page, "ll_phone"), "et_content", "13500000005");
		jobs.click(Jobs.view(page, "main_right"));
		jobs.confirm();
		// The new contact is found by its display name.
		assertEquals(1, Jobs.count(CONTACTS, "display_name = 'Eve New'"));
	}
}
