package talrerio.android.phone;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Phone number formatting of the vCard port (in place of the platform's
 * PhoneNumberUtils.formatNumber).
 */
public class PhoneNumbers {

	/** Countries of the North American Numbering Plan */
	private static final List<String> NANP_COUNTRIES = Arrays.asList(
			"US", "CA", "AS", "AI", "AG", "BS", "BB", "BM", "VG", "KY", "DM",
			"DO", "GD", "GU", "JM", "PR", "MS", "MP", "KN", "LC", "VC", "TT",
			"TC", "VI");

	/**
	 * Formats a number made of digits and an optional leading '+'.
	 * North American numbers (given with "+1", or without a country code when
	 * the default locale is a NANP country) get dashes: 555-1212, 650-555-1212,
	 * 1-650-555-1212, +1-650-555-1212. Other numbers are returned unchanged.
	 */
	public static String format(String source) {
		if (source.startsWith("+")) {
			if (source.startsWith("+1") && source.length() == 12) {
				return "+1-" + formatNanp10(source.substring(2));
			}
			return source;
		}
		if (!NANP_COUNTRIES.contains(Locale.getDefault().getCountry())) {
			return source;
		}
		int length = source.length();
		if (length == 7) {
			return source.substring(0, 3) + "-" + source.substring(3);
		} else if (length == 10) {
			return formatNanp10(source);
		} else if (length == 11 && source.charAt(0) == '1') {
			return "1-" + formatNanp10(source.substring(1));
		}
		return source;
	}

	/** nnn-nnn-nnnn */
	private static String formatNanp10(String digits) {
		return digits.substring(0, 3) + "-" + digits.substring(3, 6) + "-" + digits.substring(6);
	}
}
