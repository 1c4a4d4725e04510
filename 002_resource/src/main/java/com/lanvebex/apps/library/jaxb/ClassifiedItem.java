package com.lanvebex.apps.library.jaxb;

/**
 * A classified item, from the select keys of an item row.
 */
public class ClassifiedItem extends LBCObject {
	private String policy;

	public String getPolicy() {
		return policy;
	}
}
