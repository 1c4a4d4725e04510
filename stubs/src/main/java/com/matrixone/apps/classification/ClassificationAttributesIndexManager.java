/*
 * Stand-in for the server platform: the search index of classification attributes.
 */
package com.matrixone.apps.classification;

import java.util.Map;
import matrix.db.Context;

public class ClassificationAttributesIndexManager {
	public static void update(Context context, Map<String, Map> attributes, boolean unused, boolean dimensionPresent) {
		throw new UnsupportedOperationException("A14 UpdateAttributeInfos");
	}
}
