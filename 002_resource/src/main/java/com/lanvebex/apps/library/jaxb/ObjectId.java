package com.lanvebex.apps.library.jaxb;

/**
 * An object id.
 */
public class ObjectId {
	private String id;

	public String getId() {
		return id;
	}
}
