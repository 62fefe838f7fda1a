package talrerio.android.syncml.pim.vcard;

import talrerio.android.syncml.pim.PropertyNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One contact handed to VCardComposer.
 */
public class ContactStruct {

	/** display name; MUST exist */
	public String name;

	/** phonetic (reading) name */
	public String phoneticName;

	/** binary bytes of the photo */
	public byte[] photoBytes;

	/** type of the photo, e.g. "JPEG" */
	public String photoType;

	/** Only for GET. Use addPhone() to PUT. */
	public List<PhoneData> phoneList;

	/** Only for GET. Use addContactmethod() to PUT. */
	public List<ContactMethod> contactmethodList;

	/** Only for GET. Use addOrganization() to PUT. */
	public List<OrganizationData> organizationList;

	/** Only for GET. Use addExtension() to PUT. Property name to values, in adding order. */
	public Map<String, List<String>> extensionMap;

	public static class PhoneData {
		/** ContactsContract Phone.TYPE_* */
		public int type;
		public String data;
		/** used when type is TYPE_CUSTOM */
		public String label;
		public boolean isPrimary;
	}

	public static class ContactMethod {
		/** 1 email, 2 postal address, 3 instant messaging */
		public int kind;
		/** Email.TYPE_* / StructuredPostal.TYPE_* / Im.PROTOCOL_* */
		public int type;
		public String data;
		/** custom type label (custom protocol for IM) */
		public String label;
		public boolean isPrimary;
	}

	public static class OrganizationData {
		public int type;
		public String companyName;
		public String positionName;
		public boolean isPrimary;
	}

	/**
	 * Adds a phone number; only digits (and a leading '+') are kept, then formatted.
	 */
	public void addPhone(int type, String data, String label, boolean isPrimary) {
		if (phoneList == null) {
			phoneList = new ArrayList<PhoneData>();
		}
		PhoneData phoneData = new PhoneData();
		phoneData.type = type;
		StringBuilder builder = new StringBuilder();
		String trimed = data.trim();
		int length = trimed.length();
		for (int i = 0; i < length; i++) {
			char ch = trimed.charAt(i);
			if (('0' <= ch && ch <= '9') || (i == 0 && ch == '+')) {
				builder.append(ch);
			}
		}
		phoneData.data = talrerio.android.phone.PhoneNumbers.format(builder.toString());
		phoneData.label = label;
		phoneData.isPrimary = isPrimary;
		phoneList.add(phoneData);
	}

	/**
	 * Adds an email (kind 1), a postal address (kind 2) or an IM account (kind 3).
	 */
	public void addContactmethod(int kind, int type, String data, String label, boolean isPrimary) {
		if (contactmethodList == null) {
			contactmethodList = new ArrayList<ContactMethod>();
		}
		ContactMethod contactMethod = new ContactMethod();
		contactMethod.kind = kind;
		contactMethod.type = type;
		contactMethod.data = data;
		contactMethod.label = label;
		contactMethod.isPrimary = isPrimary;
		contactmethodList.add(contactMethod);
	}

	/**
	 * Adds an organization: company (ORG) and position (TITLE).
	 */
	public void addOrganization(int type, String companyName, String positionName, boolean isPrimary) {
		if (organizationList == null) {
			organizationList = new ArrayList<OrganizationData>();
		}
		OrganizationData organizationData = new OrganizationData();
		organizationData.type = type;
		organizationData.companyName = companyName;
		organizationData.positionName = positionName;
		organizationData.isPrimary = isPrimary;
		organizationList.add(organizationData);
	}

	/**
	 * Adds another property (e.g. URL, NOTE); empty values are ignored.
	 */
	public void addExtension(PropertyNode propertyNode) {
		if (propertyNode.propValue.length() == 0) {
			return;
		}
		if (extensionMap == null) {
			extensionMap = new LinkedHashMap<String, List<String>>();
		}
		List<String> list = extensionMap.get(propertyNode.propName);
		if (list == null) {
			list = new ArrayList<String>();
			extensionMap.put(propertyNode.propName, list);
		}
		list.add(propertyNode.propValue);
	}
}
