/*
 * Stand-in for the server platform: a navigate request of the classification widget.
 */
package com.matrixone.apps.classificationCommon.jaxb;

public class NavigateReq {
	private String physicalid;

	/** The physical id of the object navigated to. */
	public String getPhysicalid() {
		return physicalid;
	}

	public void setPhysicalid(String physicalid) {
		this.physicalid = physicalid;
	}
}
