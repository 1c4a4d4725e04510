/*
 * Stand-in for the server platform: the MQL commands on admin objects (attributes, interfaces, pages, dimensions).
 */
package com.lanvebex.platform.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import matrix.db.Context;
import matrix.util.MatrixException;

final class MqlAdmin {
	private MqlAdmin() {
	}

	static String run(Context context, String verb, String noun, List<String> words) throws MatrixException {
		Db db = Db.get();
		if (verb.equals("list") && noun.equals("interface") && words.get(words.size() - 1).equals("json"))
			return listInterfacesJson(words);
		if (verb.equals("print") && noun.equals("dimension"))
			return printDimension(words);
		if (noun.equals("attribute"))
			return verb.equals("mod") ? modAttribute(db, words) : selectAttributes(db, verb, words);
		if (noun.equals("interface") && verb.equals("list"))
			return listInterface(db, words);
		if (noun.equals("interface") && verb.equals("print"))
			return printInterface(db, words);
		if (noun.equals("interface") && verb.startsWith("mod"))
			return modInterface(db, words);
		if (noun.equals("page"))
			return page(db, verb, words);
		throw new MatrixException("MQL " + verb + " " + noun + " " + words);
	}

	// ---------------------------------------------------------------- attributes

	/**
	 * "list attribute a,b select s1 s2 json|dump [sep]" and "print attribute a select ... dump [sep]": the
	 * selects of each attribute that exists (print: a missing one is an error). json gives
	 * [{name, selectdata:{select: value or [values]}}], dump one line an attribute; selects that
	 * give nothing are left out.
	 */
	private static String selectAttributes(Db db, String verb, List<String> words) throws MatrixException {
		List<String> selects = new ArrayList<>();
		int i = 2;
		for (; i < words.size() && !words.get(i).equals("json") && !words.get(i).equals("dump"); i++)
			selects.add(words.get(i));
		boolean json = i < words.size() && words.get(i).equals("json");
		String separator = i + 1 < words.size() ? words.get(i + 1) : ",";
		JsonArrayBuilder array = Json.createArrayBuilder();
		List<String> lines = new ArrayList<>();
		for (String name : words.get(0).split(",")) {
			Db.Attr a = db.attrs.get(name.trim());
			if (a == null && verb.equals("print"))
				throw new MatrixException("Attribute '" + name + "' does not exist");
			if (a == null)
				continue;
			Map<String, Object> data = new LinkedHashMap<>();
			List<String> all = new ArrayList<>();
			for (String s : selects) {
				List<String> values = attributeSelect(db, a, s);
				all.addAll(values);
				Selects.put(data, s, values);
			}
			array.add(Json.createObjectBuilder().add("name", a.name).add("selectdata", Json.createObjectBuilder(data)));
			lines.add(String.join(separator, all));
		}
		return json ? array.build().toString() : String.join("\n", lines);
	}

	private static List<String> attributeSelect(Db db, Db.Attr a, String select) throws MatrixException {
		List<String> out = new ArrayList<>();
		if (select.equals("name"))
			out.add(a.name);
		else if (select.equals("interface") || select.equals("interface.derivative")) {
			for (Db.Interface i : db.interfaces.values())
				if (i.attributes.contains(a.name))
					if (select.equals("interface"))
						out.add(i.name);
					else
						derivatives(db, i.name).stream().filter(d -> !out.contains(d)).forEach(out::add);
		} else if (select.startsWith("property[") && select.endsWith("].value")) {
			String v = a.properties.get(Selects.inside(select));
			if (v != null)
				out.add(v);
		} else
			throw new MatrixException("Select '" + select + "' on attribute is not in the stand-in");
		return out;
	}

	/** The interfaces that derive from this one, classes included. */
	private static List<String> derivatives(Db db, String itf) {
		List<String> out = new ArrayList<>();
		for (Db.Interface i : db.interfaces.values())
			if (i.derived.contains(itf))
				out.add(i.name);
		for (Db.Bus b : db.objects.values())
			if (db.isKindOf(b.type, "Classification") && db.interfaceOf(b.physicalid).derived.contains(itf))
				out.add(b.physicalid);
		return out;
	}

	/** "mod attribute a add property p1 value v1 property p2 value v2 ...". */
	private static String modAttribute(Db db, List<String> words) throws MatrixException {
		Db.Attr a = db.attrs.get(words.get(0));
		if (a == null)
			throw new MatrixException("Attribute '" + words.get(0) + "' does not exist");
		for (int i = 2; i + 3 < words.size(); i += 4)
			a.properties.put(words.get(i + 1), words.get(i + 3));
		return "";
	}

	// ---------------------------------------------------------------- interfaces

	/** "list interface a,b": the names of those that exist, one a line. */
	private static String listInterface(Db db, List<String> words) {
		List<String> out = new ArrayList<>();
		for (String name : words.get(0).split(","))
			if (db.interfaces.containsKey(name.trim()))
				out.add(name.trim());
		return String.join("\n", out);
	}

	/**
	 * "print interface i select attribute|derived dump [sep]": all its attributes (those of the
	 * interfaces it derives from too), or the interfaces it derives from. A class is an interface too.
	 */
	private static String printInterface(Db db, List<String> words) throws MatrixException {
		Db.Interface i = db.interfaceOf(words.get(0));
		if (i == null)
			throw new MatrixException("Interface '" + words.get(0) + "' does not exist");
		String select = words.get(2), separator = words.size() > 4 ? words.get(4) : ",";
		if (select.equals("attribute"))
			return String.join(separator, db.interfaceAttributes(i.name));
		if (select.equals("derived"))
			return String.join(separator, i.derived);
		throw new MatrixException("Select '" + select + "' on interface is not in the stand-in");
	}

	/** "mod interface i add|remove attribute a[,b] ...": objects and connections follow. */
	private static String modInterface(Db db, List<String> words) throws MatrixException {
		Db.Interface itf = db.interfaces.get(words.get(0));
		if (itf == null)
			throw new MatrixException("Interface '" + words.get(0) + "' does not exist");
		List<String> removed = new ArrayList<>();
		for (int i = 1; i + 2 < words.size(); i += 3) {
			if (!words.get(i + 1).equals("attribute"))
				throw new MatrixException("'" + words.get(i + 1) + "' of interface is not in the stand-in");
			for (String a : words.get(i + 2).split(","))
				if (words.get(i).equals("add"))
					addAttribute(db, itf, a);
				else if (!itf.attributes.remove(a))
					throw new MatrixException("Attribute '" + a + "' is not defined on interface '" + itf.name + "'");
				else
					removed.add(a);
		}
		db.refreshInterfaceAttributes(removed);
		return "";
	}

	static void addAttribute(Db db, Db.Interface itf, String a) throws MatrixException {
		if (!db.attrs.containsKey(a))
			throw new MatrixException("Attribute '" + a + "' does not exist");
		if (itf.attributes.contains(a))
			throw new MatrixException("Attribute '" + a + "' is already defined on interface '" + itf.name + "'");
		itf.attributes.add(a);
	}

	// ---------------------------------------------------------------- pages

	/** "list page p", "print page p select content dump", "add|modify page p content text". */
	private static String page(Db db, String verb, List<String> words) throws MatrixException {
		String name = words.get(0);
		boolean exists = db.pages.containsKey(name);
		if (verb.equals("list"))
			return exists ? name : "";
		if (!exists && !verb.equals("add") || exists && verb.equals("add"))
			throw new MatrixException("Page '" + name + "' " + (exists ? "already exists" : "does not exist"));
		if (verb.equals("print"))
			return db.pages.get(name);
		db.pages.put(name, words.get(words.indexOf("content") + 1));
		return "";
	}

	/**
	 * list interface NAME,NAME,... select S... dump json: [{"name", "selectdata":{...}}] per
	 * interface found. The selects are "name", "attribute" (with those of the derived interfaces)
	 * and "attribute.X", given for each attribute A as "attribute[A].X" (X: type, range, multiline,
	 * valuetype, default, description, maxlength, dimension, property[P].value); each range entry
	 * comes under a key of its own, "attribute[A].range[n]".
	 */
	private static String listInterfacesJson(List<String> words) {
		Db db = Db.get();
		JsonArrayBuilder out = Json.createArrayBuilder();
		for (String name : words.get(0).split(",")) {
			Db.Interface itf = name.isBlank() ? null : db.interfaceOf(name.trim());
			if (itf == null)
				continue;
			List<String> attributes = db.interfaceAttributes(itf.name);
			Map<String, Object> data = new LinkedHashMap<>();
			for (String s : MqlBus.selects(words)) {
				if (s.equals("name"))
					data.put("name", itf.name);
				else if (s.equals("attribute"))
					Selects.put(data, "attribute", attributes);
				else if (s.startsWith("attribute."))
					for (String a : attributes)
						addAttributeSelect(data, db.attrs.get(a), s.substring("attribute.".length()));
			}
			out.add(Json.createObjectBuilder().add("name", itf.name).add("selectdata", Json.createObjectBuilder(data)));
		}
		return out.build().toString();
	}

	private static void addAttributeSelect(Map<String, Object> data, Db.Attr a, String select) {
		if (a == null)
			return;
		String key = "attribute[" + a.name + "]." + select;
		String value = switch (select) {
			case "type" -> a.type;
			case "multiline" -> a.multiline ? "TRUE" : "FALSE";
			case "valuetype" -> a.multivalue ? "multival" : "singleval";
			case "default" -> a.defaultValue;
			case "description" -> a.description;
			case "maxlength" -> "0";
			case "dimension" -> a.dimension.isEmpty() ? null : a.dimension;
			default -> select.startsWith("property[") ? a.properties.get(Selects.inside(select)) : null;
		};
		if (select.equals("range"))
			for (int i = 0; i < a.ranges.size(); i++)
				data.put(key + "[" + (i + 1) + "]", a.ranges.get(i));
		else if (value != null)
			data.put(key, value);
	}

	/** print dimension NAME select unit.offset unit.multiplier: a line "unit[U].X = V" per unit and select. */
	private static String printDimension(List<String> words) throws MatrixException {
		Db.Dimension d = Db.get().dimensions.get(words.get(0));
		if (d == null)
			throw new MatrixException("Dimension '" + words.get(0) + "' does not exist");
		StringBuilder out = new StringBuilder("dimension " + d.name + "\n");
		for (Db.Unit u : d.units)
			for (String s : MqlBus.selects(words))
				if (s.equals("unit.offset") || s.equals("unit.multiplier"))
					out.append("    unit[").append(u.name).append("].").append(s.substring(5)).append(" = ")
							.append(Selects.format(s.equals("unit.offset") ? u.offset : u.multiplier)).append('\n');
		return out.toString();
	}
}
