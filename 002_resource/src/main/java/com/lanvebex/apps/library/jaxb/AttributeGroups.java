package com.lanvebex.apps.library.jaxb;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of attribute groups.
 */
public class AttributeGroups {
	private List<AttributeGroup> attributeGroup = new ArrayList<>();

	public List<AttributeGroup> getAttributeGroup() {
		return attributeGroup;
	}
}
