/*
 * Stand-in for the server platform: symbolic names and automatically named objects.
 */
package com.matrixone.apps.domain.util;

import com.lanvebex.platform.standin.Db;

import matrix.db.Context;

public class FrameworkUtil {
	/** The symbolic name of an admin object of a kind ("type", "policy", ...). */
	public static String getAliasForAdmin(Context context, String kind, String name, boolean cache) {
		return Db.get().alias(kind, name);
	}

	/** Creates an object of the type under the policy (both symbolic names) with a new name; returns its id. */
	public static String autoName(Context context, String typeAlias, String revision, String policyAlias)
			throws FrameworkException {
		Db db = Db.get();
		String type = db.schema(typeAlias), policy = db.schema(policyAlias);
		if (type.isEmpty() || !db.types.containsKey(type))
			throw new FrameworkException("Type '" + typeAlias + "' does not exist");
		if (db.types.get(type).isAbstract)
			throw new FrameworkException("Type '" + type + "' is abstract");
		Db.Policy p = db.policies.get(policy);
		if (p == null || p.types.stream().noneMatch(t -> db.isKindOf(type, t)))
			throw new FrameworkException("Policy '" + policy + "' does not govern type '" + type + "'");
		Db.Bus b = new Db.Bus();
		b.type = type;
		b.policy = policy;
		b.current = p.states.isEmpty() ? "" : p.states.get(0);
		b.name = db.nextName();
		b.revision = revision == null || revision.isEmpty() ? "-" : revision;
		b.owner = context.getUser();
		synchronized (db) {
			return db.add(b).id;
		}
	}
}
