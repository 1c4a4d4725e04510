/*
 * Stand-in for the server platform: the search index of classification attributes. The stand-in
 * keeps no index; an update is refused for an attribute that does not exist or whose type is not
 * the index type sent (string, integer, real, timestamp, boolean).
 */
package com.matrixone.apps.classification;

import java.util.Map;

import com.lanvebex.platform.standin.Db;
import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;

public class ClassificationAttributesIndexManager {
	public static void update(Context context, Map<String, Map> attributes, boolean unused, boolean dimensionPresent)
			throws FrameworkException {
		for (Map.Entry<String, Map> e : attributes.entrySet()) {
			Db.Attr a = Db.get().attrs.get(e.getKey());
			if (a == null)
				throw new FrameworkException("Attribute '" + e.getKey() + "' does not exist");
			if (!a.type.equals(e.getValue().get("Type")))
				throw new FrameworkException("Attribute '" + a.name + "' is of type " + a.type + ", not " + e.getValue().get("Type"));
		}
	}
}
