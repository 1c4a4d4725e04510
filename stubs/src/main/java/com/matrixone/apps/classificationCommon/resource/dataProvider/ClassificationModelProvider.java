/*
 * Stand-in for the server platform: what an application tells the classification managers about its model.
 */
package com.matrixone.apps.classificationCommon.resource.dataProvider;

import java.util.List;
import java.util.Map;

public interface ClassificationModelProvider {
	List<String> getClassificationRelations();

	List<String> getAllRelations();

	String getClassifiedItemRelation();

	List<String> getAllTypes();

	List<String> getRootTypes();

	Map<String, List<String>> getFlattenedTaxonomiesForTypes();
}
