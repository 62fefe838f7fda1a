package talrerio.android.utils;

/**
 * String helpers of the vCard port.
 */
public class StringUtils {

	/**
	 * Returns true if the string is null or has no characters.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
