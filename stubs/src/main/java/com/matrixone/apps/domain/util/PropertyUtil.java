/*
 * Stand-in for the server platform: symbolic names of admin objects.
 */
package com.matrixone.apps.domain.util;

import com.lanvebex.platform.standin.Db;

import matrix.db.Context;

public class PropertyUtil {
	public static String getSchemaProperty(Context context, String symbolicName) {
		return Db.get().schema(symbolicName);
	}
}
