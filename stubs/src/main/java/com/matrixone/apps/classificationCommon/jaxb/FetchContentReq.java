/*
 * Stand-in for the server platform: a request for the details of objects.
 */
package com.matrixone.apps.classificationCommon.jaxb;

import java.util.List;
import java.util.Set;

public class FetchContentReq {
	private List<String> physicalid, select_predicate, classification_attribute, compute_select_bo;
	private Set<String> person_predicate;

	public List<String> getPhysicalid() {
		return physicalid;
	}

	public void setPhysicalid(List<String> physicalid) {
		this.physicalid = physicalid;
	}

	public List<String> getSelect_predicate() {
		return select_predicate;
	}

	public void setSelect_predicate(List<String> select_predicate) {
		this.select_predicate = select_predicate;
	}

	public List<String> getClassification_attribute() {
		return classification_attribute;
	}

	public void setClassification_attribute(List<String> classification_attribute) {
		this.classification_attribute = classification_attribute;
	}

	public Set<String> getPerson_predicate() {
		return person_predicate;
	}

	public void setPerson_predicate(Set<String> person_predicate) {
		this.person_predicate = person_predicate;
	}

	public List<String> getCompute_select_bo() {
		return compute_select_bo;
	}

	public void setCompute_select_bo(List<String> compute_select_bo) {
		this.compute_select_bo = compute_select_bo;
	}
}
