package com.lanvebex.apps.library.jaxb;

import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * A classified item, from the select keys of an item row.
 */
@XmlRootElement
public class ClassifiedItem extends LBCObject {
	private String policy;

	public String getPolicy() {
		return policy;
	}
}
