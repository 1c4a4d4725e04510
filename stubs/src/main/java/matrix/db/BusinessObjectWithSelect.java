/*
 * Stand-in for the server platform: a business object with the values of some selects.
 */
package matrix.db;

import java.util.Map;

public class BusinessObjectWithSelect extends BusinessObject {
	private final Map<String, String> data;

	public BusinessObjectWithSelect(String id, Map<String, String> data) {
		super(id);
		this.data = data;
	}

	public String getSelectData(String select) {
		return data.get(select);
	}
}
