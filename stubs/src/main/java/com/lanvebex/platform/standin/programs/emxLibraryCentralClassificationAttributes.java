/*
 * Stand-in for the server platform: the program emxLibraryCentralClassificationAttributes, reading the
 * attribute groups (interfaces) of classes from the stand-in database.
 */
package com.lanvebex.platform.standin.programs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.platform.standin.Db;
import com.matrixone.apps.domain.util.MapList;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

public class emxLibraryCentralClassificationAttributes {

	/**
	 * The attribute groups of a class or library, or of the classes of an item: packed {objectId}. A
	 * class has its own group ("Generated" + physical id), the groups on the object, those of the
	 * classes above it, and the groups these derive from. One row {name, description, attributes}
	 * a group, with the attributes the group itself holds.
	 */
	public MapList getClassificationAttributes(Context context, String[] args) throws MatrixException {
		Db db = Db.get();
		Db.Bus b = emxLibraryCentralUtil.bus((String) JPO.unpackArgs(args).get("objectId"));
		List<Db.Bus> classes = db.isKindOf(b.type, "Classification") || db.isKindOf(b.type, "Libraries") ? List.of(b)
				: emxLibraryCentralUtil.related(b, emxLibraryCentralUtil.ITEM_RELS, false);
		List<String> groups = new ArrayList<>();
		for (Db.Bus c : classes)
			for (Db.Bus up = c; up != null; up = emxLibraryCentralUtil.parent(up)) {
				addGroup(db, "Generated" + up.physicalid, groups);
				for (String itf : up.interfaces)
					addGroup(db, itf, groups);
			}
		MapList list = new MapList();
		for (String g : groups) {
			Db.Interface itf = db.interfaces.get(g);
			Map<String, Object> row = new HashMap<>();
			row.put("name", itf.name);
			row.put("description", itf.description);
			row.put("attributes", new ArrayList<>(itf.attributes));
			list.add(row);
		}
		return list;
	}

	/** Adds an existing group and, after it, the groups it derives from, each once. */
	private static void addGroup(Db db, String name, List<String> groups) {
		Db.Interface itf = db.interfaces.get(name);
		if (itf == null || groups.contains(name))
			return;
		groups.add(name);
		for (String d : itf.derived)
			addGroup(db, d, groups);
	}
}
