/*
 * Stand-in for the server platform: the MQL commands on admin objects (attributes, interfaces, pages, dimensions).
 */
package com.lanvebex.platform.standin;

import java.util.ArrayList;
import java.util.List;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObjectBuilder;
import matrix.db.Context;
import matrix.util.MatrixException;

final class MqlAdmin {
	private MqlAdmin() {
	}

	static String run(Context context, String verb, String noun, List<String> words) throws MatrixException {
		if (verb.equals("list") && noun.equals("interface") && words.get(words.size() - 1).equals("json"))
			return listInterfacesJson(words);
		if (verb.equals("print") && noun.equals("dimension"))
			return printDimension(words);
		throw new UnsupportedOperationException("MQL " + verb + " " + noun + " " + words);
	}

	/**
	 * The interface of this name; a class's physical id names the class's attribute group
	 * "Generated<physicalid>", empty when the class has none. Null when neither exists.
	 */
	private static Db.Interface classInterface(String name) {
		Db db = Db.get();
		Db.Interface itf = db.interfaces.get(name);
		if (itf != null)
			return itf;
		itf = db.interfaces.get("Generated" + name);
		Db.Bus cls = db.find(name);
		if (itf == null && (cls == null || !db.isKindOf(cls.type, "Classification")))
			return null;
		Db.Interface named = new Db.Interface();
		named.name = name;
		if (itf != null)
			named.derived.add(itf.name);
		return named;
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
			Db.Interface itf = name.isBlank() ? null : classInterface(name.trim());
			if (itf == null)
				continue;
			List<String> attributes = new ArrayList<>(itf.attributes);
			for (String d : itf.derived)
				for (String a : db.interfaceAttributes(d))
					if (!attributes.contains(a))
						attributes.add(a);
			JsonObjectBuilder data = Json.createObjectBuilder();
			for (String s : MqlBus.selects(words)) {
				if (s.equals("name"))
					data.add("name", itf.name);
				else if (s.equals("attribute") && attributes.size() == 1)
					data.add("attribute", attributes.get(0));
				else if (s.equals("attribute") && !attributes.isEmpty())
					data.add("attribute", Json.createArrayBuilder(attributes));
				else if (s.startsWith("attribute."))
					for (String a : attributes)
						addAttributeSelect(data, db.attrs.get(a), s.substring("attribute.".length()));
			}
			out.add(Json.createObjectBuilder().add("name", itf.name).add("selectdata", data));
		}
		return out.build().toString();
	}

	private static void addAttributeSelect(JsonObjectBuilder data, Db.Attr a, String select) {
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
				data.add(key + "[" + (i + 1) + "]", a.ranges.get(i));
		else if (value != null)
			data.add(key, value);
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
