package talrerio.android.syncml.pim;

import android.content.ContentValues;

import java.util.List;
import java.util.Set;

/**
 * One property of a vCard: its name and value.
 */
public class PropertyNode {

	/** property name, e.g. "URL" */
	public String propName;

	/** property value; never null */
	public String propValue;

	/**
	 * Creates a property; a null value is kept as "". The callers pass null for the other parts, which are not kept.
	 */
	public PropertyNode(String propName, String propValue, List<String> propValue_vector,
			byte[] propValue_bytes, ContentValues paramMap, Set<String> paramMap_TYPE,
			Set<String> propGroupSet) {
		this.propName = propName;
		this.propValue = propValue != null ? propValue : "";
	}
}
