/*
 * Pairs one class name with the attribute definitions that belong to it; the list starts empty,
 * has no setter, and is filled through the live list the getter returns.
 */
package com.lanvebex.apps.library.cainfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The attribute definitions of one class.
 */
public class ClassPredicates {
	private String className;
	private List<VocabularyPredicateInfo> vocabularyPredicateInfo = new ArrayList<>();

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public List<VocabularyPredicateInfo> getVocabularyPredicateInfo() {
		return vocabularyPredicateInfo;
	}
}
