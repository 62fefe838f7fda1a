/*
 * Drives the app's message screens under Robolectric: each test seeds the SMS or MMS provider, or
 * the message table of the AppHost's server, then walks the screens from the main activity through
 * the shared Jobs helper and checks the provider rows, server rows or visible texts left behind.
 * setUp gives every test a fresh AppHost and Jobs, makes this app the default SMS package and sets
 * the default SmsManager's subscription, so the app's sends reach the shadowed SmsManager whose
 * last sent parameters the tests read. Before checking that sent rows became type 2, a test fires
 * the captured sent PendingIntent with RESULT_OK. tearDown stops the host.
 */
package com.mellenia.android.backup.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;

import com.mellenia.android.backup.contact.ContactJobsTest;
import com.mellenia.android.backup.contact.Jobs;
import com.mellenia.android.backup.ui.activity.BackupMainFragActivity;
import com.mellenia.android.backup.ui.broadcast.SmsReceiver;
import com.mellenia.android.backup.ui.message.ConversationListFragment;
import com.mellenia.android.backup.ui.message.ConversationListFragment2;
import com.mellenia.android.backup.ui.message.MessageDetailFragment;
import com.mellenia.android.backup.ui.message.MessageDetailFragment2;
import com.mellenia.android.backup.ui.message.MessageDetailFragment3;
import com.mellenia.android.backup.ui.message.MessageGroupFragment;
import com.mellenia.android.start.AppHost;
import com.mellenia.android.stub.server.CloudMessageApi;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;

/**
 * The message jobs of the Backup app, driven from its start on the phone's SMS store and the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

	/**
	 * Root of the SMS provider; Jobs.count runs raw where-clauses against it on the address, body,
	 * type, thread_id and read columns.
	 */
	private static final Uri SMS = Uri.parse("content://sms");

	/**
	 * Both are rebuilt in setUp, and Jobs caches the main activity in its main field, so no screen
	 * is shared between tests.
	 */
	private AppHost host;
	private Jobs jobs;

	@Before
	public void setUp() throws Exception {
		// start() returns the host itself, so it is running before Jobs wraps it.
		host = new AppHost().start();
		jobs = new Jobs(host);
		// the phone: this app is its default SMS app, sending on subscription 1
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Writes the private mSubId field of the default SmsManager by reflection; the later
		// shadowOf(SmsManager.getDefault()) checks read that same default instance.
		Field subId = SmsManager.class.getDeclaredField("mSubId");
		subId.setAccessible(true);
		subId.set(SmsManager.getDefault(), 1);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * Inserts one row of type 1, the Telephony inbox type, stamped with the current time in
	 * milliseconds; no thread_id is given, so the thread that later queries match on is the one
	 * the provider assigns.
	 */
	static void addSms(String address, String body) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("type", 1);
		values.put("date", System.currentTimeMillis());
		Jobs.resolver().insert(SMS, values);
	}

	/**
	 * The second SMS comes from the added contact's number, so the list must show the contact's
	 * name beside the first message's body; searching "see" leaves only that thread, and the
	 * search box's hint then reports the number of matching conversations, 1 here.
	 */
	@Test
	public void threadsCountAndSearch() {
		ContactJobsTest.addContact("Bob Jones", "13800000012");
		addSms("13800000001", "hello there");
		addSms("13800000012", "see you");
		View page = Jobs.page(jobs.openList("sl_message", 0), ConversationListFragment2.class);
		assertTrue(Jobs.texts(page), Jobs.texts(page).contains("hello there") && Jobs.texts(page).contains("Bob Jones"));
		jobs.type(page, "et_search", "see");
		jobs.click(Jobs.view(page, "iv_search"));
		assertFalse(Jobs.texts(page).contains("hello there"));
		assertEquals("1 conversations", ((EditText) Jobs.view(page, "et_search")).getHint().toString());
	}

	/**
	 * Sends two replies into a thread that holds one received SMS and expects 3 rows in that
	 * thread. The first send's PendingIntent is saved before the second send, because
	 * getLastSentTextMessageParams then only returns the second. Once both report RESULT_OK, both
	 * rows are type 2 (sent) and none is left type 4 (outbox).
	 */
	@Test
	public void sendingStoresTheMessageInItsThreadAndDeleteEmptiesIt() throws Exception {
		addSms("13800000002", "see you");
		Activity list = jobs.openList("sl_message", 0);
		// Jobs.view returns the first view with the id "item" under the page, the only thread
		// here.
		jobs.click(Jobs.view(Jobs.page(list, ConversationListFragment2.class), "item"));
		Activity thread = jobs.next(list);
		View page = Jobs.page(thread, MessageDetailFragment3.class);
		jobs.type(page, "et_content", "on my way");
		jobs.click(Jobs.view(page, "btn_send"));
		assertEquals("on my way", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		PendingIntent first = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent();
		jobs.type(page, "et_content", "almost there");
		jobs.click(Jobs.view(page, "btn_send"));
		// The subquery picks the thread of the received "see you" row, so the count is 3 only if
		// both sent messages joined that thread and not a new one.
		assertEquals(3, Jobs.count(SMS, "address = '13800000002' AND thread_id = (SELECT thread_id FROM sms WHERE body = 'see you')"));
		assertTrue(Jobs.texts(page).contains("on my way"));
		// the radio reports each message sent
		first.send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);
		host.run(500);
		assertEquals(2, Jobs.count(SMS, "type = 2 AND body IN ('on my way', 'almost there')"));
		assertEquals(0, Jobs.count(SMS, "type = 4"));
		// main_right opens the selection mode whose "Select all" and "Delete" texts are clicked
		// next; deleting every message of the only thread must leave the whole SMS table empty,
		// which the count with no where-clause checks.
		jobs.click(Jobs.view(page, "main_right"));
		jobs.clickText(page, "Select all");
		jobs.clickText(page, "Delete");
		jobs.confirm();
		host.run(1000);
		assertEquals(0, Jobs.count(SMS, null));
	}

	/**
	 * Feeds two PDUs to SmsReceiver directly in an SMS_DELIVER intent while the main activity is
	 * running, then checks the stored inbox row and the popup dialog listing both messages under
	 * the contact's name. "Mark read" sets read on the "Hi" row and drops it from the dialog. A
	 * second delivery brings the dialog back, and a reply sent from it becomes a type 2 row once
	 * its sent intent reports RESULT_OK.
	 */
	@Test
	public void incomingSmsIsStoredAndShownInTheInbox() throws Exception {
		ContactJobsTest.addContact("Ann Inbox", "+31641600986");
		// GSM deliver PDUs from +31641600986: "How are you?", then "Hi"
		String[] hex = { "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07",
				"07911326040000F0040B911346610089F600002080629173140802C834" };
		// Turns each hex string into bytes, two hex digits per byte, since the pdus extra carries
		// one byte array per PDU; a string of 2n characters gives n bytes, so for example "0AFF"
		// would give 10 and then -1 after the cast.
		byte[][] pdus = new byte[2][];
		for (int p = 0; p < 2; p++) {
			pdus[p] = new byte[hex[p].length() / 2];
			for (int i = 0; i < pdus[p].length; i++) {
				pdus[p][i] = (byte) Integer.parseInt(hex[p].substring(2 * i, 2 * i + 2), 16);
			}
		}
		Intent intent = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
		intent.putExtra("pdus", new Object[] { pdus[0], pdus[1] });
		// Sets jobs.main, so any later Jobs helper reuses this launched activity, as openList and
		// backUpLocally only launch one when main is null.
		jobs.main = host.launch(BackupMainFragActivity.class);
		SmsReceiver receiver = new SmsReceiver();
		receiver.onReceive(RuntimeEnvironment.getApplication(), intent);
		host.run(1000);
		// Only the first message is checked in the store: one inbox row, type 1, under the
		// sender's number.
		assertEquals(1, Jobs.count(SMS, "address = '+31641600986' AND body = 'How are you?' AND type = 1"));
		List<String> texts = AppHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Ann Inbox", "How are you?", "Hi")));
		jobs.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Mark read");
		assertEquals(1, Jobs.count(SMS, "body = 'Hi' AND read = 1"));
		texts = AppHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("How are you?") && !texts.contains("Hi"));
		// the next SMS shows the same dialog again: a reply typed in it ends as sent
		receiver.onReceive(RuntimeEnvironment.getApplication(), intent);
		host.run(1000);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		jobs.type(dialog, "et_content", "Fine, thanks");
		jobs.click(Jobs.view(dialog, "btn_send"));
		// Only the latest send's PendingIntent is fired, which is the reply's; its RESULT_OK must
		// turn the reply's row into type 2.
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);
		host.run(500);
		assertEquals(1, Jobs.count(SMS, "body = 'Fine, thanks' AND type = 2"));
	}

	/**
	 * Opens the app's own composer for a SENDTO smsto: intent and expects the number from the URI
	 * on screen. The second URI goes through Uri.fromParts, which percent-encodes the plus sign,
	 * so the screen must show the number decoded. A text/plain SEND with no extras to the same
	 * component must still open the composer with its et_content field.
	 */
	@Test
	public void composerOpensForANumberAndForAnEmptyShare() {
		Intent compose = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:13800000001"));
		compose.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setPackage limits resolution to this app's activities; the resolved component is then
		// set explicitly so buildFor creates exactly that activity.
		compose.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(compose, 0).getComponentInfo().getComponentName());
		Activity activity = host.buildFor(compose).get();
		host.run(1000);
		assertTrue(Jobs.texts(activity.getWindow().getDecorView()).contains("13800000001"));
		compose.setData(Uri.fromParts("smsto", "+31641600986", null));	// a dialer's address, encoded
		activity = host.buildFor(compose).get();
		host.run(1000);
		assertTrue(Jobs.texts(activity.getWindow().getDecorView()).contains("+31641600986"));
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").setComponent(compose.getComponent());
		activity = host.buildFor(share).get();
		host.run(1000);
		assertNotNull(Jobs.view(activity, "et_content"));
	}

	/**
	 * Seeds one cloud message row for user id 10000, logs in, and opens page 1 of the message
	 * list, the cloud groups. Opening the group and deleting all of its messages must empty the
	 * server's table, so the delete has to reach the server and not only the screen.
	 */
	@Test
	public void cloudGroupsAndMessagesOfAnAddress() throws Exception {
		host.server.getStore().table(CloudMessageApi.TABLE).insert(new JSONObject().put("user_id", 10000L)
				.put("address", "13700000007").put("body", "cloud hi").put("type", 1).put("date", System.currentTimeMillis()));
		jobs.logIn();
		Activity list = jobs.openList("sl_message", 1);
		View page = Jobs.page(list, MessageGroupFragment.class);
		assertTrue(Jobs.texts(page), Jobs.texts(page).contains("cloud hi"));
		jobs.click(Jobs.view(page, "item"));
		Activity detail = jobs.next(list);
		View messages = Jobs.page(detail, MessageDetailFragment.class);
		assertTrue(Jobs.texts(messages).contains("cloud hi"));
		jobs.click(Jobs.view(messages, "main_right"));
		jobs.clickText(messages, "Select all");
		jobs.clickText(messages, "Delete");
		jobs.confirm();
		host.run(1000);
		assertEquals(0, host.server.getStore().table(CloudMessageApi.TABLE).size());
	}

	/**
	 * backUpLocally writes the phone's SMS to the backup file; page 2 of the message list lists
	 * the file's conversations, and opening one shows the filed message in MessageDetailFragment2.
	 */
	@Test
	public void backupFileConversations() {
		addSms("13600000006", "filed away");
		jobs.backUpLocally();
		Activity list = jobs.openList("sl_message", 2);
		View page = Jobs.page(list, ConversationListFragment.class);
		assertTrue(Jobs.texts(page), Jobs.texts(page).contains("filed away"));
		jobs.click(Jobs.view(page, "item"));
		View messages = Jobs.page(jobs.next(list), MessageDetailFragment2.class);
		assertTrue(Jobs.texts(messages), Jobs.texts(messages).contains("filed away"));
	}

	/**
	 * Builds an MMS in the thread that the SMS created: reads the first conversation's _id,
	 * inserts an inbox MMS (msg_box 1) with a subject and one text part, then opens the thread,
	 * taps the subject, and deletes the MMS from its own screen, which must also remove its part.
	 */
	@Test
	public void mmsThreadAndParts() {
		addSms("13800000004", "before the photo");
		ContentValues values = new ContentValues();
		android.database.Cursor c = Jobs.resolver().query(Uri.parse("content://mms-sms/conversations"), null, null, null, null);
		c.moveToFirst();
		// With a single SMS in the store, the first conversation row is its thread.
		long thread = c.getLong(c.getColumnIndex("_id"));
		c.close();
		values.clear();
		values.put("thread_id", thread);
		// MMS dates are stored in seconds, unlike SMS dates in milliseconds, hence the division by
		// 1000.
		values.put("date", System.currentTimeMillis() / 1000);
		values.put("msg_box", 1);
		values.put("sub", "Holiday");
		values.put("sub_cs", 106);
		values.put("m_type", 132);
		// The insert returns the new row's URI; its last path segment is the MMS id that the
		// part's mid column refers to.
		long mms = Long.parseLong(Jobs.resolver().insert(Uri.parse("content://mms"), values).getLastPathSegment());
		values.clear();
		values.put("mid", mms);
		values.put("ct", "text/plain");
		values.put("text", "look at this");
		Jobs.resolver().insert(Uri.parse("content://mms/part"), values);
		Activity list = jobs.openList("sl_message", 0);
		jobs.click(Jobs.view(Jobs.page(list, ConversationListFragment2.class), "item"));
		Activity conversation = jobs.next(list);
		jobs.clickText(conversation.getWindow().getDecorView(), "Holiday");
		Activity mmsView = jobs.next(conversation);
		assertTrue(Jobs.texts(mmsView.getWindow().getDecorView()).contains("look at this"));
		jobs.clickText(mmsView.getWindow().getDecorView(), "Delete");
		jobs.confirm();
		// Counts every part with no filter, which is exact here because this MMS has the only
		// part.
		assertEquals(0, Jobs.count(Uri.parse("content://mms/part"), null));
	}
}
