/*
 * Stand-in for the server platform: the modeling dictionary.
 */
package com.lanvebex.iPLMDictionaryPublicItf;

import matrix.db.Context;

public interface IPLMDictionaryPublicItf {
	/** The dictionary's class for a type, or null when it does not know the type. */
	Object getClass(Context context, String type);
}
