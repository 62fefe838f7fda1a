package com.mellenia.android.http.util;

import android.text.TextUtils;

import com.android.common.DesUtils;
import com.mellenia.android.jni.JLAuth;

/**
 * <p>Description: 发送到服务器的敏感信息加密</p>
 */
public class SecurityUtils {

	/**
	 * 加密设备号：DES（密钥 {@link JLAuth#appKey()}，服务器以同一 app_key 解密）后 Base64，去掉结尾换行
	 * @param deviceId 设备号
	 * @return 加密后的设备号；参数为空时原样返回
	 */
	public static String device_e(String deviceId) {
		if (TextUtils.isEmpty(deviceId)) {
			return deviceId;
		}
		String result = DesUtils.encrypt(deviceId, JLAuth.appKey());
		return (result != null) ? result.trim() : null;
	}
}
