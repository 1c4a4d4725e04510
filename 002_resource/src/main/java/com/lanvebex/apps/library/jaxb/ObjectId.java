/*
 * Root XML element carrying one object id, read through its getter only.
 */
package com.lanvebex.apps.library.jaxb;

import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * An object id.
 */
@XmlRootElement
public class ObjectId {
	private String id;

	public String getId() {
		return id;
	}
}
