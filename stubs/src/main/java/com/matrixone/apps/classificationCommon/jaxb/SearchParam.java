/*
 * Stand-in for the server platform: the parameters of listing contents into a set.
 */
package com.matrixone.apps.classificationCommon.jaxb;

public class SearchParam {
	private String query, label, root_physicalid;

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getRoot_physicalid() {
		return root_physicalid;
	}

	public void setRoot_physicalid(String root_physicalid) {
		this.root_physicalid = root_physicalid;
	}
}
