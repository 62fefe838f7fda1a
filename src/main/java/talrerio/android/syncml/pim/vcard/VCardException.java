package talrerio.android.syncml.pim.vcard;

/**
 * Thrown when a vCard can't be composed (no name, unknown version).
 */
public class VCardException extends Exception {

	private static final long serialVersionUID = 1L;

	public VCardException(String message) {
		super(message);
	}
}
