package com.lanvebex.apps.library.jaxb;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of classes.
 */
public class Classes {
	private List<Class> clazz = new ArrayList<>();

	public List<Class> getClazz() {
		return clazz;
	}
}
