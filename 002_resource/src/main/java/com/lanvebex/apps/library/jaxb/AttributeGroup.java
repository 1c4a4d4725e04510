/*
 * Names an attribute group, its description and its attribute names; processAttributeGroups
 * creates the group from these three values when no group of that name exists.
 */
package com.lanvebex.apps.library.jaxb;

import java.util.ArrayList;
import java.util.List;

/**
 * An attribute group and its attributes.
 */
public class AttributeGroup {
	private String name;
	private String description;
	private List<String> attributes = new ArrayList<>();

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public List<String> getAttributes() {
		return attributes;
	}
}
