/*
 * Extends the shared conversation fields with a snippet charset, attachment and error flags and a
 * recipient list, and moves them to and from JSON and XML. Each serialize and parse step runs the
 * parent's part first, so the parent's keys and the ones added here sit in the same JSON object or
 * XML text. Recipients travel only in JSON, as a string holding a JSON array. getBean turns the
 * conversation into a MessageGrpBean that carries the first recipient's number as its address.
 */
package com.mellenia.android.backup.bean;

import com.mellenia.android.backup.bean.message.Contact;
import com.mellenia.android.backup.bean.message.ContactList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	备份-短信会话
 */
public class ConversationBean extends IBConvBean {
	// Snippet charset
	private int snippet_cs;
	// 是否有附件
	private int hasAttach;
	// 是否有错误
	private int hasError;
	// 收件人
	private ContactList recipients = new ContactList();

	// JSON KEY
	private static final String SNIPPET_CS = "snippet_cs";
	private static final String HAS_ATTACH = "has_attach";
	private static final String ERROR = "error";
	/**
	 * Its value is a JSON array written out as a string, not a nested array, so reading it back
	 * needs a second parse.
	 */
	private static final String RECIPIENT_IDS = "recipient_ids";

	/**
	 * Get Snippet Charset
	 * @return
	 */
	public int getSnippet_cs() {
		return snippet_cs;
	}
	public void setSnippet_cs(int snippet_cs) {
		this.snippet_cs = snippet_cs;
	}

	/**
	 * Get Has Attach
	 * @return
	 */
	public int getHasAttach() {
		return hasAttach;
	}
	public void setHasAttach(int hasAttach) {
		this.hasAttach = hasAttach;
	}

	/**
	 * Get Has Error
	 * @return
	 */
	public int getHasError() {
		return hasError;
	}
	public void setHasError(int hasError) {
		this.hasError = hasError;
	}

	/**
	 * Get Recipients
	 * @return
	 */
	public ContactList getRecipients() {
		return recipients;
	}
	public void setRecipients(ContactList recipients) {
		this.recipients = recipients;
	}

	/**
	 * 取得要打开的短信分组(会话的第一个收件人)
	 * @return
	 */
	public IBackupBean getBean() {
		// The shared fields are copied across, and the snippet fills both the snippet and the body
		// of the new bean.
		MessageGrpBean bean = new MessageGrpBean();
		bean.setId(getId());
		bean.setThreadId(getThreadId());
		bean.setSnippet(getSnippet());
		bean.setSnippet_cs(getSnippet_cs());
		bean.setHasAttach(getHasAttach());
		bean.setHasError(getHasError());
		bean.setRead(isRead());
		bean.setType(getType());
		bean.setMsgCount(getMsgCount());
		bean.setDate(getDate());
		bean.setRecipients(getRecipients());
		// With no recipients the address is left unset; with recipients such as [A, B], only A's
		// number becomes the address.
		if (getRecipients() != null && getRecipients().size() > 0) {
			bean.setAddress(getRecipients().get(0).getNumber());
		}
		bean.setBody(getSnippet());
		return bean;
	}

	/**
	 * 比较两个对象内容是否一样
	 * @param isComID
	 * @param object
	 * @return
	 */
	@Override
	public boolean equals(boolean isComID, Object object) {
		// 判断父类
		if (object == null ||
				!super.equals(isComID, object) ||
				!(object instanceof ConversationBean)) {
			return false;
		}

		// Recipients are not part of this comparison, so two conversations that differ only in
		// recipients compare equal.
		ConversationBean compare = (ConversationBean)object;

		// Snippet Charset
		if (!isEquals(getSnippet_cs(), compare.getSnippet_cs())) {
			return false;
		}

		// Has Attach
		if (!isEquals(getHasAttach(), compare.getHasAttach())) {
			return false;
		}

		// Has Error
		if (!isEquals(getHasError(), compare.getHasError())) {
			return false;
		}

		// 正常结束
		return true;
	}
	/**
	 * 生成JSONObject
	 * @return
	 */
	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObject = super.toJsonObject();
		// Snippet Charset
		addJson(jsonObject, SNIPPET_CS, getSnippet_cs());
		// Has Attach
		addJson(jsonObject, HAS_ATTACH, getHasAttach());
		// Has Error
		addJson(jsonObject, ERROR, getHasError());
		// 收件人
		if (getRecipients() != null && getRecipients().size() > 0) {
			JSONArray jsonArray = new JSONArray();
			for (Contact contact : getRecipients()) {
				jsonArray.put(contact.toJsonObject());
			}
			addJson(jsonObject, RECIPIENT_IDS, jsonArray.toString());
		}
		// 结束
		return jsonObject;
	}
	/**
	 * 生成XML String
	 * @return
	 */
	@Override
	public String toXmlString() {
		// StringBuffer
		StringBuffer buffer = new StringBuffer();
		// Recipients are not written to XML; only the parent part and the three flags are.
		buffer.append(super.toXmlString());
		// Snippet Charset
		addXML(buffer, SNIPPET_CS, getSnippet_cs());
		// Has Attach
		addXML(buffer, HAS_ATTACH, getHasAttach());
		// Has Error
		addXML(buffer, ERROR, getHasError());
		// 结束
		return buffer.toString();
	}

	/**
	 * 根据JSONObject生成对象
	 * @param jsonObject
	 */
	@Override
	public void toBean(JSONObject jsonObject) {
		// 空值判断
		if (jsonObject == null) {
			// A null object returns before anything changes, leaving every field, recipients
			// included, as it was.
			return;
		}
		// Parent fields are read first, from the same object.
		super.toBean(jsonObject);
		// Snippet Charset
		setSnippet_cs(getInt(jsonObject, SNIPPET_CS));
		// Has Attach
		setHasAttach(getInt(jsonObject, HAS_ATTACH));
		// Has Error
		setHasError(getInt(jsonObject, ERROR));
		// 收件人
		ContactList contacts = new ContactList();
		// Recipients are always replaced with this fresh list, which stays empty when the key
		// yields null.
		String jsonText = getString(jsonObject, RECIPIENT_IDS);
		if (jsonText != null) {
			try {
				JSONArray jsonArray = new JSONArray(jsonText);
				for (int i = 0; i < jsonArray.length(); i++) {
					Contact contact = new Contact();
					contact.toBean(jsonArray.getJSONObject(i));
					contacts.add(contact);
				}
			} catch (JSONException e) {
				// On a parse error, contacts read before the bad entry stay in the list and the
				// rest are dropped.
				e.printStackTrace();
			}
		}
		setRecipients(contacts);
	}
}
