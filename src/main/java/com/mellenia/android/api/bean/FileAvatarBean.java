/*
 * Avatar file data (a relative url, a width and a height) that round-trips through JSON text.
 * setJSONObject fills the fields from a string or an object, and getJSONObject writes them back
 * under the same keys. getFitUrl passes the relative url to BaseHttpAPI to build the full one.
 */
package com.mellenia.android.api.bean;

import android.content.Context;
import android.text.TextUtils;

import com.mellenia.android.api.BaseHttpAPI;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 头像(文件)信息.
 * <p>服务器返回的头像为JSON: {"url":"/files/a.png","width":120,"height":120},
 * url为文件服务器上的相对地址. 登录记录表中以同样的JSON文本保存.</p>
 * 
 */
public class FileAvatarBean implements IResultBean, Serializable {

	private static final long serialVersionUID = 6094435182541925361L;

	private static final String KEY_URL = "url";
	private static final String KEY_WIDTH = "width";
	private static final String KEY_HEIGHT = "height";

	/**
	 * 文件地址(相对地址).
	 */
	private String url;

	/**
	 * 宽度.
	 */
	private int width;

	/**
	 * 高度.
	 */
	private int height;

	/**
	 * 从JSON文本读取头像信息
	 * @param content JSON文本
	 */
	public void setJSONObject(String content) {
		// Null, empty or whitespace-only text is ignored, and malformed JSON is only logged, so in
		// both cases the fields keep their previous values.
		if (!TextUtils.isEmpty(content) && content.trim().length() > 0) {
			try {
				setJSONObject(new JSONObject(content));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从JSON对象读取头像信息
	 * @param obj JSON对象
	 */
	public void setJSONObject(JSONObject obj) {
		if (obj != null) {
			// isNull is true for a missing key as well as for a JSON null, so either one gives a
			// null url; a missing width or height becomes 0.
			url = obj.isNull(KEY_URL) ? null : obj.optString(KEY_URL, null);
			width = obj.optInt(KEY_WIDTH, 0);
			height = obj.optInt(KEY_HEIGHT, 0);
		}
	}

	/**
	 * 头像信息的JSON文本(用于保存到数据库)
	 * @return JSON文本
	 */
	public String getJSONObject() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(KEY_URL, url);
			obj.put(KEY_WIDTH, width);
			obj.put(KEY_HEIGHT, height);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * 获取头像的完整地址
	 * @param context 上下文
	 * @return 文件服务器上的完整地址, 没有头像时为空字符串
	 */
	public String getFitUrl(Context context) {
		return BaseHttpAPI.getFileUrl(url);
	}

}
