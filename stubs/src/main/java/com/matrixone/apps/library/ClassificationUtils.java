/*
 * Stand-in for the server platform: helpers of the library application for classes.
 */
package com.matrixone.apps.library;

import java.util.Locale;
import com.matrixone.apps.domain.DomainObject;
import matrix.db.Context;
import matrix.util.MatrixException;

public class ClassificationUtils {
	public static String getClassUsage(Context context, String classId) throws MatrixException {
		throw new UnsupportedOperationException("C25 ModifyClassificationAttributeValues");
	}

	public static String getRelationshipFromUsage(String usage) {
		throw new UnsupportedOperationException("C10 addItemsV2");
	}

	public static String getNlsForRangeValues(Context context, Locale locale, String value, String attribute) {
		throw new UnsupportedOperationException("A3 getRangeNls");
	}

	public static String checkClassStateToAddRemoveAttributeMsg(Context context, DomainObject classObject, Locale locale)
			throws MatrixException {
		throw new UnsupportedOperationException("A7 addAttributes");
	}
}
