/*
 * Root XML element carrying an id and the ids of the classes whose attribute groups are requested;
 * the list starts empty and has no setter.
 */
package com.lanvebex.apps.library.jaxb;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * The classes whose attribute groups are exported.
 */
@XmlRootElement
public class AttributeRequest {
	private String id;
	private List<String> classificationIDsList = new ArrayList<>();

	public String getId() {
		return id;
	}

	public List<String> getClassificationIDsList() {
		return classificationIDsList;
	}
}
