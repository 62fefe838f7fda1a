/*
 * Holds one contact read from a vCard: plain text fields, a photo, and lists of phones, emails and
 * addresses, plus a map of property values keyed by property name. Each add method creates its
 * list or map on first use, so those fields stay null until something is added, while categories
 * starts out empty. Phone numbers are stripped to digits and a leading plus before being
 * formatted.
 */
package talrerio.android.syncml.pim.vcard;

import talrerio.android.syncml.pim.VCardProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VCardEntry  {
	
	public static class Telephone {
		public int type;
		public String number;
		public String label;
		public boolean isPrimary;
	}

	public static class Email {
		public int type;
		public int protocol;
		public String value;
		public String label;
		public boolean isPrimary;
	}
	
	public static class Address {
		public int type;
		public String label;
		public String value;
		public boolean isPrimary;
	}
	
    public byte[] photo;
    
    public String name;
    
    /**
     * <P>
     * The formatted name string associated with the vCard object.
     * </P>
     */
    @Deprecated
    public String formattedName;
    
    /**
     * <P>
     * The nickname of the person the vCard object represents.
     * </P>
     */
    public String nickname;
    
    /**
     * <p>the Title of the person the vCard object represents</p>
     */
    
    public String title;
    
    public String note;
    
    public List<Telephone> telephones;
    
    public List<Email> emails;
    
    public List<Address> addresses;
    
    /**
     * Maps a property name to the values stored for it in arrival order; null until addParam first
     * keeps a property.
     */
    public Map<String, List<String>> params;

	public List<String> categories = new ArrayList<String>();

    
    /**
     * Value must be non-null; it is trimmed, filtered, then formatted, so " +1 (555) 010-0000"
     * becomes "+15550100000" before PhoneNumbers.format sees it.
     */
    public void addTelephone(int type, String value, String label, boolean isPrimary) {
		if (telephones == null) {
			telephones = new ArrayList<Telephone>();
		}
		Telephone telephone = new Telephone();
		telephone.type = type;
		StringBuilder tmpBuilder = new StringBuilder();
		String phoneString =value.trim();
		int length = phoneString.length();
		// keep digits only, plus a leading '+'
		for (int i = 0; i < length; i++){
			char ch = phoneString.charAt(i);
			// The plus survives only at index 0 of the trimmed string, so "1+2" yields "12".
			if (('0' <= ch && ch <= '9') || (i == 0 && ch == '+')){
				tmpBuilder.append(ch);
			}
	    }
		String filtered = tmpBuilder.toString();
		telephone.number  = talrerio.android.phone.PhoneNumbers.format(filtered);
		telephone.label = label;
		telephone.isPrimary = isPrimary;
		telephones.add(telephone);
    }
    public void addEmail(int type, int protocol,String value, String label, boolean isPrimary) {
		if (emails == null) {
			emails = new ArrayList<Email>();
		}
		Email email = new Email();
		email.type = type;
		email.protocol = protocol;
		email.value = value;
		email.label = label;
		email.isPrimary = isPrimary;
		emails.add(email);
    }
    
    public void addAddress(int type, String label, String value, boolean isPrimary) {
		if (addresses == null) {
			addresses = new ArrayList<Address>();
		}
		Address address = new Address();
		address.type = type;
		address.label = label;
		address.value = value;
		address.isPrimary = isPrimary;
		addresses.add(address);
    }
    
    /**
     * A property with an empty value is dropped, but the stored string comes from getParamValue
     * rather than from value.
     */
    public void addParam(VCardProperty property) {
		if (property.value.length() == 0) {
			return;
		}
		String vcardParamName = property.name;
		if (params == null) {
			params = new HashMap<String, List<String>>();
		}
		List<String> values;
		// A repeated name appends to the existing list instead of replacing it.
		if (!params.containsKey(vcardParamName)) {
			values = new ArrayList<String>();
			params.put(vcardParamName, values);
		} else {
			values = params.get(vcardParamName);
		}

		String val = property.getParamValue();
		values.add(val);

	}
}
