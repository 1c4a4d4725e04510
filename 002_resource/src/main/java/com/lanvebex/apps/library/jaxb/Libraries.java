/*
 * Root XML element listing libraries; the list starts empty and is filled through its getter.
 */
package com.lanvebex.apps.library.jaxb;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * A list of libraries.
 */
@XmlRootElement
public class Libraries {
	private List<Library> library = new ArrayList<>();

	public List<Library> getLibrary() {
		return library;
	}
}
