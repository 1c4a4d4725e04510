/*
 * Stand-in for the server platform: the MQL commands on business objects and connections (print, mod, query).
 */
package com.lanvebex.platform.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.platform.standin.Db.Bus;
import com.lanvebex.platform.standin.Db.Conn;
import com.lanvebex.platform.standin.Db.Item;

import jakarta.json.Json;
import jakarta.json.JsonObjectBuilder;
import matrix.db.Context;
import matrix.util.MatrixException;

final class MqlBus {
	private MqlBus() {
	}

	static String run(Context context, String verb, String noun, List<String> words) throws MatrixException {
		if (verb.equals("print") && noun.equals("bus"))
			return printBus(context, words);
		if (verb.equals("query") && noun.equals("connection"))
			return queryConnection(context, words);
		if (verb.equals("mod") || verb.equals("modify"))
			return modify(context, noun.equals("bus") ? Db.get().existing(words.get(0)) : connection(words.get(0)), words.subList(1, words.size()));
		throw new MatrixException("MQL " + verb + " " + noun + " " + words);
	}

	static Conn connection(String id) throws MatrixException {
		Conn c = Db.get().findConn(id);
		if (c == null)
			throw new MatrixException("Connection '" + id + "' does not exist");
		return c;
	}

	/** The words between "select" and the output keyword ("dump" or "json"). */
	static List<String> selects(List<String> words) {
		int from = words.indexOf("select") + 1, to = from;
		while (to < words.size() && !words.get(to).equals("dump") && !words.get(to).equals("json"))
			to++;
		return words.subList(from, to);
	}

	/** The separator after "dump": "," unless given. */
	static String separator(List<String> words) {
		int d = words.indexOf("dump");
		return d >= 0 && d + 1 < words.size() && !words.get(d + 1).equals("json") ? words.get(d + 1) : ",";
	}

	/** The selects of an item as JSON: a string for one value, an array for several, no key for none. */
	static JsonObjectBuilder selectdata(String user, Item item, List<String> selects) {
		Map<String, Object> data = new LinkedHashMap<>();
		for (String s : selects)
			Selects.put(data, s, Selects.eval(user, item, s));
		return Json.createObjectBuilder(data);
	}

	/** print bus ID select S... dump [SEP] | json */
	private static String printBus(Context context, List<String> words) throws MatrixException {
		Bus b = Db.get().existing(words.get(0));
		List<String> selects = selects(words);
		if (words.get(words.size() - 1).equals("json"))
			return Json.createObjectBuilder().add("type", b.type).add("name", b.name).add("revision", b.revision)
					.add("selectdata", selectdata(context.getUser(), b, selects)).build().toString();
		String sep = separator(words);
		List<String> values = new ArrayList<>();
		for (String s : selects)
			values.addAll(Selects.eval(context.getUser(), b, s));
		return String.join(sep, values);
	}

	/** query connection type REL from ID to ID select S... dump [SEP]: a line "id,values" a connection. */
	private static String queryConnection(Context context, List<String> words) throws MatrixException {
		String rel = words.get(words.indexOf("type") + 1);
		Bus from = Db.get().existing(words.get(words.indexOf("from") + 1)), to = Db.get().existing(words.get(words.indexOf("to") + 1));
		String sep = separator(words);
		List<String> lines = new ArrayList<>();
		for (Conn c : Db.get().conns(rel, from.id, true))
			if (c.to.equals(to.id)) {
				List<String> values = new ArrayList<>(List.of(c.id));
				for (String s : selects(words))
					values.addAll(Selects.eval(context.getUser(), c, s));
				lines.add(String.join(sep, values));
			}
		return String.join("\n", lines);
	}

	/**
	 * mod bus|connection ID NAME VALUE[, VALUE...] ... | NAME remove order N: sets attributes as the
	 * user; several values make a multi-value; "12 mm" on an attribute with a dimension is stored in
	 * the dimension's base unit.
	 */
	private static String modify(Context context, Item item, List<String> words) throws MatrixException {
		Db db = Db.get();
		for (int i = 0; i < words.size();) {
			String name = words.get(i);
			if (i + 3 < words.size() && words.get(i + 1).equals("remove") && words.get(i + 2).equals("order")) {
				List<String> values = new ArrayList<>(Arrays.asList(item.attributes.getOrDefault(name, "").split("\u0007", -1)));
				int order = Integer.parseInt(words.get(i + 3));
				if (order >= 1 && order <= values.size())
					values.remove(order - 1);
				db.setAttribute(context.getUser(), item, name, String.join("\u0007", values));
				i += 4;
				continue;
			}
			if (i + 1 >= words.size())
				throw new MatrixException("Syntax error: no value for '" + name + "'");
			List<String> values = new ArrayList<>(List.of(baseValue(db.attrs.get(name), words.get(i + 1))));
			i += 2;
			while (i + 1 < words.size() && words.get(i).equals(",")) {
				values.add(baseValue(db.attrs.get(name), words.get(i + 1)));
				i += 2;
			}
			if (values.size() > 1 && (db.attrs.get(name) == null || !db.attrs.get(name).multivalue))
				throw new MatrixException("Attribute '" + name + "' takes one value");
			db.setAttribute(context.getUser(), item, name, String.join("\u0007", values));
		}
		return "";
	}

	/** A value "<number> <unit>" of an attribute with a dimension, in the dimension's base unit; others as they are. */
	private static String baseValue(Db.Attr attr, String value) throws MatrixException {
		String[] p = value.trim().split("\\s+");
		if (attr == null || attr.dimension.isEmpty() || p.length != 2)
			return value;
		Db.Unit unit = Db.get().dimensions.get(attr.dimension).unit(p[1]);
		if (unit == null)
			throw new MatrixException("Unit '" + p[1] + "' is not in dimension '" + attr.dimension + "'");
		try {
			return Selects.format(Double.parseDouble(p[0]) * unit.multiplier + unit.offset);
		} catch (NumberFormatException e) {
			throw new MatrixException("Value '" + value + "' is not a number");
		}
	}
}
