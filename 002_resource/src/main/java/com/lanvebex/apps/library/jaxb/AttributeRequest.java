package com.lanvebex.apps.library.jaxb;

import java.util.ArrayList;
import java.util.List;

/**
 * The classes whose attribute groups are exported.
 */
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
