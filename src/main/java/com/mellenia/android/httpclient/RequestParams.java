package com.mellenia.android.httpclient;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Parameters of an API request: string values (sent as a JSON object) and files (sent as multipart/form-data).
 */
public class RequestParams {
	private Map<String, String>	mStringParams	= new LinkedHashMap<String, String>();
	private Map<String, File>	mFileParams		= new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		mStringParams.put(key, value);
	}

	/**
	 * Add a file; the request is then sent as multipart/form-data with the file part named key.
	 */
	public void put(String key, File file) {
		mFileParams.put(key, file);
	}

	/**
	 * Add an authentication value (acc_token, app_id, app_key); sent like any string parameter.
	 */
	public void putToken(String key, String value) {
		put(key, value);
	}

	/**
	 * @return the string parameters as a JSON object text
	 */
	public String getParamJsonString() {
		return new JSONObject(mStringParams).toString();
	}

	Map<String, String> getStringParams() {
		return mStringParams;
	}

	Map<String, File> getFileParams() {
		return mFileParams;
	}
}
