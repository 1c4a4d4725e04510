/*
 * Stand-in for the server platform: helpers of the library application.
 */
package com.matrixone.apps.library;

import java.util.Locale;
import matrix.db.Context;

public class LibraryUtil {
	/** The stand-in keeps no catalogue cache: there is nothing to drop. */
	public static void invalidateVPLMCatalogueCache(Context context) {
	}

	/** The text shown for a search predicate such as "ds6wg:Weight_Rating": its local name, "Weight Rating". */
	public static String fetchPredicateDisplayValue(Context context, String predicate, Locale locale) {
		return predicate.substring(predicate.indexOf(':') + 1).replace('_', ' ');
	}
}
