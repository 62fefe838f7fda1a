/*
 * Reads device identity, line number, app version, network state and whether a package is
 * installed, all from Android system services. The nested MobileFormat classifies a mainland China
 * mobile number by its first three digits. The device id and number lookups catch
 * SecurityException when permission is missing, and getDeviceId then falls back to ANDROID_ID.
 * Both network checks share getActiveNetworkInfo, which gives null when there is no connectivity
 * service or no active network.
 */
package com.android.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * <p>Description: 手机信息（设备号、版本、网络）工具类</p>
 */
public class MobileUtils {

	/**
	 * 取得设备号：电话模块的 IMEI/MEID；系统不允许读取（Android 10 起普通应用不可读）或为空时使用 ANDROID_ID
	 * @param context 上下文
	 * @return 设备号
	 */
	@SuppressWarnings("deprecation")
	public static String getDeviceId(Context context) {
		String deviceId = null;
		try {
			// getSystemService can return null where the service is absent; reading the id without
			// phone-state permission throws SecurityException.
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				deviceId = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			deviceId = null;
		}
		// This covers a missing service, a denied permission and an empty id alike.
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return deviceId;
	}

	/**
	 * 取得本机号码（SIM 卡登记的号码）
	 * @param context 上下文
	 * @return 号码；无号码或无权限读取时返回 null
	 */
	public static String getDeviceNumber(Context context) {
		String number = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				number = tm.getLine1Number();
			}
		} catch (SecurityException e) {
			number = null;
		}
		return number;
	}

	/**
	 * 取得应用版本名称
	 * @param context 上下文
	 * @return 版本名称（AndroidManifest versionName）；取不到时返回 ""
	 */
	public static String getVersionName(Context context) {
		String versionName = "";
		try {
			// versionName can be null when the manifest omits it, which the return below maps to
			// "".
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return (versionName != null) ? versionName : "";
	}

	/**
	 * 网络是否可用（当前有已连接的网络）
	 * @param context 上下文
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前连接的是否为移动网络（2G/3G/4G，非 WIFI）
	 * @param context 上下文
	 */
	public static boolean is3G(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Needs a connected active network of the mobile type, so a Wi-Fi link and no link both
		// give false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * 应用是否已安装
	 * @param context 上下文
	 * @param packageName 应用包名
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			// Only whether the lookup succeeds matters; the returned info is dropped, and
			// NameNotFoundException means not installed.
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return (cm != null) ? cm.getActiveNetworkInfo() : null;
	}

	/**
	 * <p>Description: 手机号码的运营商识别（按中国大陆号段）</p>
	 */
	public static class MobileFormat {
		/** 运营商：未知 **/
		private static final int UNKNOWN = -1;
		/** 运营商：中国移动 **/
		private static final int CHINA_MOBILE = 0;
		/** 运营商：中国联通 **/
		private static final int CHINA_UNICOM = 1;
		/** 运营商：中国电信 **/
		private static final int CHINA_TELECOM = 2;

		/**
		 * The three tables share no prefix, so the order of the checks in the constructor does not
		 * change the result; a prefix in none of them, such as "192", stays unknown.
		 */
		private static final String[] MOBILE_PREFIX = { "134", "135", "136", "137", "138", "139", "147", "148",
				"150", "151", "152", "157", "158", "159", "165", "172", "178", "182", "183", "184", "187", "188",
				"195", "197", "198" };
		private static final String[] UNICOM_PREFIX = { "130", "131", "132", "145", "146", "155", "156", "166",
				"167", "171", "175", "176", "185", "186", "196" };
		private static final String[] TELECOM_PREFIX = { "133", "149", "153", "162", "173", "174", "177", "180",
				"181", "189", "190", "191", "193", "199" };

		/**
		 * Stays UNKNOWN (-1) unless the constructor finds a match, and is never changed
		 * afterwards.
		 */
		private int mFacilitatorType = UNKNOWN;

		/**
		 * @param number 手机号码，可带 +86/86 前缀、空格与横线
		 */
		public MobileFormat(String number) {
			// A null number becomes "", which fails the length check below and stays unknown.
			String num = (number != null) ? number.replaceAll("[\\s\\-]", "") : "";
			if (num.startsWith("+86")) {
				num = num.substring(3);
			} else if (num.startsWith("86") && num.length() == 13) {
				num = num.substring(2);
			}
			// For example, "+86 138-0000-0000" loses its spaces, dashes and "+86" to become
			// "13800000000"; prefix "138" is in MOBILE_PREFIX, so the type is CHINA_MOBILE (0).
			if (num.length() == 11 && num.startsWith("1")) {
				String prefix = num.substring(0, 3);
				if (contains(MOBILE_PREFIX, prefix)) {
					mFacilitatorType = CHINA_MOBILE;
				} else if (contains(UNICOM_PREFIX, prefix)) {
					mFacilitatorType = CHINA_UNICOM;
				} else if (contains(TELECOM_PREFIX, prefix)) {
					mFacilitatorType = CHINA_TELECOM;
				}
			}
		}

		/**
		 * 运营商
		 * @return 0 中国移动, 1 中国联通, 2 中国电信, -1 未知
		 */
		public int getFacilitatorType() {
			return mFacilitatorType;
		}

		private static boolean contains(String[] prefixes, String prefix) {
			for (String item : prefixes) {
				if (item.equals(prefix)) {
					return true;
				}
			}
			return false;
		}
	}
}
