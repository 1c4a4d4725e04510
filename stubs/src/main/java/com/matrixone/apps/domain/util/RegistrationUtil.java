/*
 * Stand-in for the server platform: symbolic name registration, in the database's symbolic names.
 */
package com.matrixone.apps.domain.util;

import java.util.Map;

import com.lanvebex.platform.standin.Db;

import matrix.db.Context;

public class RegistrationUtil {
	/** Gives a registered admin object (lstAdminType, hdnregisteredadmins) the symbolic name txtSymbolicName instead of its others. */
	public void updateRegistration(Context context, Map<String, String> parameters) throws FrameworkException {
		String kind = parameters.get("lstAdminType"), name = admin(kind, parameters.get("hdnregisteredadmins"));
		Db db = Db.get();
		synchronized (db) {
			db.symbolic.entrySet().removeIf(e -> e.getValue().equals(name) && e.getKey().startsWith(kind + "_"));
			db.symbolic.put(parameters.get("txtSymbolicName"), name);
		}
	}

	/** Registers an admin object (lstAdminType, txtOriginalName) under the symbolic name txtSymbolicName. */
	public void createRegistration(Context context, Map<String, String> parameters) throws FrameworkException {
		String name = admin(parameters.get("lstAdminType"), parameters.get("txtOriginalName"));
		Db db = Db.get();
		synchronized (db) {
			String old = db.symbolic.get(parameters.get("txtSymbolicName"));
			if (old != null && !old.equals(name))
				throw new FrameworkException("Symbolic name '" + parameters.get("txtSymbolicName") + "' is registered for '" + old + "'");
			db.symbolic.put(parameters.get("txtSymbolicName"), name);
		}
	}

	private static String admin(String kind, String name) throws FrameworkException {
		Db db = Db.get();
		boolean exists = switch (kind) {
			case "attribute" -> db.attrs.containsKey(name);
			case "interface" -> db.interfaces.containsKey(name);
			case "type" -> db.types.containsKey(name);
			case "relationship" -> db.rels.containsKey(name);
			default -> false;
		};
		if (!exists)
			throw new FrameworkException(kind + " '" + name + "' does not exist");
		return name;
	}
}
