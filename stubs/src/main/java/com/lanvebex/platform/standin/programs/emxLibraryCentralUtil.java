/*
 * Stand-in for the server platform: the program emxLibraryCentralUtil, reading libraries, classes and
 * their contents from the stand-in database.
 */
package com.lanvebex.platform.standin.programs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
		return row(context, Db.get().existing(args[0]));
	}

	/** The relationships that classify an item in a class. */
	static final String CLASSIFIED_RELS = "Classified Item,Standard Classified Item";

	/** The relationships that hold an item in a class: those that classify it, and Protected Item. */
	static final String ITEM_RELS = CLASSIFIED_RELS + ",Protected Item";

	/** The objects at the other end of the connections of the relationships ("a,b") from (or to) the object. */
	static List<Db.Bus> related(Db.Bus b, String rels, boolean from) {
		Db db = Db.get();
		List<Db.Bus> list = new ArrayList<>();
		for (String rel : rels.split(","))
			for (Db.Conn c : db.conns(rel, b.id, from))
				list.add(db.bus(from ? c.to : c.from));
		return list;
	}

	private static MapList rows(Context context, List<Db.Bus> objects) {
		MapList list = new MapList();
		for (Db.Bus b : objects)
			list.add(row(context, b));
		return list;
	}

	/** The classes an item is classified in: args {id}. */
	public MapList getClasses(Context context, String[] args) throws MatrixException {
		return rows(context, related(Db.get().existing(args[0]), CLASSIFIED_RELS, false));
	}

	/** The classes directly under a library or class: args {id}. */
	public MapList getSubClassesUsingREST(Context context, String[] args) throws MatrixException {
		return rows(context, related(Db.get().existing(args[0]), "Subclass", true));
	}

	/** Every class, by name. */
	public MapList getAllClassesUsingREST(Context context, String[] args) {
		Db db = Db.get();
		return rows(context, db.objects.values().stream().filter(b -> db.isKindOf(b.type, "Classification"))
				.sorted((a, b) -> a.name.compareTo(b.name)).toList());
	}

	/** The items classified directly in a class: args {id}. */
	public MapList getEndItems(Context context, String[] args) throws MatrixException {
		return rows(context, related(Db.get().existing(args[0]), ITEM_RELS, true));
	}

	/** The parent of a class, with "isLibrary" "true" when it is a library: args {id}. */
	public Map getParent(Context context, String[] args) throws MatrixException {
		Db.Bus b = Db.get().existing(args[0]), parent = Db.get().parent(b);
		if (parent == null)
			throw new MatrixException("'" + b.name + "' has no parent");
		Map<String, Object> row = row(context, parent);
		row.put("isLibrary", String.valueOf(Db.get().isKindOf(parent.type, "Libraries")));
		return row;
	}

	/** The library above a class, or the libraries above the classes of an item: args {id}. */
	public MapList getParentLibrary(Context context, String[] args) throws MatrixException {
		Db db = Db.get();
		Db.Bus b = Db.get().existing(args[0]);
		List<Db.Bus> libraries = new ArrayList<>();
		for (Db.Bus c : db.isKindOf(b.type, "Classification") ? List.of(b) : related(b, CLASSIFIED_RELS, false)) {
			while (c != null && !db.isKindOf(c.type, "Libraries"))
				c = db.parent(c);
			if (c != null && !libraries.contains(c))
				libraries.add(c);
		}
		return rows(context, libraries);
	}

	/** The reference documents of a library or class, one row {id: physical id} each: args {id}. */
	public MapList getReferenceDocument(Context context, String[] args) throws MatrixException {
		MapList list = new MapList();
		for (Db.Bus d : related(Db.get().existing(args[0]), "Reference Document", true))
			list.add(new HashMap<>(Map.of("id", d.physicalid)));
		return list;
	}
}
