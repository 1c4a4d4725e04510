/*
 * Stand-in for the server platform: what an expand follows.
 */
package com.lanvebex.enovia.e6wv2.foundation.jaxb;

import java.math.BigDecimal;

public class ExpandData {
	private boolean getTo, getFrom;
	private String relationshipPattern, relationshipWhere;
	private BigDecimal recurseToLevel = BigDecimal.ONE;

	public boolean isGetTo() {
		return getTo;
	}

	public void setGetTo(boolean getTo) {
		this.getTo = getTo;
	}

	public boolean isGetFrom() {
		return getFrom;
	}

	public void setGetFrom(boolean getFrom) {
		this.getFrom = getFrom;
	}

	public String getRelationshipPattern() {
		return relationshipPattern;
	}

	public void setRelationshipPattern(String relationshipPattern) {
		this.relationshipPattern = relationshipPattern;
	}

	public String getRelationshipWhere() {
		return relationshipWhere;
	}

	public void setRelationshipWhere(String relationshipWhere) {
		this.relationshipWhere = relationshipWhere;
	}

	public BigDecimal getRecurseToLevel() {
		return recurseToLevel;
	}

	public void setRecurseToLevel(BigDecimal recurseToLevel) {
		this.recurseToLevel = recurseToLevel;
	}
}
