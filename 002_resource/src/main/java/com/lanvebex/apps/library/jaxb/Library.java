package com.lanvebex.apps.library.jaxb;

import com.lanvebex.apps.library.resource.util.JaxbEMatrix;

import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * A library, from the select keys of a library row.
 */
@XmlRootElement
public class Library extends LBCObject {
	@JaxbEMatrix(identifier = "attribute[Library Usage]")
	private String classificationUsage;

	public String getClassificationUsage() {
		return classificationUsage;
	}
}
