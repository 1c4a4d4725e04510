package com.lanvebex.apps.library.jaxb;

import com.lanvebex.apps.library.resource.util.JaxbEMatrix;

/**
 * A library, from the select keys of a library row.
 */
public class Library extends LBCObject {
	@JaxbEMatrix(identifier = "attribute[Library Usage]")
	private String classificationUsage;

	public String getClassificationUsage() {
		return classificationUsage;
	}
}
