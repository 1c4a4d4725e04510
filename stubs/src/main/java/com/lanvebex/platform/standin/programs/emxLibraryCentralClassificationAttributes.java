/*
 * Stand-in for the server platform: the program emxLibraryCentralClassificationAttributes, reading
 * the attributes and attribute groups of classes from the stand-in database.
 */
package com.lanvebex.platform.standin.programs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.lanvebex.platform.standin.Db;
import com.matrixone.apps.classification.Classification;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.MapList;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class emxLibraryCentralClassificationAttributes {
	/**
	 * The attributes of a class interface: args {classItf, selectData}. classItf is a class (id or
	 * physical id: all its attributes, inherited ones too) or an attribute group (the attributes it
	 * holds itself). One HashMap an attribute with "name" and the selects asked for, under these
	 * keys: property[X].value as X, dimension.property[MKSUnit].value as "dimension.property" (a
	 * list), interface.name as "interface" (a String for one, else a list), range as a list of
	 * {operator, value}.
	 */
	public MapList getAttributeDetailsOfClassItf(Context context, String[] args) throws MatrixException {
		Map params = JPO.unpackArgs(args);
		String itf = (String) params.get("classItf");
		Db db = Db.get();
		MapList rows = new MapList();
		synchronized (db) {
			Db.Interface group = db.interfaces.get(itf);
			if (group == null && db.interfaceOf(itf) == null)
				throw new MatrixException("'" + itf + "' is neither a class nor an attribute group");
			for (String name : group != null ? group.attributes : db.interfaceAttributes(db.interfaceOf(itf).name)) {
				Db.Attr a = db.attrs.get(name);
				HashMap<String, Object> row = new HashMap<>();
				row.put("name", name);
				for (String select : (List<String>) params.get("selectData"))
					put(db, row, a, select);
				rows.add(row);
			}
		}
		return rows;
	}

	private static void put(Db db, Map<String, Object> row, Db.Attr a, String select) {
		switch (select) {
			case "type" -> row.put("type", a.type);
			case "description" -> row.put("description", a.description);
			case "default" -> row.put("default", a.defaultValue);
			case "dimension" -> row.put("dimension", a.dimension);
			case "hasdefault" -> row.put("hasdefault", a.defaultValue.isEmpty() ? "FALSE" : "TRUE");
			case "multiline" -> row.put("multiline", a.multiline ? "TRUE" : "FALSE");
			case "valuetype" -> row.put("valuetype", a.multivalue ? "multival" : "singleval");
			case "range" -> {
				MapList ranges = new MapList();
				for (String r : a.ranges) {
					String[] p = r.split(" ", 2);
					ranges.add(new HashMap<>(Map.of("operator", p[0], "value", p[1])));
				}
				if (!ranges.isEmpty())
					row.put("range", ranges);
			}
			case "dimension.property[MKSUnit].value" -> {
				if (!a.dimension.isEmpty())
					row.put("dimension.property", new StringList(db.dimensions.get(a.dimension).mksUnit));
			}
			case "interface.name" -> {
				StringList itfs = new StringList();
				db.interfaces.values().stream().filter(i -> i.attributes.contains(a.name)).forEach(i -> itfs.add(i.name));
				if (!itfs.isEmpty())
					row.put("interface", itfs.size() == 1 ? itfs.get(0) : itfs);
			}
			default -> {
				String property = select.startsWith("property[") ? select.substring(9, select.indexOf(']')) : "";
				if (a.properties.containsKey(property))
					row.put(property, a.properties.get(property));
			}
		}
	}

	/**
	 * The attribute groups attached to each class: args {physicalIdList}. A HashMap from each id to
	 * one HashMap a group: name, description, attributes (those it holds itself).
	 */
	public HashMap getLibraryExportAttributes(Context context, String[] args) throws MatrixException {
		HashMap<String, MapList> out = new HashMap<>();
		Db db = Db.get();
		for (String id : (List<String>) JPO.unpackArgs(args).get("physicalIdList")) {
			MapList groups = new MapList();
			for (String g : new Classification(id).getAttributeGroups(context, false)) {
				Db.Interface i = db.interfaces.get(g);
				if (!g.startsWith("Generated"))
					groups.add(new HashMap<>(Map.of("name", g, "description", i.description, "attributes", new StringList(i.attributes))));
			}
			out.put(id, groups);
		}
		return out;
	}

	/**
	 * All attributes of a class, or of the classes of a library: args {objectId, locale}. One HashMap
	 * an attribute (each once): id, name, type, description, default, multiline, valuetype,
	 * dimension, range, nls_label (the label in the locale's language, else the name).
	 */
	public MapList getListOfAttributes(Context context, String[] args) throws MatrixException {
		Map params = JPO.unpackArgs(args);
		Db db = Db.get();
		List<String> names = new StringList();
		synchronized (db) {
			Db.Bus b = Db.get().existing((String) params.get("objectId"));
			if (db.isKindOf(b.type, "Classification"))
				names.addAll(db.interfaceAttributes(b.physicalid));
			else
				for (var hop : com.lanvebex.platform.standin.Expand.walk(b.id, "Subclass", "*", false, true, 0))
					db.interfaceAttributes(hop.bus().physicalid).stream().filter(n -> !names.contains(n)).forEach(names::add);
		}
		MapList rows = new MapList();
		for (String name : names) {
			Db.Attr a = db.attrs.get(name);
			HashMap<String, Object> row = new HashMap<>();
			row.put("id", name);
			row.put("name", name);
			for (String select : List.of("type", "description", "default", "multiline", "valuetype", "dimension", "range"))
				put(db, row, a, select);
			String label = EnoviaResourceBundle.getAttributeTypeI18NString(context, name, ((Locale) params.get("locale")).getLanguage());
			row.put("nls_label", label.startsWith("emxFramework.Attribute.") ? name : label);
			rows.add(row);
		}
		return rows;
	}

	/**
	 * The names of the attributes of a class's attribute group, those it derives included: packed
	 * {objectId, hiddenAllowed}. Hidden attributes only when hiddenAllowed is true.
	 */
	@SuppressWarnings("unchecked")
	public MapList getListOfAttributesNames(Context context, String[] args) throws MatrixException {
		Map<String, Object> in = JPO.unpackArgs(args);
		Db db = Db.get();
		Db.Bus cls = Db.get().existing((String) in.get("objectId"));
		MapList names = new MapList();
		for (String a : db.interfaceAttributes("Generated" + cls.physicalid)) {
			Db.Attr attr = db.attrs.get(a);
			if (Boolean.TRUE.equals(in.get("hiddenAllowed")) || attr == null || !attr.hidden)
				names.add(a);
		}
		return names;
	}

	/**
	 * The attribute groups of a class or library, or of the classes of an item: packed {objectId}. A
	 * class has its own group ("Generated" + physical id), the groups on the object, those of the
	 * classes above it, and the groups these derive from. One row {name, description, attributes}
	 * a group, with the attributes the group itself holds.
	 */
	public MapList getClassificationAttributes(Context context, String[] args) throws MatrixException {
		Db db = Db.get();
		Db.Bus b = Db.get().existing((String) JPO.unpackArgs(args).get("objectId"));
		List<Db.Bus> classes = db.isKindOf(b.type, "Classification") || db.isKindOf(b.type, "Libraries") ? List.of(b)
				: emxLibraryCentralUtil.related(b, emxLibraryCentralUtil.ITEM_RELS, false);
		List<String> groups = new ArrayList<>();
		for (Db.Bus c : classes)
			for (Db.Bus up = c; up != null; up = db.parent(up)) {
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
