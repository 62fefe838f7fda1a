/*
 * Represents a message recipient: a phone number plus the contact id, display name and photo bytes
 * looked up in the phone's contacts. The entry point is get, which reuses Contact objects from the
 * number-keyed cache in MessageBackupManager, locks that map while using it, and reads the
 * contacts provider only when the caller allows blocking. The photo is stored as bytes and decoded
 * into a Drawable on first use by getAvatar. Only the id, name and number go into JSON and XML.
 */
package com.mellenia.android.backup.bean.message;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import com.mellenia.android.backup.bean.IBackupBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

/**
 * 短信收件人(号码 + 通讯录中的名称和头像), ID为通讯录联系人ID。
 */
public class Contact extends IBackupBean {
	private static final long serialVersionUID = 1L;

	/** 号码 */
	private String number;
	/** 名称(通讯录中没有时为空) */
	private String name;
	/** 头像数据 */
	private byte[] avatarData;
	/** 头像 */
	private transient Drawable avatar;

	// JSON KEY
	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String NUMBER = "number";

	public Contact() {
	}

	/**
	 * 根据号码取得联系人(有缓存)。
	 * 
	 * @param number
	 * @param canBlock 是否可以阻塞(true: 立即从通讯录读取名称和头像)
	 * @return
	 */
	public static Contact get(String number, boolean canBlock) {
		// A null number is cached under the key "".
		String key = (number != null) ? number : "";
		Map<String, Contact> cache = MessageBackupManager.getContacts();
		Contact contact = null;
		synchronized (cache) {
			contact = cache.get(key);
			if (contact == null) {
				contact = new Contact();
				contact.setNumber(number);
				// Only a contact that loaded is cached. With canBlock false, or when load returns
				// false, each call gets a fresh contact holding only the number, and a later
				// blocking call can still fill the cache. The load runs inside the lock, so other
				// callers wait for it.
				if (canBlock && contact.load(MessageBackupManager.getContext())) {
					cache.put(key, contact);
				}
			}
		}
		return contact;
	}

	/**
	 * 从通讯录读取名称和头像。
	 * 
	 * @param context
	 * @return 是否已读取
	 */
	private boolean load(Context context) {
		// Returns false before MessageBackupManager.init has set a Context, and for an empty
		// number, so such contacts are never cached.
		if (context == null || TextUtils.isEmpty(number)) {
			return false;
		}
		ContentResolver resolver = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cursor = resolver.query(uri, new String[] {PhoneLookup._ID, PhoneLookup.DISPLAY_NAME}, null, null, null);
		// A null cursor also counts as not loaded, so a later call tries the lookup again.
		if (cursor == null) {
			return false;
		}
		try {
			// If no contact matches, the method still returns true, so the number is cached
			// without a name and is not looked up again.
			if (cursor.moveToFirst()) {
				setId(cursor.getLong(0));
				name = cursor.getString(1);
			}
		} finally {
			cursor.close();
		}
		// The photo is read only when the id is positive, as it is after a match here.
		if (getId() > 0) {
			InputStream in = Contacts.openContactPhotoInputStream(resolver,
					ContentUris.withAppendedId(Contacts.CONTENT_URI, getId()));
			if (in != null) {
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int len;
					// Copies the photo in 4096-byte chunks until read returns -1. avatarData is
					// set only after the whole stream is read, so an IOException leaves it unset
					// while load still returns true.
					while ((len = in.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
					avatarData = out.toByteArray();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return true;
	}

	/**
	 * 名称(通讯录中没有时为空)
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * 号码
	 * @return
	 */
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * 取得头像, 没有头像时返回defaultValue。
	 * 
	 * @param context
	 * @param defaultValue
	 * @return
	 */
	public Drawable getAvatar(Context context, Drawable defaultValue) {
		// The decoded Drawable is kept in avatar, so decoding happens once. If the bytes do not
		// decode, the method returns defaultValue and tries decoding again on the next call.
		if (avatar == null && avatarData != null) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(avatarData, 0, avatarData.length);
			if (bitmap != null) {
				avatar = new BitmapDrawable(context.getResources(), bitmap);
			}
		}
		return (avatar != null) ? avatar : defaultValue;
	}

	/**
	 * 取得备份条的标题(名称, 没有时为号码)
	 * @return
	 */
	@Override
	public String getBTitle() {
		// An empty name falls back to the number.
		return !TextUtils.isEmpty(name) ? name : number;
	}

	/**
	 * 比较两个对象内容是否一样
	 * @param isComID
	 * @param object
	 * @return
	 */
	@Override
	public boolean equals(boolean isComID, Object object) {
		if (object == null ||
				!super.equals(isComID, object) ||
				!(object instanceof Contact)) {
			return false;
		}
		Contact compare = (Contact)object;
		// The photo bytes take no part in the comparison.
		return isEquals(getNumber(), compare.getNumber()) &&
				isEquals(getName(), compare.getName());
	}

	/**
	 * 生成JSONObject
	 * @return
	 */
	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObject = new JSONObject();
		addJson(jsonObject, ID, getId());
		addJson(jsonObject, NAME, getName());
		addJson(jsonObject, NUMBER, getNumber());
		return jsonObject;
	}

	/**
	 * 生成XML String
	 * @return
	 */
	@Override
	public String toXmlString() {
		StringBuffer buffer = new StringBuffer();
		addXML(buffer, ID, getId());
		addXML(buffer, NAME, getName());
		addXML(buffer, NUMBER, getNumber());
		return buffer.toString();
	}

	/**
	 * 根据JSONObject生成对象
	 * @param jsonObject
	 */
	@Override
	public void toBean(JSONObject jsonObject) {
		// The JSON has no photo, so a contact built here has no avatar.
		if (jsonObject == null) {
			return;
		}
		setId(getLong(jsonObject, ID));
		name = getString(jsonObject, NAME);
		setNumber(getString(jsonObject, NUMBER));
	}
}
