/*
 * Pairs a class id with the attribute groups to add to it. LibraryExchangeUtil.processAssociations
 * collects the groups' names and passes them to that class in one call. The list starts empty, and
 * the setter replaces it with the given list itself.
 */
package com.lanvebex.apps.library.jaxb;

import java.util.ArrayList;
import java.util.List;

/**
 * The attribute groups of one class.
 */
public class Association {
	private String classificationID;
	private List<AtrGrpAssociation> attributeGroups = new ArrayList<>();

	public String getClassificationID() {
		return classificationID;
	}

	public void setClassificationID(String classificationID) {
		this.classificationID = classificationID;
	}

	public List<AtrGrpAssociation> getAttributeGroups() {
		return attributeGroups;
	}

	public void setAttributeGroups(List<AtrGrpAssociation> attributeGroups) {
		this.attributeGroups = attributeGroups;
	}
}
