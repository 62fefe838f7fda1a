/*
 * Turns contact data type codes into display labels and looks up or acts on a contact by phone
 * number. Each data kind has a pair of parallel arrays, a type-code array and a resource-key array
 * of equal length, and the label methods walk the code array and resolve the key at the same index
 * through MRes.getRString. findContactByPhone queries the contacts provider and hands the matching
 * row to ContactBackupProvider to build a ContactBean, while the remaining methods launch
 * activities through intents and ignore a missing handler.
 */
package com.mellenia.android.backup.provider2;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.text.TextUtils;

import com.android.common.MRes;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.contact.ContactBackupProvider;
import com.mellenia.android.backup.contact.ContactPhoneBackup;

public class ContactHelper {
	
	/**
	 * True for the custom phone type and also for the assistant type; getPhoneLabel uses it to
	 * keep the caller's label for both.
	 */
	public static boolean isCustomType(int type) {
		return (type == Phone.TYPE_CUSTOM || type == Phone.TYPE_ASSISTANT);
	}


	// Mapping for phone types
    public static int[] phoneTypes = {
        Phone.TYPE_HOME,
        Phone.TYPE_MOBILE,
        Phone.TYPE_WORK,
        Phone.TYPE_FAX_WORK,
        Phone.TYPE_FAX_HOME,
        Phone.TYPE_PAGER,
        Phone.TYPE_OTHER,
        Phone.TYPE_CALLBACK,
        Phone.TYPE_CAR,
        Phone.TYPE_COMPANY_MAIN,
        Phone.TYPE_ISDN,
        Phone.TYPE_MAIN,
        Phone.TYPE_OTHER_FAX,
        Phone.TYPE_RADIO,
        Phone.TYPE_TELEX,
        Phone.TYPE_TTY_TDD,
        Phone.TYPE_WORK_MOBILE,
        Phone.TYPE_WORK_PAGER,
        Phone.TYPE_ASSISTANT,
        Phone.TYPE_MMS,
        Phone.TYPE_CUSTOM
    };
    
    
    /**
     * Parallel to phoneTypes: the key at index i names the string resource for the code at index
     * i, so both arrays must keep the same order and length (21 entries). The final custom entry
     * is never looked up, since getPhoneLabel skips custom types.
     */
    public static String[] phoneTypeKeys = {
    	"backup_contact_phone_home",
    	"backup_contact_phone_mobile",
    	"backup_contact_phone_work",
    	"backup_contact_phone_fax_work",
    	"backup_contact_phone_fax_home",
    	"backup_contact_phone_pager",
    	"backup_contact_phone_other",
    	"backup_contact_phone_callback",
    	"backup_contact_phone_car",
    	"backup_contact_phone_company_main",
    	"backup_contact_phone_isdn",
    	"backup_contact_phone_main",
    	"backup_contact_phone_other_fax",
    	"backup_contact_phone_radio",
    	"backup_contact_phone_telex",
    	"backup_contact_phone_tty_tdd",
    	"backup_contact_phone_work_mobile",
    	"backup_contact_phone_work_pager",
    	"backup_contact_phone_assistant",
    	"backup_contact_phone_mms",
    	"custom"
    };
    
    
    /**
     * Email codes; emailTypeKeys below follows the same index order.
     */
    public static int[] emailTypes = {
        Email.TYPE_HOME,
        Email.TYPE_WORK,
        Email.TYPE_OTHER,
        Email.TYPE_MOBILE,
        Email.TYPE_CUSTOM
    };
    
    
    public static String[] emailTypeKeys = {
    	"backup_contact_email_home",
    	"backup_contact_email_work",
    	"backup_contact_email_other",
    	"backup_contact_email_mobile",
    	"custom"
    };
    
    
    public static int[] imTypes = {
        Im.PROTOCOL_AIM,
        Im.PROTOCOL_MSN,
        Im.PROTOCOL_YAHOO,
        Im.PROTOCOL_SKYPE,
        Im.PROTOCOL_QQ,
        Im.PROTOCOL_GOOGLE_TALK,
        Im.PROTOCOL_ICQ,
        Im.PROTOCOL_JABBER,
        Im.PROTOCOL_NETMEETING,
        Im.PROTOCOL_CUSTOM
    };
    
    
    /**
     * Parallel to imTypes; the protocol at index 8 maps to the plain chat key rather than to a key
     * of its own.
     */
    public static String[] imTypeKeys = {
    	"backup_contact_chat_aim",
    	"backup_contact_chat_msn",
    	"backup_contact_chat_yahoo",
    	"backup_contact_chat_skype",
    	"backup_contact_chat_qq",
    	"backup_contact_chat_gtalk",
    	"backup_contact_chat_icq",
    	"backup_contact_chat_jabber",
    	"backup_contact_chat",
    	"custom"
    };
    
    
    /**
     * Event codes paired by index with eventTypeKeys; the lookup is a linear scan, so order
     * matters only for that pairing.
     */
    public static int[] eventTypes = {
        Event.TYPE_ANNIVERSARY,
        Event.TYPE_OTHER,
        Event.TYPE_BIRTHDAY,
        Event.TYPE_CUSTOM
    };
    

    public static String[] eventTypeKeys = {
    	"backup_contact_event_anniversary",
    	"backup_contact_event_other",
    	"backup_contact_event_birthday",
    	"custom"
    };
    
    
    public static int[] addressTypes = {
        StructuredPostal.TYPE_HOME,
        StructuredPostal.TYPE_WORK,
        StructuredPostal.TYPE_OTHER,
        StructuredPostal.TYPE_CUSTOM
    };
    
    
    public static String[] addressTypeKeys = {
    	"backup_contact_address_home",
    	"backup_contact_address_work",
    	"backup_contact_address_other",
    	"custom"
    };
    
    
    public static int[] organizationTypes = {
        Organization.TYPE_WORK,
        Organization.TYPE_OTHER,
        Organization.TYPE_CUSTOM
    };
    
    
    public static String[] organizationTypeKeys = {
    	"backup_contact_organization_work",
    	"backup_contact_organization_other",
    	"custom"
    };
    
    
    /**
     * Fifteen relation codes, each paired by index with relationTypeKeys; adding one means
     * inserting into both arrays at the same position.
     */
    public static int[] relationTypes = {
        Relation.TYPE_ASSISTANT,
        Relation.TYPE_BROTHER,
        Relation.TYPE_CHILD,
        Relation.TYPE_DOMESTIC_PARTNER,
        Relation.TYPE_FATHER,
        Relation.TYPE_FRIEND,
        Relation.TYPE_MANAGER,
        Relation.TYPE_MOTHER,
        Relation.TYPE_PARENT,
        Relation.TYPE_PARTNER,
        Relation.TYPE_REFERRED_BY,
        Relation.TYPE_RELATIVE,
        Relation.TYPE_SISTER,
        Relation.TYPE_SPOUSE,
        Relation.TYPE_CUSTOM
    };
    
    
    public static String[] relationTypeKeys = {
    	"backup_contact_relation_assistant",
    	"backup_contact_relation_brother",
    	"backup_contact_relation_child",
    	"backup_contact_relation_domestic_partner",
    	"backup_contact_relation_father",
    	"backup_contact_relation_friend",
    	"backup_contact_relation_manager",
    	"backup_contact_relation_mother",
    	"backup_contact_relation_parent",
    	"backup_contact_relation_partner",
    	"backup_contact_relation_referred_by",
    	"backup_contact_relation_relative",
    	"backup_contact_relation_sister",
    	"backup_contact_relation_spouse",
    	"custom"
    };
    

    public static int[] websiteTypes = {
        Website.TYPE_BLOG,
        Website.TYPE_FTP,
        Website.TYPE_HOME,
        Website.TYPE_HOMEPAGE,
        Website.TYPE_OTHER,
        Website.TYPE_PROFILE,
        Website.TYPE_WORK,
        Website.TYPE_CUSTOM
    };
    
    
    public static String[] websiteTypeKeys = {
    	"backup_contact_web_blog",
    	"backup_contact_web_ftp",
    	"backup_contact_web_home",
    	"backup_contact_web_homepage",
    	"backup_contact_web_other",
    	"backup_contact_web_profile",
    	"backup_contact_web_work",
    	"custom"
    };
    
    
    /**
     * Nickname codes paired by index with nicknameTypeKeys.
     */
    public static int[] nicknameTypes = {
        Nickname.TYPE_DEFAULT,
        Nickname.TYPE_OTHER_NAME,
        Nickname.TYPE_MAIDEN_NAME,
        Nickname.TYPE_CUSTOM
    };
    

    public static String[] nicknameTypeKeys = {
    	"backup_contact_nick_default",
    	"backup_contact_nick_other",
    	"backup_contact_nick_maiden",
    	"custom"
    };
    
    
    /**
     * Scans phoneTypes for the code and, on a match that is neither custom nor assistant, replaces
     * label with the resource at the same index; otherwise the caller's label comes back
     * unchanged. For example, Phone.TYPE_MOBILE sits at index 1, so the result is the string for
     * backup_contact_phone_mobile, while an unknown code or TYPE_CUSTOM returns label as given,
     * which may be null.
     */
    public static String getPhoneLabel(Context context, int type, String label) {
		int cnt = phoneTypes.length;
		for (int i=0; i<cnt; i++) {
			if (type == phoneTypes[i] && !isCustomType(phoneTypes[i])) {
				label = MRes.getRString(context, phoneTypeKeys[i]);
				break;
			}
		}
		return label;
	}

    
    /**
     * Same scan as getPhoneLabel over emailTypes; only the custom code is excluded, so the
     * caller's label is kept for it and for any code not listed.
     */
    public static String getEmailLabel(Context context, int type, String label) {
		int cnt = emailTypes.length;
		for (int i=0; i<cnt; i++) {
			if (type == emailTypes[i] && emailTypes[i] != ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM) {
				label = MRes.getRString(context, emailTypeKeys[i]);
				break;
			}
		}
		return label;
	}

    
    /**
     * IM protocol codes follow the same rule: a listed non-custom protocol gets its resource
     * string, anything else keeps label.
     */
    public static String getImLabel(Context context, int type, String label) {
		int cnt = imTypes.length;
		for (int i=0; i<cnt; i++) {
			if (type == imTypes[i] && imTypes[i] != ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM) {
				label = MRes.getRString(context, imTypeKeys[i]);
				break;
			}
		}
		return label;
	}
    
    
    public static String getAddressLabel(Context context, int type, String label) {
		int cnt = addressTypes.length;
		for (int i=0; i<cnt; i++) {
			if (type == addressTypes[i] && addressTypes[i] != ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM) {
				label = MRes.getRString(context, addressTypeKeys[i]);
				break;
			}
		}
		return label;
	}
    
    
    public static String getOrganizationLabel(Context context, int type, String label) {
		int cnt = organizationTypes.length;
		for (int i=0; i<cnt; i++) {
			if (type == organizationTypes[i] && organizationTypes[i] != ContactsContract.CommonDataKinds.Organization.TYPE_CUSTOM) {
				label = MRes.getRString(context, organizationTypeKeys[i]);
				break;
			}
		}
		return label;
	}
    
    
    /**
     * Relation lookup; the scan stops at the first match, and the custom entry at the end never
     * matches because of the second test.
     */
    public static String getRelationLabel(Context context, int type, String label) {
		int cnt = relationTypes.length;
		for (int i=0; i<cnt; i++) {
			if (type == relationTypes[i] && relationTypes[i] != ContactsContract.CommonDataKinds.Relation.TYPE_CUSTOM) {
				label = MRes.getRString(context, relationTypeKeys[i]);
				break;
			}
		}
		return label;
	}
    
    
    public static String getWebsiteLabel(Context context, int type, String label) {
		int cnt = websiteTypes.length;
		for (int i=0; i<cnt; i++) {
			if (type == websiteTypes[i] && websiteTypes[i] != ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM) {
				label = MRes.getRString(context, websiteTypeKeys[i]);
				break;
			}
		}
		return label;
	}
    
    
    /**
     * Nickname lookup; TYPE_DEFAULT at index 0 yields the backup_contact_nick_default string.
     */
    public static String getNicknameLabel(Context context, int type, String label) {
		int cnt = nicknameTypes.length;
		for (int i=0; i<cnt; i++) {
			if (type == nicknameTypes[i] && nicknameTypes[i] != ContactsContract.CommonDataKinds.Nickname.TYPE_CUSTOM) {
				label = MRes.getRString(context, nicknameTypeKeys[i]);
				break;
			}
		}
		return label;
	}
    

	/**
	 * Returns null when context or phone is missing or empty, or when neither lookup finds a
	 * contact. It first tries the provider's phone lookup filter and falls back to an exact match
	 * on the stored number only when that lookup returns no row.
	 */
	public static ContactBean findContactByPhone(Context context, String phone) {
		ContactBean contactBean = null;
		if (context != null && phone != null && !phone.isEmpty()) {
			ContentResolver contentResolver = context.getContentResolver();
			// Uri.encode keeps characters such as + or # in the number from breaking the path
			// segment.
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
			String[] projection = new String[] {
				ContactsContract.PhoneLookup._ID,
				ContactsContract.PhoneLookup.NUMBER,
				ContactsContract.PhoneLookup.DISPLAY_NAME,
				ContactsContract.PhoneLookup.TYPE,
				ContactsContract.PhoneLookup.LABEL
			};
			Cursor cursor = contentResolver.query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Column 0 is PhoneLookup._ID because it is first in the projection, so reordering
                // the projection would change which value is read here.
                long id = cursor.getLong(0);
				ContactBackupProvider cbp = new ContactBackupProvider();
				uri = cbp.getContentUriById(context, id);
		    	Cursor cursor2 = contentResolver.query(uri, null, null, null, null);
		    	if (cursor2 != null && cursor2.moveToFirst()) {
		        	// Only the first row of each cursor is used; if several contacts share the
		        	// number, the first one the provider returns wins.
		        	contactBean = (ContactBean) cbp.createBean(context, cursor2);
				}
		    	if (cursor2 != null) {
		    		cursor2.close();
		    	}
            } else {
            	StringBuffer sbSelection = new StringBuffer();
	 			sbSelection.append(ContactsContract.CommonDataKinds.Phone.NUMBER);
	 			// sqlEscapeString wraps the number in single quotes and doubles any quote inside,
	 			// so the number 555-0100 gives a selection ending in == '555-0100'.
	 			sbSelection.append(String.format(" == %s", DatabaseUtils.sqlEscapeString(phone)));
            	// 增加具体电话查询
            	ContactPhoneBackup contactPhoneBackup = new ContactPhoneBackup(0, -1L);
	        	Cursor c = contactPhoneBackup.queryWithSelection(context, sbSelection.toString());
	        	if (c != null) {
	        		if (c.moveToFirst()) {
	        			// The phone row carries the owning contact's id, which then drives a
	        			// second query against the contacts table.
	        			long contact_id = c.getLong(c.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));
	        			if (contactPhoneBackup != null) {
	        				StringBuffer sb = new StringBuffer();
	        	 			sb.append(ContactsContract.Contacts._ID);
	        	 			// With a contact id of 42 this builds the selection _id == '42'.
	        	 			sb.append(String.format(" == '%d'", contact_id));
	        				ContactBackupProvider cbp = new ContactBackupProvider();
	        				Cursor cursor2 = cbp.queryWithSelection(context, sb.toString());
	        		    	if (cursor2 != null) {
	        		    		if (cursor2.moveToFirst()) {
	        		    			contactBean = (ContactBean) cbp.createBean(context, cursor2);
	        		    		}
	        		    		cursor2.close();
	        		    	}
	        			}
	        		}
	        		c.close();
	        	}
            }
            // The first cursor is closed here for both branches, after the fallback has finished
            // with its own cursors.
            if (cursor != null) {
                cursor.close();
            }
		}
		return contactBean;
	}
	
	
	/**
	 * Starts the contact-insert activity prefilled with the phone as a mobile number and, when
	 * given, the name; does nothing for a null context or empty phone, and a missing handler is
	 * ignored.
	 */
	public static void insertContact(Context context, String nickname, String phone) {
		if (context != null && phone != null && phone.length() > 0) {
			try {
	            Intent intent = new Intent(Intent.ACTION_INSERT);
	            intent.setType(android.provider.Contacts.People.CONTENT_TYPE);
	            intent.setType(android.provider.ContactsContract.Contacts.CONTENT_TYPE);
	            // Each setType replaces the type set before it, so the intent carries only the
	            // RawContacts content type.
	            intent.setType(android.provider.ContactsContract.RawContacts.CONTENT_TYPE);
	            if (!TextUtils.isEmpty(nickname)) {
	                intent.putExtra(android.provider.Contacts.Intents.Insert.NAME, nickname);
	            }
	            intent.putExtra(android.provider.Contacts.Intents.Insert.PHONE_TYPE, Phone.TYPE_MOBILE);
	            intent.putExtra(android.provider.Contacts.Intents.Insert.PHONE, phone);
	            context.startActivity(intent);
	        } catch (ActivityNotFoundException e) {
	            
	        }
		}
	}

	
	/**
	 * Places the call directly with ACTION_CALL rather than opening the dialer; number must be
	 * non-null since toString is called on it, and only ActivityNotFoundException is caught.
	 */
	public static void dialNumber(Context context, CharSequence number) {
        try {
        	Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number.toString(), null));
        	context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
	
	
	/**
	 * Opens a messaging screen addressed to the number through an sms: URI; as with dialNumber,
	 * number must be non-null.
	 */
	public static void sendSms(Context context, CharSequence number) {
        try {
        	Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", number.toString(), null));
        	context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
    
    
    /**
     * Builds a mailto: URI by plain concatenation, so a null email yields mailto:null; a missing
     * mail app is ignored.
     */
    public static void sendEmail(Context context, CharSequence email) {
        try {
        	Intent intent = new Intent(Intent.ACTION_SENDTO);
        	intent.setData(Uri.parse("mailto:" + email));
    		context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
