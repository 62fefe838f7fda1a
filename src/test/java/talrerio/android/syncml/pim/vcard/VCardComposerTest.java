package talrerio.android.syncml.pim.vcard;

import static org.junit.Assert.assertEquals;

import talrerio.android.syncml.pim.PropertyNode;

import org.junit.Test;

/** A contact is exported as vCard 2.1 text the way the vCard export task asks for it. */
public class VCardComposerTest {

	@Test
	public void composesNamePhonesEmailAndNote() throws Exception {
		ContactStruct person = new ContactStruct();
		person.name = "Zhang San";
		person.addPhone(2, "+86 138-0013-8000", null, true);
		person.addPhone(3, "010 6552 9988", null, true);
		person.addContactmethod(1, 2, "zs@example.com", null, true);
		person.addExtension(new PropertyNode("NOTE", "first\nsecond", null, null, null, null, null));

		String text = new VCardComposer().createVCard(person, VCardComposer.VERSION_VCARD21_INT);

		assertEquals("BEGIN:VCARD\r\n"
				+ "VERSION:2.1\r\n"
				+ "N:Zhang San;;;;\r\n"
				+ "FN:Zhang San\r\n"
				+ "TEL;CELL:+8613800138000\r\n"
				+ "TEL;WORK:01065529988\r\n"
				+ "EMAIL;INTERNET;WORK:zs@example.com\r\n"
				+ "NOTE;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:first=0D=0Asecond\r\n"
				+ "END:VCARD\r\n", text);
	}
}
