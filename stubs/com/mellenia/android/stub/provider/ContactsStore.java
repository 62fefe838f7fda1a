/*
 * Stand-in for the system contacts provider (ContactsContract, authority com.android.contacts),
 * absent under Robolectric. Serves contacts, raw_contacts, data, data/phones, data/emails, groups,
 * phone_lookup/<number> and contacts/<id>/photo (the contact's photo row) with the columns the backup
 * code uses (ContactBackupProvider, RawContactProvider, the contact.* detail providers,
 * ContactGroupBackup, ContactHelper, the message Contact).
 * Inserting a raw contact creates its contact; the display name comes from the raw contact's
 * display_name, then from its structured name row (or its first phone when it has no name);
 * deleting a contact deletes its raw contacts, deleting a raw contact deletes its data rows.
 */
package com.mellenia.android.stub.provider;

import android.content.ContentValues;

/**
 * Keeps derived contact state in SQLite triggers: the option columns (starred, times_contacted,
 * last_time_contacted, custom_ringtone, send_to_voicemail) are copied both ways between a contact
 * and its raw contacts, adding or deleting a phone row recomputes the contact's has_phone_number,
 * and a new raw display_name is copied to its contact. The data paths write the data table but
 * read data_view, which adds each row's contact_id, account and contact display name.
 */
public class ContactsStore extends SqliteStubProvider {

	public static final String AUTHORITY = "com.android.contacts";

	private static final String PHONE = "'vnd.android.cursor.item/phone_v2'";
	private static final String EMAIL = "'vnd.android.cursor.item/email_v2'";
	private static final String NAME = "'vnd.android.cursor.item/name'";
	private static final String PHOTO = "'vnd.android.cursor.item/photo'";
	private static final String NOW = "(CAST(strftime('%s','now') AS INTEGER) * 1000)";
	private static final String CONTACT_OPTIONS = "starred, times_contacted, last_time_contacted, custom_ringtone, send_to_voicemail";

	@Override
	protected String databaseName() {
		return "stub_contacts.db";
	}

	@Override
	protected String[] schema() {
		return new String[] {
			"CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
					+ " has_phone_number INTEGER NOT NULL DEFAULT 0, times_contacted INTEGER NOT NULL DEFAULT 0,"
					+ " last_time_contacted INTEGER NOT NULL DEFAULT 0, starred INTEGER NOT NULL DEFAULT 0,"
					+ " custom_ringtone TEXT, send_to_voicemail INTEGER NOT NULL DEFAULT 0,"
					+ " contact_status_ts INTEGER, contact_last_updated_timestamp INTEGER)",
			"CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
					+ " account_name TEXT, account_type TEXT, version INTEGER NOT NULL DEFAULT 1,"
					+ " dirty INTEGER NOT NULL DEFAULT 1, deleted INTEGER NOT NULL DEFAULT 0, display_name TEXT,"
					+ " times_contacted INTEGER NOT NULL DEFAULT 0, last_time_contacted INTEGER NOT NULL DEFAULT 0,"
					+ " starred INTEGER NOT NULL DEFAULT 0, custom_ringtone TEXT, send_to_voicemail INTEGER NOT NULL DEFAULT 0)",
			"CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL,"
					+ " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT,"
					+ " data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT, data15 BLOB)",
			"CREATE TABLE contact_groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, notes TEXT,"
					+ " group_visible INTEGER NOT NULL DEFAULT 0, favorites INTEGER NOT NULL DEFAULT 0)",
			"CREATE VIEW data_view AS SELECT data.*, raw_contacts.contact_id AS contact_id,"
					+ " raw_contacts.account_name AS account_name, raw_contacts.account_type AS account_type,"
					+ " contacts.display_name AS display_name FROM data"
					+ " LEFT JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id"
					+ " LEFT JOIN contacts ON raw_contacts.contact_id = contacts._id",
			"CREATE VIEW phone_lookup_view AS SELECT contacts._id AS _id, contacts.display_name AS display_name,"
					+ " data.data1 AS number, data.data2 AS type, data.data3 AS label,"
					+ " replace(replace(replace(replace(data.data1, ' ', ''), '-', ''), '(', ''), ')', '') AS normalized_number"
					+ " FROM data JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id"
					+ " JOIN contacts ON raw_contacts.contact_id = contacts._id WHERE data.mimetype = " + PHONE,
			// a new raw contact gets its own contact
			"CREATE TRIGGER raw_contact_added AFTER INSERT ON raw_contacts WHEN new.contact_id IS NULL BEGIN"
					+ " INSERT INTO contacts (display_name, " + CONTACT_OPTIONS + ", contact_last_updated_timestamp)"
					+ " VALUES (new.display_name, new.starred, new.times_contacted, new.last_time_contacted,"
					+ " new.custom_ringtone, new.send_to_voicemail, " + NOW + ");"
					+ " UPDATE raw_contacts SET contact_id = last_insert_rowid() WHERE _id = new._id; END",
			"CREATE TRIGGER raw_contact_named AFTER UPDATE OF display_name ON raw_contacts BEGIN"
					+ " UPDATE contacts SET display_name = new.display_name, contact_last_updated_timestamp = " + NOW
					+ " WHERE _id = new.contact_id; END",
			"CREATE TRIGGER raw_contact_options AFTER UPDATE OF " + CONTACT_OPTIONS + " ON raw_contacts BEGIN"
					+ " UPDATE contacts SET starred = new.starred, times_contacted = new.times_contacted,"
					+ " last_time_contacted = new.last_time_contacted, custom_ringtone = new.custom_ringtone,"
					+ " send_to_voicemail = new.send_to_voicemail WHERE _id = new.contact_id; END",
			"CREATE TRIGGER contact_options AFTER UPDATE OF " + CONTACT_OPTIONS + " ON contacts BEGIN"
					+ " UPDATE raw_contacts SET starred = new.starred, times_contacted = new.times_contacted,"
					+ " last_time_contacted = new.last_time_contacted, custom_ringtone = new.custom_ringtone,"
					+ " send_to_voicemail = new.send_to_voicemail WHERE contact_id = new._id; END",
			"CREATE TRIGGER contact_deleted AFTER DELETE ON contacts BEGIN"
					+ " DELETE FROM raw_contacts WHERE contact_id = old._id; END",
			"CREATE TRIGGER raw_contact_deleted AFTER DELETE ON raw_contacts BEGIN"
					+ " DELETE FROM data WHERE raw_contact_id = old._id;"
					+ " DELETE FROM contacts WHERE _id = old.contact_id"
					+ " AND NOT EXISTS (SELECT 1 FROM raw_contacts WHERE contact_id = old.contact_id); END",
			// the structured name names the raw contact; a phone names it when nothing else does
			"CREATE TRIGGER name_added AFTER INSERT ON data WHEN new.mimetype = " + NAME + " BEGIN"
					+ nameUpdate() + " END",
			"CREATE TRIGGER name_changed AFTER UPDATE ON data WHEN new.mimetype = " + NAME + " BEGIN"
					+ nameUpdate() + " END",
			"CREATE TRIGGER phone_added AFTER INSERT ON data WHEN new.mimetype = " + PHONE + " BEGIN"
					+ " UPDATE raw_contacts SET display_name = new.data1 WHERE _id = new.raw_contact_id AND display_name IS NULL;"
					+ phoneCount("new") + " END",
			"CREATE TRIGGER phone_deleted AFTER DELETE ON data WHEN old.mimetype = " + PHONE + " BEGIN"
					+ phoneCount("old") + " END",
		};
	}

	private static String nameUpdate() {
		return " UPDATE raw_contacts SET display_name = COALESCE(NULLIF(new.data1, ''),"
				+ " NULLIF(trim(COALESCE(new.data2, '') || ' ' || COALESCE(new.data3, '')), ''), display_name)"
				+ " WHERE _id = new.raw_contact_id;";
	}

	private static String phoneCount(String row) {
		return " UPDATE contacts SET has_phone_number = EXISTS (SELECT 1 FROM data JOIN raw_contacts"
				+ " ON data.raw_contact_id = raw_contacts._id WHERE raw_contacts.contact_id = contacts._id"
				+ " AND data.mimetype = " + PHONE + "), contact_last_updated_timestamp = " + NOW
				+ " WHERE _id = (SELECT contact_id FROM raw_contacts WHERE _id = " + row + ".raw_contact_id);";
	}

	@Override
	protected void declareRoutes() {
		serve(AUTHORITY, "contacts", "contacts");
		// Deleting here removes the raw contact rows, and their data rows by trigger. The platform
		// provider differs: unless the caller is a sync adapter, it only sets deleted to 1.
		serve(AUTHORITY, "raw_contacts", "raw_contacts");
		serve(AUTHORITY, "data", "data", "data_view", null, null);
		serve(AUTHORITY, "data/phones", "data", "data_view", "mimetype = " + PHONE, mime(PHONE));
		serve(AUTHORITY, "data/emails", "data", "data_view", "mimetype = " + EMAIL, mime(EMAIL));
		serve(AUTHORITY, "groups", "contact_groups");
		// A lookup matches only after spaces, hyphens and parentheses are removed from both
		// numbers. The platform provider matches phone numbers more loosely.
		serveLookup(AUTHORITY, "phone_lookup/*", "phone_lookup_view",
				"normalized_number = replace(replace(replace(replace(?, ' ', ''), '-', ''), '(', ''), ')', '')");
		serveLookup(AUTHORITY, "contacts/#/photo", "data_view", "contact_id = ? AND mimetype = " + PHOTO);
	}

	private static ContentValues mime(String quoted) {
		ContentValues values = new ContentValues();
		values.put("mimetype", quoted.substring(1, quoted.length() - 1));
		return values;
	}
}
