/*
 * Stand-in for the server platform: helpers of the library application.
 */
package com.matrixone.apps.library;

import java.util.Locale;
import matrix.db.Context;

public class LibraryUtil {
	public static void invalidateVPLMCatalogueCache(Context context) {
		throw new UnsupportedOperationException("A4 upgradeClassAttributes");
	}

	public static String fetchPredicateDisplayValue(Context context, String predicate, Locale locale) {
		throw new UnsupportedOperationException("A8 getDataForClassAttributesTab");
	}
}
