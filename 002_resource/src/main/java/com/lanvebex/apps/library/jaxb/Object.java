package com.lanvebex.apps.library.jaxb;

import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * An object and the attribute values to write on it.
 */
@XmlRootElement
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
