/*
 * Recipients of a conversation, with a helper joining their numbers in list order.
 */
package com.mellenia.android.backup.bean.message;

import java.util.ArrayList;

/**
 * 会话的收件人列表。
 */
public class ContactList extends ArrayList<Contact> {
	private static final long serialVersionUID = 1L;

	/**
	 * 取得全部号码(以", "分隔)。
	 * 
	 * @return
	 */
	public String getNumberToString() {
		StringBuffer buffer = new StringBuffer();
		for (Contact contact : this) {
			// Separator goes only between numbers; an empty list gives "".
			if (buffer.length() > 0) {
				buffer.append(", ");
			}
			buffer.append(contact.getNumber());
		}
		return buffer.toString();
	}
}
