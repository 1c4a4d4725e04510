/*
 * Lists the values one attribute allows, as LiteralInfo pairs of a value and its text; the list
 * starts empty and is filled through its getter.
 */
package com.lanvebex.apps.library.cainfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The values an attribute allows.
 */
public class PredicateRestrictionValues {
	private List<LiteralInfo> literalInfo = new ArrayList<>();

	public List<LiteralInfo> getLiteralInfo() {
		return literalInfo;
	}

	/**
	 * One allowed value and its text.
	 */
	public static class LiteralInfo {
		/**
		 * Both strings stay null until their setters run; nothing here checks them.
		 */
		private String value;
		private String nlsValue;

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getNlsValue() {
			return nlsValue;
		}

		public void setNlsValue(String nlsValue) {
			this.nlsValue = nlsValue;
		}
	}
}
