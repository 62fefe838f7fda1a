package com.mellenia.android.backup.bean;

import org.json.JSONObject;

/**
 * 备份-短信
 */
public class MessageBean extends IBMessageBean {

	private int threadId;
	private String subject;
	private int protocol;
	private int read;
	private int status;
	private int replyPathPresent;
	private int serviceSenter;
	private int locked;
	private int person;
	private int seen;
	private int advancedSeen;
	private int marker;
	private int source;
	private long timed;
	private long dateSent;
	private long outTime;
	private int deleted;

	// JSON KEY
	private static final String THREAD_ID = "thread_id";
	private static final String SUBJECT = "subject";
	private static final String PROTOCOL = "protocol";
	private static final String READ = "read";
	private static final String STATUS = "status";
	private static final String REPLY_PATH_PRESENT = "reply_path_present";
	private static final String SERVICE_SENTER = "service_center";
	private static final String LOCKED = "locked";
	private static final String PERSON = "person";
	private static final String SEEN = "seen";
	private static final String ADVANCED_SEEN = "advanced_seen";
	private static final String MARKER = "marker";
	private static final String SOURCE = "source";
	private static final String TIMED = "timed";
	private static final String DATE_SENT = "date_sent";
	private static final String OUT_TIME = "out_time";
	private static final String DELETED = "deleted";

	/**
	 * Get Thread Id
	 * @return
	 */
	public int getThreadId() {
		return threadId;
	}
	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}

	/**
	 * Get Subject
	 * @return
	 */
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * Get Protocol
	 * @return
	 */
	public int getProtocol() {
		return protocol;
	}
	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}

	/**
	 * Get Read
	 * @return
	 */
	public int getRead() {
		return read;
	}
	public void setRead(int read) {
		this.read = read;
	}

	/**
	 * Get Status
	 * @return
	 */
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Get Reply Path Present
	 * @return
	 */
	public int getReplyPathPresent() {
		return replyPathPresent;
	}
	public void setReplyPathPresent(int replyPathPresent) {
		this.replyPathPresent = replyPathPresent;
	}

	/**
	 * Get Service Senter
	 * @return
	 */
	public int getServiceSenter() {
		return serviceSenter;
	}
	public void setServiceSenter(int serviceSenter) {
		this.serviceSenter = serviceSenter;
	}

	/**
	 * Get Locked
	 * @return
	 */
	public int getLocked() {
		return locked;
	}
	public void setLocked(int locked) {
		this.locked = locked;
	}

	/**
	 * Get Person
	 * @return
	 */
	public int getPerson() {
		return person;
	}
	public void setPerson(int person) {
		this.person = person;
	}

	/**
	 * Get Seen
	 * @return
	 */
	public int getSeen() {
		return seen;
	}
	public void setSeen(int seen) {
		this.seen = seen;
	}

	/**
	 * Get Advanced Seen
	 * @return
	 */
	public int getAdvancedSeen() {
		return advancedSeen;
	}
	public void setAdvancedSeen(int advancedSeen) {
		this.advancedSeen = advancedSeen;
	}

	/**
	 * Get Marker
	 * @return
	 */
	public int getMarker() {
		return marker;
	}
	public void setMarker(int marker) {
		this.marker = marker;
	}

	/**
	 * Get Source
	 * @return
	 */
	public int getSource() {
		return source;
	}
	public void setSource(int source) {
		this.source = source;
	}

	/**
	 * Get Timed
	 * @return
	 */
	public long getTimed() {
		return timed;
	}
	public void setTimed(long timed) {
		this.timed = timed;
	}

	/**
	 * Get Date Sent
	 * @return
	 */
	public long getDateSent() {
		return dateSent;
	}
	public void setDateSent(long dateSent) {
		this.dateSent = dateSent;
	}

	/**
	 * Get Out Time
	 * @return
	 */
	public long getOutTime() {
		return outTime;
	}
	public void setOutTime(long outTime) {
		this.outTime = outTime;
	}

	/**
	 * Get Deleted
	 * @return
	 */
	public int getDeleted() {
		return deleted;
	}
	public void setDeleted(int deleted) {
		this.deleted = deleted;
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
				!(object instanceof MessageBean)) {
			return false;
		}

		MessageBean compare = (MessageBean)object;

		// Thread Id
		if (!isEquals(getThreadId(), compare.getThreadId())) {
			return false;
		}

		// Subject
		if (!isEquals(getSubject(), compare.getSubject())) {
			return false;
		}

		// Protocol
		if (!isEquals(getProtocol(), compare.getProtocol())) {
			return false;
		}

		// Read
		if (!isEquals(getRead(), compare.getRead())) {
			return false;
		}

		// Status
		if (!isEquals(getStatus(), compare.getStatus())) {
			return false;
		}

		// Reply Path Present
		if (!isEquals(getReplyPathPresent(), compare.getReplyPathPresent())) {
			return false;
		}

		// Service Senter
		if (!isEquals(getServiceSenter(), compare.getServiceSenter())) {
			return false;
		}

		// Locked
		if (!isEquals(getLocked(), compare.getLocked())) {
			return false;
		}

		// Person
		if (!isEquals(getPerson(), compare.getPerson())) {
			return false;
		}

		// Seen
		if (!isEquals(getSeen(), compare.getSeen())) {
			return false;
		}

		// Advanced Seen
		if (!isEquals(getAdvancedSeen(), compare.getAdvancedSeen())) {
			return false;
		}

		// Marker
		if (!isEquals(getMarker(), compare.getMarker())) {
			return false;
		}

		// Source
		if (!isEquals(getSource(), compare.getSource())) {
			return false;
		}

		// Timed
		if (!isEquals(getTimed(), compare.getTimed())) {
			return false;
		}

		// Date Sent
		if (!isEquals(getDateSent(), compare.getDateSent())) {
			return false;
		}

		// Out Time
		if (!isEquals(getOutTime(), compare.getOutTime())) {
			return false;
		}

		// Deleted
		if (!isEquals(getDeleted(), compare.getDeleted())) {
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
		// Thread Id
		addJson(jsonObject, THREAD_ID, getThreadId());
		// Subject
		addJson(jsonObject, SUBJECT, getSubject());
		// Protocol
		addJson(jsonObject, PROTOCOL, getProtocol());
		// Read
		addJson(jsonObject, READ, getRead());
		// Status
		addJson(jsonObject, STATUS, getStatus());
		// Reply Path Present
		addJson(jsonObject, REPLY_PATH_PRESENT, getReplyPathPresent());
		// Service Senter
		addJson(jsonObject, SERVICE_SENTER, getServiceSenter());
		// Locked
		addJson(jsonObject, LOCKED, getLocked());
		// Person
		addJson(jsonObject, PERSON, getPerson());
		// Seen
		addJson(jsonObject, SEEN, getSeen());
		// Advanced Seen
		addJson(jsonObject, ADVANCED_SEEN, getAdvancedSeen());
		// Marker
		addJson(jsonObject, MARKER, getMarker());
		// Source
		addJson(jsonObject, SOURCE, getSource());
		// Timed
		addJson(jsonObject, TIMED, getTimed());
		// Date Sent
		addJson(jsonObject, DATE_SENT, getDateSent());
		// Out Time
		addJson(jsonObject, OUT_TIME, getOutTime());
		// Deleted
		addJson(jsonObject, DELETED, getDeleted());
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
		buffer.append(super.toXmlString());
		// Thread Id
		addXML(buffer, THREAD_ID, getThreadId());
		// Subject
		addXML(buffer, SUBJECT, getSubject());
		// Protocol
		addXML(buffer, PROTOCOL, getProtocol());
		// Read
		addXML(buffer, READ, getRead());
		// Status
		addXML(buffer, STATUS, getStatus());
		// Reply Path Present
		addXML(buffer, REPLY_PATH_PRESENT, getReplyPathPresent());
		// Service Senter
		addXML(buffer, SERVICE_SENTER, getServiceSenter());
		// Locked
		addXML(buffer, LOCKED, getLocked());
		// Person
		addXML(buffer, PERSON, getPerson());
		// Seen
		addXML(buffer, SEEN, getSeen());
		// Advanced Seen
		addXML(buffer, ADVANCED_SEEN, getAdvancedSeen());
		// Marker
		addXML(buffer, MARKER, getMarker());
		// Source
		addXML(buffer, SOURCE, getSource());
		// Timed
		addXML(buffer, TIMED, getTimed());
		// Date Sent
		addXML(buffer, DATE_SENT, getDateSent());
		// Out Time
		addXML(buffer, OUT_TIME, getOutTime());
		// Deleted
		addXML(buffer, DELETED, getDeleted());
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
			return;
		}
		super.toBean(jsonObject);
		// Thread Id
		setThreadId(getInt(jsonObject, THREAD_ID));
		// Subject
		setSubject(getString(jsonObject, SUBJECT));
		// Protocol
		setProtocol(getInt(jsonObject, PROTOCOL));
		// Read
		setRead(getInt(jsonObject, READ));
		// Status
		setStatus(getInt(jsonObject, STATUS));
		// Reply Path Present
		setReplyPathPresent(getInt(jsonObject, REPLY_PATH_PRESENT));
		// Service Senter
		setServiceSenter(getInt(jsonObject, SERVICE_SENTER));
		// Locked
		setLocked(getInt(jsonObject, LOCKED));
		// Person
		setPerson(getInt(jsonObject, PERSON));
		// Seen
		setSeen(getInt(jsonObject, SEEN));
		// Advanced Seen
		setAdvancedSeen(getInt(jsonObject, ADVANCED_SEEN));
		// Marker
		setMarker(getInt(jsonObject, MARKER));
		// Source
		setSource(getInt(jsonObject, SOURCE));
		// Timed
		setTimed(getLong(jsonObject, TIMED));
		// Date Sent
		setDateSent(getLong(jsonObject, DATE_SENT));
		// Out Time
		setOutTime(getLong(jsonObject, OUT_TIME));
		// Deleted
		setDeleted(getInt(jsonObject, DELETED));
	}
}
