package com.lanvebex.apps.library.jaxb;

import java.util.ArrayList;
import java.util.List;

/**
 * Objects with attribute values to write.
 */
public class Objects {
	private List<Object> object = new ArrayList<>();

	public List<Object> getObject() {
		return object;
	}
}
