/*
 * Carries the attribute groups and class associations of an exchange, plus a running status.
 * LibraryExchangeUtil fills the output lists with the entries that succeed and adds a message to
 * globalStatus for each one that fails. Both lists start empty, and their setters replace them
 * with the given list itself.
 */
package com.lanvebex.apps.library.jaxb;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * Attribute groups and their class associations, exported or imported.
 */
@XmlRootElement
public class LibraryExchange {
	private String id;
	private String type;
	/**
	 * Starts empty because fail() tests isEmpty() before adding: a first failure "A" gives "A",
	 * and a second "B" gives "A; B".
	 */
	private String globalStatus = "";
	private List<AttributeGroup> attributeGroups = new ArrayList<>();
	private List<Association> associations = new ArrayList<>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getGlobalStatus() {
		return globalStatus;
	}

	public void setGlobalStatus(String globalStatus) {
		this.globalStatus = globalStatus;
	}

	public List<AttributeGroup> getAttributeGroups() {
		return attributeGroups;
	}

	public void setAttributeGroups(List<AttributeGroup> attributeGroups) {
		this.attributeGroups = attributeGroups;
	}

	public List<Association> getAssociations() {
		return associations;
	}

	public void setAssociations(List<Association> associations) {
		this.associations = associations;
	}
}
