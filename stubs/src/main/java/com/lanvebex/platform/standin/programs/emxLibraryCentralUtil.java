/*
 * Stand-in for the server platform: the program emxLibraryCentralUtil, reading libraries, classes and
 * their contents from the stand-in database.
 */
package com.lanvebex.platform.standin.programs;

import java.util.HashMap;
import java.util.Map;

import com.lanvebex.platform.standin.Db;
import com.lanvebex.platform.standin.Selects;
import com.matrixone.apps.domain.util.MapList;

import matrix.db.Context;
import matrix.util.MatrixException;

public class emxLibraryCentralUtil {
	/** The selects of every row: basics and the attributes of the object. */
	static Map<String, Object> row(Context context, Db.Bus b) {
		Map<String, Object> row = new HashMap<>();
		for (String s : new String[] { "id", "physicalid", "type", "name", "revision", "policy", "current", "owner",
				"description" })
			row.put(s, Selects.one(context.getUser(), b, s, ","));
		b.attributes.forEach((k, v) -> row.put("attribute[" + k + "]", v));
		return row;
	}

	static Db.Bus bus(String id) throws MatrixException {
		Db.Bus b = Db.get().find(id);
		if (b == null)
			throw new MatrixException("Business Object '" + id + "' does not exist");
		return b;
	}

	/** Every library, by name. */
	public MapList getLibraries(Context context, String[] args) {
		Db db = Db.get();
		MapList list = new MapList();
		db.objects.values().stream().filter(b -> db.isKindOf(b.type, "Libraries"))
				.sorted((a, b) -> a.name.compareTo(b.name)).forEach(b -> list.add(row(context, b)));
		return list;
	}

	/** One object: args {id}. */
	public Map getLBCObject(Context context, String[] args) throws MatrixException {
		return row(context, bus(args[0]));
	}

	/** The direct parent of a class: args {id}; its row and "isLibrary" ("true"/"false"). */
	public Map getParent(Context context, String[] args) throws MatrixException {
		Db db = Db.get();
		for (Db.Conn c : db.conns("Subclass", bus(args[0]).id, false)) {
			Map<String, Object> row = row(context, db.bus(c.from));
			row.put("isLibrary", String.valueOf(db.isKindOf(db.bus(c.from).type, "Libraries")));
			return row;
		}
		throw new MatrixException("'" + args[0] + "' has no parent");
	}
}
