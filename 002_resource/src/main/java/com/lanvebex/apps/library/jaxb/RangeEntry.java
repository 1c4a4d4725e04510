package com.lanvebex.apps.library.jaxb;

import java.util.HashMap;
import java.util.Map;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

/**
 * One range entry of an attribute, its value and operator: the form XML binds the entry maps of
 * Attribute.getRange() in.
 */
public class RangeEntry {
	private String value;
	private String operator;

	/** An entry map as a range entry, and back. */
	public static class Adapter extends XmlAdapter<RangeEntry, Map<String, String>> {
		@Override
		public RangeEntry marshal(Map<String, String> map) {
			RangeEntry entry = new RangeEntry();
			entry.value = map.get("value");
			entry.operator = map.get("operator");
			return entry;
		}

		@Override
		public Map<String, String> unmarshal(RangeEntry entry) {
			Map<String, String> map = new HashMap<>();
			map.put("value", entry.value);
			map.put("operator", entry.operator);
			return map;
		}
	}
}
