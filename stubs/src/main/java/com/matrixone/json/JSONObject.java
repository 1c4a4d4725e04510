/*
 * Stand-in for the server platform: a JSON object of the platform's own JSON library.
 */
package com.matrixone.json;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;
import com.lanvebex.basicServicesClasses.JsonServices;

public class JSONObject {
	private final Map<String, Object> map = new LinkedHashMap<>();

	public JSONObject() {
	}

	public JSONObject(String text) {
		JsonServices.getJsonObject(text).forEach(map::put);
	}

	public JSONObject getJSONObject(String key) {
		return new JSONObject(String.valueOf(map.get(key)));
	}

	public String getString(String key) {
		return JsonServices.getString((JsonValue) map.get(key));
	}

	public JSONObject put(String key, Object value) {
		map.put(key, value);
		return this;
	}

	@Override
	public String toString() {
		return toJson(map).toString();
	}

	/** Maps and collections as JSON objects and arrays, JSON values as they are, anything else as its text. */
	private static JsonValue toJson(Object o) {
		if (o instanceof JsonValue v)
			return v;
		if (o instanceof Map<?, ?> m) {
			JsonObjectBuilder b = Json.createObjectBuilder();
			m.forEach((k, v) -> b.add(String.valueOf(k), toJson(v)));
			return b.build();
		}
		if (o instanceof Collection<?> c) {
			JsonArrayBuilder b = Json.createArrayBuilder();
			c.forEach(v -> b.add(toJson(v)));
			return b.build();
		}
		return o == null ? JsonValue.NULL : Json.createValue(String.valueOf(o));
	}
}
