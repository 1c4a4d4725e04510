/*
 * Root XML element listing objects with attribute values to write; Object here is this package's
 * own bean, which shadows java.lang.Object.
 */
package com.lanvebex.apps.library.jaxb;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * Objects with attribute values to write.
 */
@XmlRootElement
public class Objects {
	private List<Object> object = new ArrayList<>();

	public List<Object> getObject() {
		return object;
	}
}
