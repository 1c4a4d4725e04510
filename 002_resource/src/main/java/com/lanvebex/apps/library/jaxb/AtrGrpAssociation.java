package com.lanvebex.apps.library.jaxb;

/**
 * An attribute group named in an association.
 */
public class AtrGrpAssociation {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
