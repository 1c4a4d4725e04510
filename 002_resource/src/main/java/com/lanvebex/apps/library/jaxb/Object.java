package com.lanvebex.apps.library.jaxb;

/**
 * An object and the attribute values to write on it.
 */
public class Object {
	private String id;
	private Attributes attributes;

	public String getId() {
		return id;
	}

	public Attributes getAttributes() {
		return attributes;
	}
}
