package com.lanvebex.apps.library.jaxb;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of classified items.
 */
public class ClassifiedItems {
	private List<ClassifiedItem> classifiedItem = new ArrayList<>();

	public List<ClassifiedItem> getClassifiedItem() {
		return classifiedItem;
	}
}
