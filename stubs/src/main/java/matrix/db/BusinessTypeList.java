/*
 * Stand-in for the server platform: a list of business types.
 */
package matrix.db;

import java.util.ArrayList;

public class BusinessTypeList extends ArrayList<BusinessType> {
	private static final long serialVersionUID = 1L;
}
