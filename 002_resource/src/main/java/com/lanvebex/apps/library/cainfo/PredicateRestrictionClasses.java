/*
 * Describes the data types one attribute's range allows: a scope, an operator and a list of type
 * names. The list starts empty and is filled through its getter, while scope and operator stay
 * null until set.
 */
package com.lanvebex.apps.library.cainfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The data types an attribute allows.
 */
public class PredicateRestrictionClasses {
	private String scope;
	private String operator;
	private List<String> dataTypes = new ArrayList<>();

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public List<String> getDataTypes() {
		return dataTypes;
	}
}
