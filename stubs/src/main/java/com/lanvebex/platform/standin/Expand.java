/*
 * Stand-in for the server platform: walks connections from an object, breadth first, nearest first,
 * for getRelatedObjects, ObjectUtil.expand and the MQL expand.
 */
package com.lanvebex.platform.standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.lanvebex.platform.standin.Db.Bus;
import com.lanvebex.platform.standin.Db.Conn;

public final class Expand {
	private Expand() {
	}

	/** One step of an expand: the object reached, the connection taken and the level. */
	public record Hop(Bus bus, Conn conn, int level) {
	}

	/**
	 * The objects reached from the start over the relationships of the pattern ("*" or
	 * comma-joined, null = any). getTo follows connections that end at the object, giving their from
	 * end; getFrom the other way. A level of 0 or less walks all levels.
	 */
	public static List<Hop> walk(String startId, String relPattern, String typePattern, boolean getTo, boolean getFrom, int level) {
		Db db = Db.get();
		List<Hop> out = new ArrayList<>();
		Set<String> seen = new HashSet<>();
		Bus start = db.bus(startId);
		seen.add(start.id);
		List<Bus> front = List.of(start);
		for (int l = 1; !front.isEmpty() && (level <= 0 || l <= level); l++) {
			List<Bus> next = new ArrayList<>();
			for (Bus b : front)
				for (Conn c : new ArrayList<>(db.connections.values())) {
					if (!matches(c.type, relPattern))
						continue;
					String other = getTo && c.to.equals(b.id) ? c.from : getFrom && c.from.equals(b.id) ? c.to : null;
					if (other == null || !seen.add(other + "|" + c.id) || seen.contains(other))
						continue;
					Bus o = db.bus(other);
					next.add(o);
					if (typeMatches(db, o.type, typePattern))
						out.add(new Hop(o, c, l));
				}
			for (Bus n : next)
				seen.add(n.id);
			front = next;
		}
		return out;
	}

	public static boolean matches(String name, String pattern) {
		if (pattern == null || pattern.isEmpty() || pattern.equals("*"))
			return true;
		for (String p : pattern.split(","))
			if (p.trim().equals(name))
				return true;
		return false;
	}

	public static boolean typeMatches(Db db, String type, String pattern) {
		if (pattern == null || pattern.isEmpty() || pattern.equals("*"))
			return true;
		for (String p : pattern.split(","))
			if (db.isKindOf(type, p.trim()))
				return true;
		return false;
	}
}
