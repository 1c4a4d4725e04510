/*
 * Stand-in for the server platform: an object with the values of its selects.
 */
package com.lanvebex.enovia.e6wv2.foundation.jaxb;

import java.util.LinkedHashMap;
import java.util.Map;

public class Dataobject {
	private String id;
	private final Map<String, Object> dataelements = new LinkedHashMap<>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Map<String, Object> getDataelements() {
		return dataelements;
	}
}
