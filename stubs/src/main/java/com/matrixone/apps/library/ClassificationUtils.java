/*
 * Stand-in for the server platform: helpers of the library application for classes.
 */
package com.matrixone.apps.library;

import java.util.Locale;
import com.lanvebex.platform.standin.Classifier;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import matrix.db.Context;
import matrix.util.MatrixException;

public class ClassificationUtils {
	/** The class's usage: its attribute Class Usage. */
	public static String getClassUsage(Context context, String classId) throws MatrixException {
		return Classifier.bus(classId).attributes.getOrDefault(LibraryCentralConstants.ATTRIBUTE_ClassUsage, "");
	}

	/** The relationship that classifies items in a class of this usage. */
	public static String getRelationshipFromUsage(String usage) {
		return Classifier.relationship(usage);
	}

	/** The text of a range value in the locale's language; "" when it has none. */
	public static String getNlsForRangeValues(Context context, Locale locale, String value, String attribute) {
		String text = EnoviaResourceBundle.getRangeI18NString(context, attribute, value, locale.getLanguage());
		return text.startsWith("emxFramework.") ? "" : text;
	}

	public static String checkClassStateToAddRemoveAttributeMsg(Context context, DomainObject classObject, Locale locale)
			throws MatrixException {
		throw new UnsupportedOperationException("A7 addAttributes");
	}
}
