/*
 * Holds the fields that Library, Class and ClassifiedItem share. convertToJAXBObjects fills them
 * by walking up the superclasses from the concrete bean. Most fields read the row key of their own
 * name; title reads "attribute[Title]" and state reads "current". There are no setters, so the
 * values come only from that conversion or from XML binding.
 */
package com.lanvebex.apps.library.jaxb;

import com.lanvebex.apps.library.resource.util.JaxbEMatrix;

/**
 * What libraries, classes and classified items share, from the select keys of their rows.
 */
public abstract class LBCObject {
	private String id;
	private String physicalid;
	private String type;
	private String name;
	private String revision;
	/**
	 * The row key differs from the field name, so without the annotation the title would stay
	 * null.
	 */
	@JaxbEMatrix(identifier = "attribute[Title]")
	private String title;
	private String description;
	private String owner;
	/**
	 * The object's lifecycle state arrives under the select key "current".
	 */
	@JaxbEMatrix(identifier = "current")
	private String state;

	public String getId() {
		return id;
	}

	public String getPhysicalid() {
		return physicalid;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getRevision() {
		return revision;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getOwner() {
		return owner;
	}

	public String getState() {
		return state;
	}
}
