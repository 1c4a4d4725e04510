/*
 * Root XML element wrapping a list of attribute groups; the list starts empty and is filled
 * through its getter.
 */
package com.lanvebex.apps.library.jaxb;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * A list of attribute groups.
 */
@XmlRootElement
public class AttributeGroups {
	private List<AttributeGroup> attributeGroup = new ArrayList<>();

	public List<AttributeGroup> getAttributeGroup() {
		return attributeGroup;
	}
}
