/*
 * Root XML element listing classified items; the list starts empty and is filled through its
 * getter.
 */
package com.lanvebex.apps.library.jaxb;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * A list of classified items.
 */
@XmlRootElement
public class ClassifiedItems {
	private List<ClassifiedItem> classifiedItem = new ArrayList<>();

	public List<ClassifiedItem> getClassifiedItem() {
		return classifiedItem;
	}
}
