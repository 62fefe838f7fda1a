/*
 * Stand-in for the native key library (JNI class com.mellenia.android.jni.JLAuth, whose .so is not part
 * of the project; the tree has no System.loadLibrary call). It hands out the app's fixed keys:
 * the API credentials sent with every request (token, appKey) and the DES keys for text kept in the
 * local databases (DBK, accPwdKey). DES (com.android.common.DesUtils) uses the first 8 bytes of a key
 * and needs at least 8, so every key here is 8 ASCII characters or longer.
 */
package com.mellenia.android.jni;

public class JLAuth {

	/** DES 密钥：本地数据库中的文本（生日密码、手机号吉凶、音效 URL） **/
	public static String DBK() {
		return "mlnDbK08";
	}

	/** 接口凭证 acc_token **/
	public static String token() {
		return "mellenia-client-token";
	}

	/** 接口凭证 app_key（也是设备号加密的 DES 密钥） **/
	public static String appKey() {
		return "mlnAppK8";
	}

	/** DES 密钥：本地保存的登录密码 **/
	public static String accPwdKey() {
		return "mlnPwdK8";
	}
}
