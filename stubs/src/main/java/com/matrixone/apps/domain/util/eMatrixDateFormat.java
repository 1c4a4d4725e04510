/*
 * Stand-in for the server platform: date display.
 */
package com.matrixone.apps.domain.util;

import java.util.Locale;

public class eMatrixDateFormat {
	public static String getFormattedDisplayDate(String date, double timezoneOffset, Locale locale) {
		throw new UnsupportedOperationException("A8 getDataForClassAttributesTab");
	}
}
