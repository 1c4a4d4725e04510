/*
 * Stand-in for the server platform: the program emxLibraryCentralUtil, reading libraries, classes and
 * their contents from the stand-in database.
 */
package com.lanvebex.platform.standin.programs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.lanvebex.platform.standin.Classifier;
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

	/** The classes an item is classified in: args {id}. */
	public MapList getClasses(Context context, String[] args) throws MatrixException {
		MapList list = new MapList();
		for (Db.Bus c : classesOf(bus(args[0])))
			list.add(row(context, c));
		return list;
	}

	/** The library of a class, or the libraries of an item's classes: args {id}. */
	public MapList getParentLibrary(Context context, String[] args) throws MatrixException {
		Db db = Db.get();
		Db.Bus b = bus(args[0]);
		List<Db.Bus> classes = db.isKindOf(b.type, "Classification") ? List.of(b) : classesOf(b);
		Set<Db.Bus> libraries = new LinkedHashSet<>();
		for (Db.Bus c : classes) {
			Db.Bus up = c;
			while (up != null && !db.isKindOf(up.type, "Libraries")) {
				List<Db.Conn> parents = db.conns("Subclass", up.id, false);
				up = parents.isEmpty() ? null : db.bus(parents.get(0).from);
			}
			if (up != null)
				libraries.add(up);
		}
		MapList list = new MapList();
		for (Db.Bus l : libraries)
			list.add(row(context, l));
		return list;
	}

	/** The classes an item is classified in, by either classification relationship. */
	private static List<Db.Bus> classesOf(Db.Bus item) {
		Db db = Db.get();
		List<Db.Bus> classes = new ArrayList<>();
		for (String rel : new String[] { Classifier.CLASSIFIED_ITEM, Classifier.STANDARD_CLASSIFIED_ITEM })
			for (Db.Conn c : db.conns(rel, item.id, false))
				classes.add(db.bus(c.from));
		return classes;
	}
}
