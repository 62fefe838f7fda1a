/*
 * Server settings parsed from JSON text and written back in the same shape. getBean reads each key
 * into a new instance, getJsonString rebuilds the JSON, and the getters expose the values. Both
 * directions use the same KEY_ constants, so a key renamed on only one side would stop that value
 * from surviving a save and reload.
 */
package com.mellenia.android.api.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器信息(/api/Server/GetServerVerInfo的返回).
 * <p>JSON: {"api_url":"http://...","file_url":"http://...","prompt":"...","company":"...",
 * "donation":0.99,"status":0,"version":1,"email":true,"show_adv":false,"contact_type":3}</p>
 * <ul>
 * <li>api_url/file_url: 接口服务器/文件服务器地址</li>
 * <li>status: 1 = 服务器升级中</li>
 * <li>version: 服务器要求的客户端版本, 大于客户端所支持的版本时提示版本过低</li>
 * <li>contact_type: 联系人查询功能的位标志, 1 = 号码归属地, 2 = 生日密码</li>
 * </ul>
 * 
 */
public class ServerInfoBean {

	private static final String KEY_API_URL = "api_url";
	private static final String KEY_FILE_URL = "file_url";
	private static final String KEY_PROMPT = "prompt";
	private static final String KEY_COMPANY = "company";
	private static final String KEY_DONATION = "donation";
	private static final String KEY_STATUS = "status";
	private static final String KEY_VERSION = "version";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_SHOW_ADV = "show_adv";
	private static final String KEY_CONTACT_TYPE = "contact_type";

	/** 接口服务器地址 */
	private String apiUrl;

	/** 文件服务器地址 */
	private String fileUrl;

	/** 提示信息 */
	private String prompt;

	/** 公司名 */
	private String company;

	/** 赞赏金额 */
	private float donation;

	/** 服务器状态: 1 = 升级中 */
	private int status;

	/** 服务器要求的客户端版本 */
	private int version;

	/** 是否支持邮件 */
	private boolean email;

	/** 是否显示广告 */
	private boolean showAdv;

	/** 联系人查询功能(位标志) */
	private int contactType;

	/**
	 * 解析服务器信息
	 * @param content JSON文本
	 * @param encrypt 是否为加密接口返回的内容(两种返回都是同样的JSON)
	 * @return 服务器信息, 解析失败时为null
	 */
	public static ServerInfoBean getBean(String content, boolean encrypt) {
		ServerInfoBean info = null;
		try {
			// Only this constructor can throw here, because the opt* calls below fall back to 0 or
			// false for a missing or unconvertible value. So info is null only when the text
			// itself does not parse.
			JSONObject root = new JSONObject(content);
			info = new ServerInfoBean();
			info.apiUrl = getString(root, KEY_API_URL);
			info.fileUrl = getString(root, KEY_FILE_URL);
			info.prompt = getString(root, KEY_PROMPT);
			info.company = getString(root, KEY_COMPANY);
			info.donation = (float) root.optDouble(KEY_DONATION, 0);
			info.status = root.optInt(KEY_STATUS, 0);
			info.version = root.optInt(KEY_VERSION, 0);
			info.email = root.optBoolean(KEY_EMAIL, false);
			info.showAdv = root.optBoolean(KEY_SHOW_ADV, false);
			info.contactType = root.optInt(KEY_CONTACT_TYPE, 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 服务器信息转为JSON文本(与getBean的格式相同)
	 * @param info 服务器信息
	 * @return JSON文本, info为null时为null
	 */
	public static String getJsonString(ServerInfoBean info) {
		String json = null;
		if (info != null) {
			try {
				JSONObject root = new JSONObject();
				// put drops the key when a string field is null, and getString reads a missing key
				// back as null, so null values survive the round trip.
				root.put(KEY_API_URL, info.apiUrl);
				root.put(KEY_FILE_URL, info.fileUrl);
				root.put(KEY_PROMPT, info.prompt);
				root.put(KEY_COMPANY, info.company);
				// Going through the float's decimal string keeps the stored value short: 0.99f
				// widened directly would become 0.9900000095367432, while parseDouble of "0.99"
				// stores 0.99.
				root.put(KEY_DONATION, Double.parseDouble(String.valueOf(info.donation)));
				root.put(KEY_STATUS, info.status);
				root.put(KEY_VERSION, info.version);
				root.put(KEY_EMAIL, info.email);
				root.put(KEY_SHOW_ADV, info.showAdv);
				root.put(KEY_CONTACT_TYPE, info.contactType);
				json = root.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	private static String getString(JSONObject root, String key) {
		// isNull covers both an absent key and a JSON null and returns null for either; any other
		// value is returned as text by optString.
		return root.isNull(key) ? null : root.optString(key, null);
	}

	public String getApiUrl() {
		return apiUrl;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public String getPrompt() {
		return prompt;
	}

	public String getCompany() {
		return company;
	}

	public float getDonation() {
		return donation;
	}

	/**
	 * 服务器状态
	 * @return 1 = 服务器升级中
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * 服务器要求的客户端版本
	 * @return 版本
	 */
	public int getVersion() {
		return version;
	}

	public boolean isEmail() {
		return email;
	}

	public boolean isShowAdv() {
		return showAdv;
	}

	/**
	 * 是否开放某项联系人查询功能
	 * @param type 1 = 号码归属地, 2 = 生日密码
	 * @return true: 开放
	 */
	public boolean isContactType(int type) {
		// Bit test against the flag word: with contactType 3, both type 1 and type 2 give true;
		// with contactType 2, type 1 gives 2 & 1 = 0, so false.
		return (contactType & type) != 0;
	}

}
