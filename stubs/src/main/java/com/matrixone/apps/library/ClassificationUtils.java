/*
 * Stand-in for the server platform: helpers of the library application for classes.
 */
package com.matrixone.apps.library;

import java.util.Locale;

import com.lanvebex.platform.standin.Classifier;
import com.lanvebex.platform.standin.Db;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;

import matrix.db.Context;
import matrix.util.MatrixException;

public class ClassificationUtils {
	/** The class's usage: its attribute Class Usage. */
	public static String getClassUsage(Context context, String classId) throws MatrixException {
		return Db.get().existing(classId).attributes.getOrDefault(LibraryCentralConstants.ATTRIBUTE_ClassUsage, "");
	}

	/** The relationship that classifies items in a class of this usage. */
	public static String getRelationshipFromUsage(String usage) {
		return Classifier.relationship(usage);
	}

	/** The text of an attribute's range value in the locale's language; "" when it has none. */
	public static String getNlsForRangeValues(Context context, Locale locale, String value, String attribute) {
		String nls = EnoviaResourceBundle.getRangeI18NString(context, attribute, value, locale.getLanguage());
		return nls.startsWith("emxFramework.Range.") ? "" : nls;
	}

	/** Why the class's attributes may not change now: its state is frozen in its policy; "" when they may. */
	public static String checkClassStateToAddRemoveAttributeMsg(Context context, DomainObject classObject, Locale locale)
			throws MatrixException {
		Db.Bus c = Db.get().bus(classObject.getObjectId());
		Db.Policy p = Db.get().policies.get(c.policy);
		return p != null && p.frozenStates.contains(c.current) ? EnoviaResourceBundle.getProperty(context,
				"emxLibraryCentralStringResource", locale, "emxLibraryCentral.Error.ClassStateNoAttributeChange") : "";
	}
}
