/*
 * Stand-in for the server platform: the cache of classification attribute definitions.
 */
package com.matrixone.apps.classification;

import matrix.db.Context;

public class ClassificationCacheManager {
	public static ClassificationCacheManager getInstance(Context context) {
		return new ClassificationCacheManager();
	}

	public void rebuildCache(Context context) {
		throw new UnsupportedOperationException("A16 reloadCachedData");
	}

	public String getAttributeList() {
		throw new UnsupportedOperationException("A8 getDataForClassAttributesTab");
	}
}
