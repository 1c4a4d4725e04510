/*
 * Stand-in for the server platform: JSON helpers of the REST layer, over JSON-P.
 */
package com.lanvebex.basicServicesClasses;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

public class JsonServices {
	public static JsonObject getJsonObject(String text) {
		try (JsonReader r = Json.createReader(new StringReader(text))) {
			return r.readObject();
		}
	}

	public static JsonArray getJsonArray(String text) {
		try (JsonReader r = Json.createReader(new StringReader(text))) {
			return r.readArray();
		}
	}

	/** The text of a value: a string's content, null for null or a missing value, else its JSON. */
	public static String getString(JsonValue value) {
		if (value == null || value.getValueType() == JsonValue.ValueType.NULL)
			return null;
		return value instanceof JsonString s ? s.getString() : value.toString();
	}

	public static String getString(JsonObject object, String key) {
		return getString(object.get(key));
	}

	/** The values of an array as text; null gives an empty list. */
	public static List<String> getArrayToList(JsonValue value) {
		List<String> list = new ArrayList<>();
		if (value != null && value.getValueType() == JsonValue.ValueType.ARRAY)
			for (JsonValue v : value.asJsonArray())
				list.add(getString(v));
		return list;
	}
}
