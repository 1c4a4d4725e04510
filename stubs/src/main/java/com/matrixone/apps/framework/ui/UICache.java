/*
 * Stand-in for the server platform: the cache of user-interface texts.
 */
package com.matrixone.apps.framework.ui;

import matrix.db.Context;

public class UICache {
	public static void clearTenantCache(Context context) {
		throw new UnsupportedOperationException("A4 upgradeClassAttributes");
	}
}
