/*
 * Stand-in for the server platform: the cache of user-interface texts.
 */
package com.matrixone.apps.framework.ui;

import matrix.db.Context;

public class UICache {
	/** The stand-in's texts are read afresh on each look-up: there is nothing to drop. */
	public static void clearTenantCache(Context context) {
	}
}
