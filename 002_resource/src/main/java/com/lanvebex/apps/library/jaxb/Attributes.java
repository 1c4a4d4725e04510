package com.lanvebex.apps.library.jaxb;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * A list of attributes and whether the user may change them.
 */
@XmlRootElement
public class Attributes {
	private List<Attribute> attribute = new ArrayList<>();
	private String changeaccess;

	public List<Attribute> getAttribute() {
		return attribute;
	}

	public String getChangeaccess() {
		return changeaccess;
	}

	public void setChangeaccess(String changeaccess) {
		this.changeaccess = changeaccess;
	}
}
