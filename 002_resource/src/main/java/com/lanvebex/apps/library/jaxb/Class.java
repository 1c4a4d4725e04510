package com.lanvebex.apps.library.jaxb;

import com.lanvebex.apps.library.resource.util.JaxbEMatrix;

import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * A class, from the select keys of a class row.
 */
@XmlRootElement
public class Class extends LBCObject {
	@JaxbEMatrix(identifier = "attribute[Class Usage]")
	private String classificationUsage;

	public String getClassificationUsage() {
		return classificationUsage;
	}
}
