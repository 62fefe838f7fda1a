/*
 * Stand-in for the system telephony provider (Telephony.Sms, Telephony.Mms, Telephony.Threads and
 * the siminfo table; authorities sms, mms, mms-sms and telephony), absent under Robolectric.
 * Serves content://sms (+ /inbox, /sent), content://mms, content://mms/part,
 * content://mms-sms/conversations (the threads, as with ?simple=true; /# is one thread),
 * content://mms-sms/canonical-addresses and content://telephony/siminfo, with the columns the
 * backup code uses (SmsProvider, MmsDao, MmsPartDao, ConversationBackupHandler, SimInfoProvider).
 * An SMS inserted without thread_id joins the thread of its address (created when new); each write
 * recounts the threads (message_count, date, snippet, read) and drops empty ones; a new MMS sets its
 * thread's snippet_cs to its subject's charset; deleting a thread deletes its messages. A part's file
 * (_data) opens through content://mms/part/#.
 */
package com.mellenia.android.stub.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

public class TelephonyStore extends SqliteStubProvider {

	/** All authorities of the store, ';'-separated as in a ProviderInfo. */
	public static final String AUTHORITIES = "sms;mms;mms-sms;telephony";

	private static final String NOW = "(CAST(strftime('%s','now') AS INTEGER) * 1000)";

	@Override
	protected String databaseName() {
		return "stub_telephony.db";
	}

	@Override
	protected String[] schema() {
		return new String[] {
			"CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT, person INTEGER,"
					+ " date INTEGER NOT NULL DEFAULT " + NOW + ", date_sent INTEGER NOT NULL DEFAULT 0, protocol INTEGER,"
					+ " read INTEGER NOT NULL DEFAULT 0, status INTEGER NOT NULL DEFAULT -1, type INTEGER,"
					+ " reply_path_present INTEGER, subject TEXT, body TEXT, service_center TEXT,"
					+ " locked INTEGER NOT NULL DEFAULT 0, seen INTEGER NOT NULL DEFAULT 0)",
			"CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, date INTEGER,"
					+ " msg_box INTEGER, read INTEGER NOT NULL DEFAULT 0, sub TEXT, sub_cs INTEGER, st INTEGER,"
					+ " m_size INTEGER, exp INTEGER, m_type INTEGER, ct_t TEXT)",
			"CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, seq INTEGER NOT NULL DEFAULT 0,"
					+ " ct TEXT, name TEXT, chset INTEGER, cid TEXT, cl TEXT, _data TEXT, text TEXT)",
			"CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER NOT NULL DEFAULT 0,"
					+ " message_count INTEGER NOT NULL DEFAULT 0, recipient_ids TEXT, snippet TEXT,"
					+ " snippet_cs INTEGER NOT NULL DEFAULT 0, read INTEGER NOT NULL DEFAULT 1,"
					+ " type INTEGER NOT NULL DEFAULT 0, error INTEGER NOT NULL DEFAULT 0,"
					+ " has_attachment INTEGER NOT NULL DEFAULT 0)",
			"CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)",
			"CREATE TABLE siminfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, icc_id TEXT, sim_id INTEGER NOT NULL DEFAULT -1,"
					+ " display_name TEXT, carrier_name TEXT, mcc INTEGER NOT NULL DEFAULT 0, mnc INTEGER NOT NULL DEFAULT 0)",
			"CREATE TRIGGER thread_deleted AFTER DELETE ON threads BEGIN"
					+ " DELETE FROM sms WHERE thread_id = old._id; DELETE FROM pdu WHERE thread_id = old._id; END",
			"CREATE TRIGGER pdu_deleted AFTER DELETE ON pdu BEGIN DELETE FROM part WHERE mid = old._id; END",
			// as the phone's pdu_update_thread_on_insert: a new MMS gives its thread the charset of its subject
			"CREATE TRIGGER pdu_added AFTER INSERT ON pdu WHEN new.m_type IN (128, 130, 132) BEGIN"
					+ " UPDATE threads SET snippet_cs = COALESCE(new.sub_cs, 0) WHERE _id = new.thread_id; END",
		};
	}

	@Override
	protected void declareRoutes() {
		serve("sms", "", "sms");
		serve("sms", "inbox", "sms", "sms", "type = 1", type(1));
		serve("sms", "sent", "sms", "sms", "type = 2", type(2));
		serve("mms", "", "pdu");
		serve("mms", "part", "part");
		serve("mms-sms", "conversations", "threads");
		serve("mms-sms", "canonical-addresses", "canonical_addresses");
		serve("telephony", "siminfo", "siminfo");
	}

	private static ContentValues type(int type) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		return values;
	}

	@Override
	protected void beforeInsert(SQLiteDatabase db, Route route, ContentValues values) {
		if ("sms".equals(route.table) && values.get("thread_id") == null && values.getAsString("address") != null) {
			values.put("thread_id", threadFor(db, values.getAsString("address")));
		}
	}

	/** The thread of one address, created with its canonical address when missing. */
	private static long threadFor(SQLiteDatabase db, String address) {
		long addressId = firstId(db, "SELECT _id FROM canonical_addresses WHERE address = ?", address);
		if (addressId < 0) {
			ContentValues row = new ContentValues();
			row.put("address", address);
			addressId = db.insertOrThrow("canonical_addresses", null, row);
		}
		String recipients = String.valueOf(addressId);
		long threadId = firstId(db, "SELECT _id FROM threads WHERE recipient_ids = ?", recipients);
		if (threadId < 0) {
			ContentValues row = new ContentValues();
			row.put("recipient_ids", recipients);
			threadId = db.insertOrThrow("threads", null, row);
		}
		return threadId;
	}

	private static long firstId(SQLiteDatabase db, String sql, String arg) {
		Cursor cursor = db.rawQuery(sql, new String[] {arg});
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : -1;
		} finally {
			cursor.close();
		}
	}

	@Override
	protected void afterWrite(SQLiteDatabase db, Route route) {
		if (!"sms".equals(route.table) && !"pdu".equals(route.table)) {
			return;
		}
		db.execSQL("UPDATE threads SET"
				+ " message_count = (SELECT COUNT(*) FROM sms WHERE thread_id = threads._id)"
				+ " + (SELECT COUNT(*) FROM pdu WHERE thread_id = threads._id),"
				+ " date = COALESCE(max(COALESCE((SELECT MAX(date) FROM sms WHERE thread_id = threads._id), 0),"
				+ " COALESCE((SELECT MAX(date) FROM pdu WHERE thread_id = threads._id), 0) * 1000), date),"
				+ " snippet = (SELECT body FROM sms WHERE thread_id = threads._id ORDER BY date DESC LIMIT 1),"
				+ " read = NOT EXISTS (SELECT 1 FROM sms WHERE thread_id = threads._id AND read = 0)"
				+ " AND NOT EXISTS (SELECT 1 FROM pdu WHERE thread_id = threads._id AND read = 0),"
				+ " has_attachment = EXISTS (SELECT 1 FROM pdu WHERE thread_id = threads._id)");
		db.execSQL("DELETE FROM threads WHERE message_count = 0");
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return openFileHelper(uri, mode);
	}
}
