package com.lanvebex.apps.library.jaxb;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of libraries.
 */
public class Libraries {
	private List<Library> library = new ArrayList<>();

	public List<Library> getLibrary() {
		return library;
	}
}
