/*
 * Stand-in for the server platform: a search request of the classification widget.
 */
package com.matrixone.apps.classificationCommon.jaxb;

public class SearchReq {
	private String usage, query, root;

	public String getUsage() {
		return usage;
	}

	public void setUsage(String usage) {
		this.usage = usage;
	}

	/** The text searched in names and titles. */
	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	/** The physical id of the object searched under; none searches all. */
	public String getRoot() {
		return root;
	}

	public void setRoot(String root) {
		this.root = root;
	}
}
