/*
 * Stand-in for the server platform: the cache of classification attribute definitions. It holds, for
 * each database, the definitions of the attributes of the interface "ClassificationAttributes" as
 * they were when it was last built; rebuildCache builds it again.
 */
package com.matrixone.apps.classification;

import java.util.Map;
import java.util.WeakHashMap;

import com.lanvebex.platform.standin.Db;

import matrix.db.Context;

public class ClassificationCacheManager {
	private static final Map<Db, String> CACHE = new WeakHashMap<>();

	public static ClassificationCacheManager getInstance(Context context) {
		return new ClassificationCacheManager();
	}

	public void rebuildCache(Context context) {
		synchronized (CACHE) {
			CACHE.put(Db.get(), build(Db.get()));
		}
	}

	/**
	 * One record an attribute: a line "attribute <name>", then "key = value" lines (name, type, owner,
	 * hidden, valuetype, multiline, hasdefault, interface[ClassificationAttributes], dimension and its
	 * MKS unit, the properties predicate, parametric and ManipulationUnit, one "range = <op> <value>"
	 * line a range).
	 */
	public String getAttributeList() {
		synchronized (CACHE) {
			return CACHE.computeIfAbsent(Db.get(), ClassificationCacheManager::build);
		}
	}

	private static String build(Db db) {
		StringBuilder out = new StringBuilder();
		String itf = db.schema("interface_ClassificationAttributes");
		synchronized (db) {
			for (String name : db.interfaceAttributes(itf)) {
				Db.Attr a = db.attrs.get(name);
				out.append("attribute ").append(name).append('\n');
				line(out, "name", name);
				line(out, "type", a.type);
				line(out, "owner", a.owner);
				line(out, "hidden", a.hidden ? "TRUE" : "FALSE");
				line(out, "valuetype", a.multivalue ? "multival" : "singleval");
				line(out, "multiline", a.multiline ? "TRUE" : "FALSE");
				line(out, "hasdefault", a.defaultValue.isEmpty() ? "FALSE" : "TRUE");
				line(out, "interface[" + itf + "]", "True");
				if (!a.dimension.isEmpty()) {
					line(out, "dimension", a.dimension);
					line(out, "dimension.property[MKSUnit].value", db.dimensions.get(a.dimension).mksUnit);
				}
				for (String p : new String[] { "predicate", "parametric", "ManipulationUnit" })
					if (a.properties.containsKey(p))
						line(out, "property[" + p + "].value", a.properties.get(p));
				for (String r : a.ranges)
					line(out, "range", r);
			}
		}
		return out.toString();
	}

	private static void line(StringBuilder out, String key, String value) {
		out.append("    ").append(key).append(" = ").append(value).append('\n');
	}
}
