/*
 * Root XML element listing Class beans under the element name clazz; the list starts empty.
 */
package com.lanvebex.apps.library.jaxb;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * A list of classes.
 */
@XmlRootElement
public class Classes {
	private List<Class> clazz = new ArrayList<>();

	public List<Class> getClazz() {
		return clazz;
	}
}
