/*
 * Stand-in for the server platform: a search request of the classification widget.
 */
package com.matrixone.apps.classificationCommon.jaxb;

public class SearchReq {
	private String usage;

	public String getUsage() {
		return usage;
	}

	public void setUsage(String usage) {
		this.usage = usage;
	}
}
