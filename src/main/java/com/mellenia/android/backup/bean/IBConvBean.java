package com.mellenia.android.backup.bean;

import org.json.JSONObject;

/**
 * 	备份-消息属性
 */
public class IBConvBean extends IBackupBean {
	// Thread ID
	private long threadId;
	private String snippet;
	private int read;
	private int type;
	private int msgCount;
	private long date;

	// JSON KEY
	private static final String THREAD_ID = "thread_id";
	private static final String SNIPPET = "snippet";
	private static final String READ = "read";
	private static final String TYPE = "type";
	private static final String MESSAGE_COUNT = "message_count";
	private static final String DATE = "date";

	/**
	 * Get Thread ID
	 */
	public long getThreadId() {
		return threadId;
	}
	public void setThreadId(long threadId) {
		this.threadId = threadId;
	}

	/**
	 * Get Snippet
	 */
	public String getSnippet() {
		return snippet;
	}
	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	/**
	 * Get Read
	 */
	public int isRead() {
		return read;
	}
	public void setRead(int read) {
		this.read = read;
	}

	/**
	 * Get Type
	 */
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Get Message Count
	 */
	public int getMsgCount() {
		return msgCount;
	}
	public void setMsgCount(int msgCount) {
		this.msgCount = msgCount;
	}

	/**
	 * Get Date
	 */
	public long getDate() {
		return date;
	}
	public void setDate(long date) {
		this.date = date;
	}

	/**
	 * 取得备份条的标题
	 * @return
	 */
	public String getBTitle() {
		return getSnippet();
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
				!(object instanceof IBConvBean)) {
			return false;
		}

		IBConvBean compare = (IBConvBean)object;

		// Thread ID
		if (!isEquals(getThreadId(), compare.getThreadId())) {
			return false;
		}

		// Snippet
		if (!isEquals(getSnippet(), compare.getSnippet())) {
			return false;
		}

		// Read
		if (!isEquals(isRead(), compare.isRead())) {
			return false;
		}

		// Type
		if (!isEquals(getType(), compare.getType())) {
			return false;
		}

		// Message Count
		if (!isEquals(getMsgCount(), compare.getMsgCount())) {
			return false;
		}

		// DATE
		if (!isEquals(getDate(), compare.getDate())) {
			return false;
		}

		// 正常结束
		return true;
	}
	/**
	 * 生成JSONObject
	 * @return
	 */
	public JSONObject toJsonObject() {
		// JSON
		JSONObject jsonObject = new JSONObject();
		// Thread ID
		addJson(jsonObject, THREAD_ID, getThreadId());
		// Snippet
		addJson(jsonObject, SNIPPET, getSnippet());
		// Read
		addJson(jsonObject, READ, isRead());
		// Type
		addJson(jsonObject, TYPE, getType());
		// Message Count
		addJson(jsonObject, MESSAGE_COUNT, getMsgCount());
		// Date
		addJson(jsonObject, DATE, getDate());
		// 结束
		return jsonObject;
	}
	/**
	 * 生成XML String
	 * @return
	 */
	public String toXmlString() {
		// StringBuffer
		StringBuffer buffer = new StringBuffer();
		// Thread ID
		addXML(buffer, THREAD_ID, getThreadId());
		// Snippet
		addXML(buffer, SNIPPET, getSnippet());
		// Read
		addXML(buffer, READ, isRead());
		// Type
		addXML(buffer, TYPE, getType());
		// Message Count
		addXML(buffer, MESSAGE_COUNT, getMsgCount());
		// Date
		addXML(buffer, DATE, getDate());
		// 结束
		return buffer.toString();
	}

	/**
	 * 根据JSONObject生成对象
	 * @param jsonObject
	 */
	public void toBean(JSONObject jsonObject) {
		// 空值判断
		if (jsonObject == null) {
			return;
		}
		// Thread ID
		setThreadId(getLong(jsonObject, THREAD_ID));
		// Snippet
		setSnippet(getString(jsonObject, SNIPPET));
		// Read
		setRead(getInt(jsonObject, READ));
		// Type
		setType(getInt(jsonObject, TYPE));
		// Message Count
		setMsgCount(getInt(jsonObject, MESSAGE_COUNT));
		// Date
		setDate(getLong(jsonObject, DATE));
	}
}
