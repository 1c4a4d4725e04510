/*
 * Wraps the per-class attribute definitions in one list that starts empty, has no setter, and is
 * filled through its getter.
 */
package com.lanvebex.apps.library.cainfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The classification attribute definitions, by class.
 */
public class ClassPredicatesList {
	private List<ClassPredicates> classPredicates = new ArrayList<>();

	public List<ClassPredicates> getClassPredicates() {
		return classPredicates;
	}
}
