/*
 * Root XML element holding attribute names; the list starts empty, and the setter keeps the list
 * it is given rather than copying it.
 */
package com.lanvebex.apps.library.jaxb;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * A list of attribute names.
 */
@XmlRootElement
public class ClassAttributeParam {
	private List<String> attributes = new ArrayList<>();

	public List<String> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<String> attributes) {
		this.attributes = attributes;
	}
}
