/*
 * Stand-in for the server platform: date display. Dates are kept as ISO-8601 instants
 * ("2026-01-15T08:30:00Z").
 */
package com.matrixone.apps.domain.util;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

public class eMatrixDateFormat {
	/**
	 * The date as the user reads it: in the user's zone, given as the browser's offset in hours
	 * (UTC minus local time, so -2 for UTC+2), in the locale's medium date-time form. "" stays "".
	 */
	public static String getFormattedDisplayDate(String date, double timezoneOffset, Locale locale) {
		if (date == null || date.isEmpty())
			return "";
		ZoneOffset zone = ZoneOffset.ofTotalSeconds((int) Math.round(-timezoneOffset * 3600));
		return DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM).withLocale(locale)
				.format(Instant.parse(date).atOffset(zone));
	}
}
