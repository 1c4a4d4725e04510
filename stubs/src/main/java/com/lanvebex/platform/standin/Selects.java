/*
 * Stand-in for the server platform: evaluates select expressions (name, attribute[X], to[R].from.id,
 * current.access[modify], ...) on the stand-in database, for getInfo, print bus, expand and the like.
 */
package com.lanvebex.platform.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.lanvebex.platform.standin.Db.Bus;
import com.lanvebex.platform.standin.Db.Conn;
import com.lanvebex.platform.standin.Db.Item;

import matrix.util.StringList;

public final class Selects {
	private Selects() {
	}

	/** The values of a select on an object or connection; empty when it selects nothing. */
	public static List<String> eval(String user, Item item, String expr) {
		Db db = Db.get();
		List<String> out = new ArrayList<>();
		String e = expr.trim();
		if (e.isEmpty())
			return out;
		if (item instanceof Conn c) {
			if (e.startsWith("from.") || e.equals("from"))
				return e.equals("from") ? List.of(db.bus(c.from).name) : eval(user, db.bus(c.from), e.substring(5));
			if (e.startsWith("to.") || e.equals("to"))
				return e.equals("to") ? List.of(db.bus(c.to).name) : eval(user, db.bus(c.to), e.substring(3));
		}
		String lower = e.toLowerCase();
		switch (lower) {
			case "id": out.add(item.id); return out;
			case "physicalid": out.add(item.physicalid); return out;
			case "type": out.add(item.type); return out;
			case "interface": case "interface.name": out.addAll(item.interfaces); return out;
			default:
		}
		if (lower.startsWith("type.kindof[")) {
			out.add(db.isKindOf(item.type, inside(e)) ? "TRUE" : "FALSE");
			return out;
		}
		if (lower.startsWith("attribute[")) {
			String name = inside(e);
			String rest = e.substring(e.indexOf(']') + 1);
			if (!item.attributes.containsKey(name))
				return out;
			String v = item.attributes.get(name);
			Db.Attr a = db.attrs.get(name);
			if (rest.startsWith(".unitvalue") && a != null && !a.dimension.isEmpty() && !v.isEmpty()) {
				Db.Dimension d = db.dimensions.get(a.dimension);
				String unit = rest.startsWith(".unitvalue[") ? inside(rest) : d.defaultUnit;
				Db.Unit u = d.unit(unit);
				if (u == null)
					return out;
				double base = Double.parseDouble(v);
				out.add(format((base - u.offset) / u.multiplier) + (rest.startsWith(".unitvalue[") ? "" : " " + unit));
				return out;
			}
			if (a != null && a.multivalue && !v.isEmpty())
				out.addAll(List.of(v.split("\u0007")));
			else
				out.add(v);
			return out;
		}
		if (item instanceof Bus b) {
			switch (lower) {
				case "name": out.add(b.name); return out;
				case "revision": out.add(b.revision); return out;
				case "policy": out.add(b.policy); return out;
				case "current": out.add(b.current); return out;
				case "owner": out.add(b.owner); return out;
				case "description": out.add(b.description); return out;
				case "originated": out.add(b.originated); return out;
				case "modified": out.add(b.modified); return out;
				case "title": out.add(b.attributes.getOrDefault("Title", "")); return out;
				case "exists": out.add("TRUE"); return out;
				default:
			}
			if (lower.startsWith("current.access")) {
				String access = lower.contains("[") ? inside(lower) : "read";
				out.add(Rights.has(user, b, access) ? "TRUE" : "FALSE");
				return out;
			}
			if (lower.startsWith("to[") || lower.startsWith("from[")) {
				boolean to = lower.startsWith("to[");
				String rel = inside(e);
				String rest = e.substring(e.indexOf(']') + 1);
				List<Conn> conns = new ArrayList<>();
				for (String r : rel.split(","))
					conns.addAll(db.conns(r.trim(), b.id, !to));
				if (rest.isEmpty()) {
					out.add(conns.isEmpty() ? "False" : "True");
					return out;
				}
				for (Conn c : conns)
					out.addAll(eval(user, c, rest.substring(1)));
				return out;
			}
		}
		return out;
	}

	/** The values under the key: a String for one value, a StringList for several, no key for none. */
	public static void put(Map<String, Object> map, String key, List<String> values) {
		if (values.size() == 1)
			map.put(key, values.get(0));
		else if (values.size() > 1)
			map.put(key, new StringList(values));
	}

	/** The text between the first '[' and the following ']'. */
	public static String inside(String e) {
		int s = e.indexOf('['), t = e.indexOf(']', s);
		return e.substring(s + 1, t);
	}

	/** A number as MQL prints it: 12 significant digits at most, no trailing zeros ("20", "126.85"). */
	public static String format(double d) {
		return new java.math.BigDecimal(d).round(new java.math.MathContext(12)).stripTrailingZeros().toPlainString();
	}

	/** The single value of a select, or "" (several values joined by the separator). */
	public static String one(String user, Item item, String expr, String sep) {
		return String.join(sep, eval(user, item, expr));
	}
}
