package talrerio.android.syncml.pim;

import android.content.ContentValues;

import java.util.List;
import java.util.Set;

/**
 * One property of a vCard with its value(s) and parameters.
 */
public class PropertyNode {

	/** property name, e.g. "URL" */
	public String propName;

	/** property value; never null */
	public String propValue;

	/** values of a compound property (e.g. N, ADR) */
	public List<String> propValue_vector;

	/** decoded binary value (e.g. PHOTO) */
	public byte[] propValue_bytes;

	/** parameters other than TYPE */
	public ContentValues paramMap;

	/** TYPE parameters */
	public Set<String> paramMap_TYPE;

	/** group names of the property */
	public Set<String> propGroupSet;

	/**
	 * Creates a property; a null value is kept as "".
	 */
	public PropertyNode(String propName, String propValue, List<String> propValue_vector,
			byte[] propValue_bytes, ContentValues paramMap, Set<String> paramMap_TYPE,
			Set<String> propGroupSet) {
		this.propName = propName;
		this.propValue = propValue != null ? propValue : "";
		this.propValue_vector = propValue_vector;
		this.propValue_bytes = propValue_bytes;
		this.paramMap = paramMap;
		this.paramMap_TYPE = paramMap_TYPE;
		this.propGroupSet = propGroupSet;
	}
}
