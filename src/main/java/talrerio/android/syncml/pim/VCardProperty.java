package talrerio.android.syncml.pim;

/**
 * One property of a vCard: its name (e.g. "X-QQ") and its value.
 */
public class VCardProperty {

	/** property name */
	public String name;

	/** property value */
	public String value;

	/**
	 * Returns the value as it is kept in a parameter list of VCardEntry.
	 */
	public String getParamValue() {
		return value;
	}
}
