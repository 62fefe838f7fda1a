package com.mellenia.android.backup.bean;

import android.text.TextUtils;
import android.util.Base64;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	备份-父类(通用)
 */
public abstract class IBackupBean implements Serializable, Cloneable {

	/**
	 * 类版本号
	 */
	private static final long serialVersionUID = 1276576566305814576L;

	// ID
	private long id;
	// 是否是广告
	private boolean adv = false;

	/**
	 * Get ID
	 * @return
	 */
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * 是否广告
	 * @return
	 */
	public boolean isAdv() {
		return adv;
	}
	/**
	 * 设定为广告
	 * @param adv
	 */
	public void setAdv(boolean adv) {
		this.adv = adv;
	}

	/**
	 * 取得备份条的标题
	 * @return
	 */
	public abstract String getBTitle();

	/**
	 * 比较两个对象内容是否一样
	 * @param object
	 * @return
	 */
	public boolean equals(Object object) {
		return equals(true, object);
	}
	/**
	 * 比较两个对象内容是否一样
	 * @param isComID
	 * @param object
	 * @return
	 */
	public boolean equals(boolean isComID, Object object) {
		// 空值判断
		if (object == null) {
			return false;
		}
		// instanceof 判断
		if (!(object instanceof IBackupBean)) {
			return false;
		}

		// 比较对象
		IBackupBean compare = (IBackupBean)object;
		// 判断ID是否一致
		if (isComID == true &&
				!isEquals(getId(), compare.getId())) {
			return false;
		}

		// 正常结束
		return true;
	}

	/**
	 * 生成克隆
	 * @return
	 */
	public Object clone() throws CloneNotSupportedException {
        Object ret = super.clone();

		return ret;
	}

	/**
	 * 获得JSONObject String
	 * @return
	 */
	public String toJsonString() {
		return toJsonObject().toString();
	}
	/**
	 * 生成JSONObject
	 * @return
	 */
	public abstract JSONObject toJsonObject();
	/**
	 * 生成XML String
	 * @return
	 */
	public abstract String toXmlString();

	/**
	 * 根据JSONObject生成对象
	 * @param jsonObject
	 */
	public abstract void toBean(JSONObject jsonObject);

	/**
	 * 判断两个对象内容是否一样
	 * @param value1
	 * @param value2
	 * @return
	 */
	protected static boolean isEquals(int value1, int value2) {
		return (value1 == value2) ? true : false;
	}
	/**
	 * 判断两个对象内容是否一样
	 * @param value1
	 * @param value2
	 * @return
	 */
	protected static boolean isEquals(long value1, long value2) {
		return (value1 == value2) ? true : false;
	}
	/**
	 * 判断两个对象内容是否一样
	 * @param value1
	 * @param value2
	 * @return
	 */
	protected static boolean isEquals(String value1, String value2) {
		if (TextUtils.isEmpty(value1) && TextUtils.isEmpty(value2)) {
			return true;
		} else if (value1 == null) {
			return false;
		} else {
			return value1.equals(value2);
		}
	}
	/**
	 * 判断两个对象内容是否一样
	 * @param value1
	 * @param value2
	 * @return
	 */
	protected static boolean isEquals(byte[] value1, byte[] value2) {
		boolean isEquals = false;
		if (value1 == null && value2 == null) {
			isEquals = true;
		} else if (value1 != null && value2 == null) {
			isEquals = false;
		} else if (value1 == null && value2 != null) {
			isEquals = false;
		} else {
			if (value1.length == value2.length) {
				isEquals = true;
			} else {
				isEquals = false;
			}
		}
		return isEquals;
	}
	/**
	 * 判断两个对象内容是否一样
	 * @param isComID
	 * @param value1
	 * @param value2
	 * @return
	 */
	protected static boolean equalList(boolean isComID, List<IBackupBean> value1, List<IBackupBean> value2) {
		if ((value1 == null && value2 != null && value2.size() > 0) ||
				(value2 == null && value1 != null && value1.size() > 0) ||
				(value1 != null && value2 != null && value1.size() != value2.size())) {
			return false;
		}
		// 对比
		int size = (value1 != null) ? value1.size() : 0;
		for (int i = 0; i < size; i ++) {
			IBackupBean bean1 = value1.get(i);
			IBackupBean bean2 = value2.get(i);
			if (bean1.equals(isComID, bean2) == false) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 图片转成字符串
	 * @param photo
	 * @return
	 */
	protected static String photoToString(byte[] photo) {
		if (photo == null ||
				photo.length <= 0) {
			return "";
		} else {
			// 经过BASE64编码以后
			return Base64.encodeToString(photo, Base64.DEFAULT);
		}
	}
	/**
	 * 字符串转成图片
	 * @param photoString
	 * @return
	 */
	protected static byte[] stringToPhoto(String photoString) {
		if (photoString == null ||
				photoString.length() <= 0) {
			return null;
		} else {
			return Base64.decode(photoString, Base64.DEFAULT);
		}
	}

	/**
	 * 放入JSON数据
	 * @param jsonObject
	 * @param key
	 * @param value
	 */
	protected static void addJson(JSONObject jsonObject, String key, int value) {
		addJson(jsonObject, key, String.valueOf(value));
	}
	/**
	 * 放入JSON数据
	 * @param jsonObject
	 * @param key
	 * @param value
	 */
	protected static void addJson(JSONObject jsonObject, String key, long value) {
		addJson(jsonObject, key, String.valueOf(value));
	}
	/**
	 * 放入JSON数据
	 * @param jsonObject
	 * @param key
	 * @param value
	 */
	protected static void addJson(JSONObject jsonObject, String key, String value) {
		if (jsonObject == null ||
			TextUtils.isEmpty(key) ||
			TextUtils.isEmpty(value)) {
			return;
		}
		try {
			jsonObject.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 放入JSON数据
	 * @param jsonObject
	 * @param key
	 * @param value
	 */
	protected static void addJson(JSONObject jsonObject, String key, IBackupBean value) {
		if (jsonObject == null ||
			TextUtils.isEmpty(key) ||
			value == null) {
			return;
		}
		try {
			jsonObject.put(key, value.toJsonObject());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 放入JSON数据
	 * @param jsonObject
	 * @param key
	 * @param list
	 */
	protected static void addJson(JSONObject jsonObject, String key, List<IBackupBean> list) {
		// 判断空值
		if (jsonObject == null ||
			TextUtils.isEmpty(key) ||
			list == null ||
			list.size() <= 0) {
			return;
		}

		// JSONArray
		JSONArray jsonArray = new JSONArray();
		for (IBackupBean bean : list) {
			jsonArray.put(bean.toJsonObject());
		}

		try {
			jsonObject.put(key, jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 生成XML
	 * @param buffer
	 * @param key
	 * @param value
	 */
	protected static void addXML(StringBuffer buffer, String key, int value) {
		addXML(buffer, key, String.valueOf(value));
	}
	/**
	 * 生成XML
	 * @param buffer
	 * @param key
	 * @param value
	 */
	protected static void addXML(StringBuffer buffer, String key, long value) {
		addXML(buffer, key, String.valueOf(value));
	}
	/**
	 * 生成XML
	 * @param buffer
	 * @param key
	 * @param value
	 */
	protected static void addXML(StringBuffer buffer, String key, String value) {
		if (buffer == null ||
			TextUtils.isEmpty(key) ||
			TextUtils.isEmpty(value)) {
			return;
		}
		buffer.append("<" + key + ">");
		// 转义特殊字符
		buffer.append(TextUtils.htmlEncode(value));
		buffer.append("</" + key + ">");
	}

	/**
	 * 取出Long(空返回-1)
	 * @param jsonObject
	 * @param key
	 * @return
	 */
	protected static long getLong(JSONObject jsonObject, String key) {
		if (jsonObject == null ||
			TextUtils.isEmpty(key) ||
			jsonObject.has(key) == false) {
			return -1;
		}
		try {
			return jsonObject.getLong(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return -1;
	}
	/**
	 * 取出Int(空返回-1)
	 * @param jsonObject
	 * @param key
	 * @return
	 */
	protected static int getInt(JSONObject jsonObject, String key) {
		if (jsonObject == null ||
			TextUtils.isEmpty(key) ||
			jsonObject.has(key) == false) {
			return -1;
		}
		try {
			return jsonObject.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return -1;
	}
	/**
	 * 取出String(空返回null)
	 * @param jsonObject
	 * @param key
	 * @return
	 */
	protected static String getString(JSONObject jsonObject, String key) {
		if (jsonObject == null ||
			TextUtils.isEmpty(key) ||
			jsonObject.has(key) == false) {
			return null;
		}
		String value = null;
		try {
			value = jsonObject.getString(key);
			if (TextUtils.isEmpty(value) ||
				value.equals("null") ||
				value.equals("NULL")) {
				value = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
}
