package com.lanvebex.apps.library.resource.util;

import java.util.Locale;

import com.matrixone.apps.domain.util.EnoviaResourceBundle;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import matrix.db.Context;

/**
 * Maps the failure of an operation to the JSON error payload the widget shows.
 */
public class LibraryAuthServices_errorMapping {
	private static final String LIBRARY_STRING_RESOURCE = "emxLibraryCentralStringResource";

	/**
	 * @param context   the user's context, may be null
	 * @param operation the operation that failed: CreateObj, DeleteLibrary, DeleteClass, MoveClass,
	 *                  AddContent, RemoveContent
	 * @param e         the failure; its message, if any, follows the operation's text
	 * @param locale    the language of the text; null takes the context's
	 * @return {"status":"failure","error":text}
	 */
	public static JsonObject getJsonObject(Context context, String operation, Exception e, Locale locale) {
		Locale textLocale = locale != null ? locale : context != null ? context.getLocale() : Locale.US;
		String text = EnoviaResourceBundle.getProperty(context, LIBRARY_STRING_RESOURCE, textLocale,
				"emxLibraryCentral.ErrorMapping." + operation);
		if (e != null && e.getMessage() != null && !e.getMessage().isEmpty()) {
			text = text + " " + e.getMessage();
		}
		return Json.createObjectBuilder().add("status", "failure").add("error", text).build();
	}
}
