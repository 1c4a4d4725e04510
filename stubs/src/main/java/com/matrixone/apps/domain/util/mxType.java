/*
 * Stand-in for the server platform: the policies that govern a type.
 */
package com.matrixone.apps.domain.util;

import java.util.HashMap;
import java.util.Map;

import com.lanvebex.platform.standin.Db;

import matrix.db.Context;

public class mxType {
	/** One row {name, states} a policy of the type (or of one of its parents); the flag is ignored. */
	public static MapList getPolicies(Context context, String type, boolean unused) {
		Db db = Db.get();
		MapList list = new MapList();
		for (Db.Policy p : db.policies.values())
			if (p.types.stream().anyMatch(t -> db.isKindOf(type, t))) {
				Map<String, Object> row = new HashMap<>();
				row.put("name", p.name);
				row.put("states", p.states);
				list.add(row);
			}
		return list;
	}
}
