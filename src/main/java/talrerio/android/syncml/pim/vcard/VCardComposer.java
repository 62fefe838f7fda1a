package talrerio.android.syncml.pim.vcard;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Composes the vCard text of a ContactStruct (lines end with CRLF).
 */
public class VCardComposer {

	/** vCard 2.1 */
	public static final int VERSION_VCARD21_INT = 1;

	/** vCard 3.0 */
	public static final int VERSION_VCARD30_INT = 2;

	private static final String NEWLINE = "\r\n";

	/** ContactStruct.ContactMethod kinds */
	private static final int KIND_EMAIL = 1;
	private static final int KIND_POSTAL = 2;
	private static final int KIND_IM = 3;

	/** phone types a custom label may name directly */
	private static final Set<String> PHONE_TYPES = new HashSet<String>(Arrays.asList(
			"PREF", "WORK", "HOME", "VOICE", "FAX", "MSG", "CELL", "PAGER", "BBS",
			"MODEM", "CAR", "ISDN", "VIDEO"));

	/** property names of the IM protocols (Im.PROTOCOL_AIM = 0 ... PROTOCOL_NETMEETING = 8) */
	private static final String[] IM_PROPERTIES = {
			"X-AIM", "X-MSN", "X-YAHOO", "X-SKYPE-USERNAME", "X-QQ", "X-GOOGLE-TALK",
			"X-ICQ", "X-JABBER", "X-NETMEETING"};

	public VCardComposer() {
	}

	/**
	 * Creates the vCard text of a contact.
	 *
	 * @param struct the contact; its name must not be empty
	 * @param version VERSION_VCARD21_INT or VERSION_VCARD30_INT
	 * @return the text from BEGIN:VCARD to END:VCARD
	 * @throws VCardException if the name is empty or the version unknown
	 */
	public String createVCard(ContactStruct struct, int version) throws VCardException {
		if (struct.name == null || struct.name.trim().length() == 0) {
			throw new VCardException("struct.name MUST have value.");
		}
		if (version != VERSION_VCARD21_INT && version != VERSION_VCARD30_INT) {
			throw new VCardException("version not match VERSION_VCARD21 or VERSION_VCARD30.");
		}
		StringBuilder builder = new StringBuilder();
		builder.append("BEGIN:VCARD").append(NEWLINE);
		builder.append(version == VERSION_VCARD21_INT ? "VERSION:2.1" : "VERSION:3.0").append(NEWLINE);

		appendProperty(builder, "N", "", new String[] {struct.name, "", "", "", ""}, version);
		appendProperty(builder, "FN", "", new String[] {struct.name}, version);

		if (!isEmpty(struct.phoneticName)) {
			if (version == VERSION_VCARD21_INT) {
				appendProperty(builder, "SOUND", ";X-IRMC-N",
						new String[] {struct.phoneticName, "", "", "", ""}, version);
			} else {
				appendProperty(builder, "SORT-STRING", "", new String[] {struct.phoneticName}, version);
			}
		}

		if (struct.organizationList != null) {
			for (ContactStruct.OrganizationData org : struct.organizationList) {
				if (!isEmpty(org.companyName)) {
					appendProperty(builder, "ORG", "", new String[] {org.companyName}, version);
				}
				if (!isEmpty(org.positionName)) {
					appendProperty(builder, "TITLE", "", new String[] {org.positionName}, version);
				}
			}
		}

		if (struct.phoneList != null) {
			for (ContactStruct.PhoneData phone : struct.phoneList) {
				if (!isEmpty(phone.data)) {
					appendProperty(builder, "TEL", typeParams(getPhoneTypes(phone), version),
							new String[] {phone.data}, version);
				}
			}
		}

		if (struct.contactmethodList != null) {
			for (ContactStruct.ContactMethod method : struct.contactmethodList) {
				if (isEmpty(method.data)) {
					continue;
				}
				if (method.kind == KIND_EMAIL) {
					appendProperty(builder, "EMAIL", typeParams(getEmailTypes(method.type), version),
							new String[] {method.data}, version);
				} else if (method.kind == KIND_POSTAL) {
					// only the formatted address is known: it goes to the street part
					appendProperty(builder, "ADR", typeParams(getPostalTypes(method.type), version),
							new String[] {"", "", method.data, "", "", "", ""}, version);
				} else if (method.kind == KIND_IM
						&& method.type >= 0 && method.type < IM_PROPERTIES.length) {
					appendProperty(builder, IM_PROPERTIES[method.type], "",
							new String[] {method.data}, version);
				}
			}
		}

		if (struct.extensionMap != null) {
			for (Map.Entry<String, List<String>> entry : struct.extensionMap.entrySet()) {
				for (String value : entry.getValue()) {
					appendProperty(builder, entry.getKey(), "", new String[] {value}, version);
				}
			}
		}

		if (struct.photoBytes != null) {
			String type = isEmpty(struct.photoType) ? "JPEG" : struct.photoType.toUpperCase();
			String encoding = version == VERSION_VCARD21_INT ? "BASE64" : "b";
			appendFolded(builder, "PHOTO;ENCODING=" + encoding + ";TYPE=" + type + ":"
					+ Base64.encodeToString(struct.photoBytes, Base64.NO_WRAP));
			if (version == VERSION_VCARD21_INT) {
				// a 2.1 base64 value ends with an empty line
				builder.append(NEWLINE);
			}
		}

		builder.append("END:VCARD").append(NEWLINE);
		return builder.toString();
	}

	/** vCard types of a phone, joined by ';' */
	private String getPhoneTypes(ContactStruct.PhoneData phone) {
		switch (phone.type) {
		case 0: // TYPE_CUSTOM
			String label = phone.label == null ? "" : phone.label.toUpperCase();
			if (PHONE_TYPES.contains(label) || label.startsWith("X-")) {
				return label;
			}
			return "VOICE";
		case 1: // TYPE_HOME
			return "HOME";
		case 2: // TYPE_MOBILE
			return "CELL";
		case 3: // TYPE_WORK
			return "WORK";
		case 4: // TYPE_FAX_WORK
			return "WORK;FAX";
		case 5: // TYPE_FAX_HOME
			return "HOME;FAX";
		case 6: // TYPE_PAGER
			return "PAGER";
		case 9: // TYPE_CAR
			return "CAR";
		case 11: // TYPE_ISDN
			return "ISDN";
		case 13: // TYPE_OTHER_FAX
			return "FAX";
		case 17: // TYPE_WORK_MOBILE
			return "WORK;CELL";
		case 18: // TYPE_WORK_PAGER
			return "WORK;PAGER";
		case 20: // TYPE_MMS
			return "MSG";
		default:
			return "VOICE";
		}
	}

	/** vCard types of an email (Email.TYPE_*) */
	private String getEmailTypes(int type) {
		switch (type) {
		case 1: // TYPE_HOME
			return "INTERNET;HOME";
		case 2: // TYPE_WORK
			return "INTERNET;WORK";
		case 4: // TYPE_MOBILE
			return "INTERNET;CELL";
		default:
			return "INTERNET";
		}
	}

	/** vCard types of an address (StructuredPostal.TYPE_*), null if none */
	private String getPostalTypes(int type) {
		switch (type) {
		case 1: // TYPE_HOME
			return "HOME";
		case 2: // TYPE_WORK
			return "WORK";
		default:
			return null;
		}
	}

	/** ";HOME;FAX" in 2.1, ";TYPE=HOME,FAX" in 3.0 */
	private String typeParams(String types, int version) {
		if (types == null) {
			return "";
		}
		if (version == VERSION_VCARD21_INT) {
			return ";" + types;
		}
		return ";TYPE=" + types.replace(';', ',');
	}

	/**
	 * Appends one property; values are the ';' separated parts of a compound
	 * value (one part for a simple value). In 2.1 non-ASCII or multi-line values
	 * are written as UTF-8 quoted-printable; in 3.0 values are escaped and
	 * lines folded.
	 */
	private void appendProperty(StringBuilder builder, String name, String params,
			String[] values, int version) {
		StringBuilder value = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				value.append(';');
			}
			value.append(escape(values[i], values.length > 1, version));
		}
		String text = value.toString();
		if (version == VERSION_VCARD30_INT) {
			appendFolded(builder, name + params + ":" + text);
		} else if (needsEncoding(text)) {
			builder.append(name).append(params).append(";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:")
					.append(encodeQuotedPrintable(text)).append(NEWLINE);
		} else {
			builder.append(name).append(params).append(':').append(text).append(NEWLINE);
		}
	}

	private String escape(String value, boolean compound, int version) {
		if (version == VERSION_VCARD30_INT) {
			return value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,")
					.replace("\r\n", "\\n").replace("\r", "\\n").replace("\n", "\\n");
		}
		String text = value.replace("\r\n", "\n").replace("\r", "\n").replace("\n", "\r\n");
		return compound ? text.replace(";", "\\;") : text;
	}

	private boolean needsEncoding(String text) {
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch > 0x7e || ch < 0x20) {
				return true;
			}
		}
		return false;
	}

	/** UTF-8 quoted-printable with soft line breaks */
	private String encodeQuotedPrintable(String text) {
		byte[] bytes;
		try {
			bytes = text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex);
		}
		StringBuilder builder = new StringBuilder();
		int lineLength = 0;
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			String token;
			if (b >= 0x21 && b <= 0x7e && b != '=' || b == ' ' && i < bytes.length - 1) {
				token = String.valueOf((char) b);
			} else {
				token = String.format("=%02X", b);
			}
			if (lineLength + token.length() > 73) {
				builder.append('=').append(NEWLINE);
				lineLength = 0;
			}
			builder.append(token);
			lineLength += token.length();
		}
		return builder.toString();
	}

	/** Appends a line folded to at most 75 octets per line (3.0, base64) */
	private void appendFolded(StringBuilder builder, String line) {
		int octets = 0;
		int i = 0;
		while (i < line.length()) {
			int codePoint = line.codePointAt(i);
			int length = codePoint < 0x80 ? 1 : codePoint < 0x800 ? 2 : codePoint < 0x10000 ? 3 : 4;
			if (octets + length > 75) {
				builder.append(NEWLINE).append(' ');
				octets = 1;
			}
			builder.appendCodePoint(codePoint);
			octets += length;
			i += Character.charCount(codePoint);
		}
		builder.append(NEWLINE);
	}

	private boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
