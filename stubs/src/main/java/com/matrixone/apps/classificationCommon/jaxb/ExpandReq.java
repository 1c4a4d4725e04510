/*
 * Stand-in for the server platform: an expand request of the classification widget. The widget's
 * other fields (mode, filters, nodeType, ...) are not read.
 */
package com.matrixone.apps.classificationCommon.jaxb;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExpandReq {
	private String root;
	private List<Map<String, Object>> requestedFields;

	/** The physical id of the object expanded; none lists the roots. */
	public String getRoot() {
		return root;
	}

	public void setRoot(String root) {
		this.root = root;
	}

	/** The columns asked for: {"field": select, "isUserDefined": boolean}. */
	public List<Map<String, Object>> getRequestedFields() {
		return requestedFields;
	}

	public void setRequestedFields(List<Map<String, Object>> requestedFields) {
		this.requestedFields = requestedFields;
	}
}
