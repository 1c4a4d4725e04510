/*
 * Stand-in for the server platform: the one in-memory database behind every platform class in
 * stubs/. It is loaded from the seed file seed.json and holds business objects, connections and
 * the admin data (types, relationships, attributes, interfaces, policies, persons, pages, sets,
 * dimensions).
 */
package com.lanvebex.platform.standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonValue;

public final class Db implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The database all platform classes read and write. */
	private static Db current = new Db();

	public static Db get() {
		return current;
	}

	public static synchronized void set(Db db) {
		current = db;
	}

	public static class Type implements Serializable {
		private static final long serialVersionUID = 1L;
		public String name, parent;
		public boolean isAbstract;
		public List<String> attributes = new ArrayList<>();
	}

	public static class Rel implements Serializable {
		private static final long serialVersionUID = 1L;
		public String name;
		public List<String> from = new ArrayList<>(), to = new ArrayList<>(), attributes = new ArrayList<>();
	}

	public static class Attr implements Serializable {
		private static final long serialVersionUID = 1L;
		public String name, type = "string", defaultValue = "", description = "", dimension = "", owner = "";
		public boolean multiline, multivalue, hidden;
		/** Range entries as "op value", e.g. "= Red", "between 0 inclusive 10 inclusive". */
		public List<String> ranges = new ArrayList<>();
		public Map<String, String> properties = new LinkedHashMap<>();
	}

	public static class Interface implements Serializable {
		private static final long serialVersionUID = 1L;
		public String name, description = "";
		public List<String> attributes = new ArrayList<>(), derived = new ArrayList<>();
	}

	public static class Policy implements Serializable {
		private static final long serialVersionUID = 1L;
		public String name;
		public List<String> types = new ArrayList<>(), states = new ArrayList<>(), frozenStates = new ArrayList<>();
	}

	public static class Person implements Serializable {
		private static final long serialVersionUID = 1L;
		public String name, password, fullName;
		public List<String> roles = new ArrayList<>(), products = new ArrayList<>();
	}

	public static class Unit implements Serializable {
		private static final long serialVersionUID = 1L;
		public String name, symbol;
		public double multiplier = 1, offset = 0;
	}

	public static class Dimension implements Serializable {
		private static final long serialVersionUID = 1L;
		public String name, defaultUnit, mksUnit;
		public List<Unit> units = new ArrayList<>();

		public Unit unit(String n) {
			for (Unit u : units)
				if (u.name.equals(n))
					return u;
			return null;
		}
	}

	/** What business objects and connections share: attributes, interfaces, ids. */
	public static class Item implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id, physicalid, type;
		public Map<String, String> attributes = new LinkedHashMap<>();
		public List<String> interfaces = new ArrayList<>();
	}

	public static class Bus extends Item {
		private static final long serialVersionUID = 1L;
		public String name, revision = "-", policy = "", current = "", owner = "", description = "",
				originated, modified;
	}

	public static class Conn extends Item {
		private static final long serialVersionUID = 1L;
		public String from, to;
	}

	public final Map<String, Type> types = new LinkedHashMap<>();
	public final Map<String, Rel> rels = new LinkedHashMap<>();
	public final Map<String, Attr> attrs = new LinkedHashMap<>();
	public final Map<String, Interface> interfaces = new LinkedHashMap<>();
	public final Map<String, Policy> policies = new LinkedHashMap<>();
	public final Map<String, Person> persons = new LinkedHashMap<>();
	public final Map<String, Dimension> dimensions = new LinkedHashMap<>();
	public final Map<String, String> pages = new LinkedHashMap<>();
	public final Map<String, String> symbolic = new LinkedHashMap<>();
	public final Map<String, List<String>> sets = new LinkedHashMap<>();
	public final Map<String, Bus> objects = new LinkedHashMap<>();
	public final Map<String, Conn> connections = new LinkedHashMap<>();
	private final AtomicLong counter = new AtomicLong(1000);

	// ---------------------------------------------------------------- loading

	/** Loads the seed file shipped with the stand-in and makes it the current database. */
	public static Db loadSeed() {
		try (InputStream in = Db.class.getResourceAsStream("/seed.json")) {
			Db db = load(in);
			set(db);
			return db;
		} catch (Exception e) {
			throw new IllegalStateException("seed.json cannot be loaded", e);
		}
	}

	public static Db load(InputStream in) {
		Db db = new Db();
		JsonObject seed;
		try (JsonReader r = Json.createReader(in)) {
			seed = r.readObject();
		}
		for (JsonObject o : objects(seed, "persons")) {
			Person p = new Person();
			p.name = o.getString("name");
			p.password = o.getString("password");
			p.fullName = o.getString("fullName", p.name);
			p.roles = strings(o, "roles");
			p.products = strings(o, "products");
			db.persons.put(p.name, p);
		}
		texts(seed, "symbolic", db.symbolic);
		for (JsonObject o : objects(seed, "types")) {
			Type t = new Type();
			t.name = o.getString("name");
			t.parent = o.getString("parent", null);
			t.isAbstract = o.getBoolean("abstract", false);
			t.attributes = strings(o, "attributes");
			db.types.put(t.name, t);
		}
		for (JsonObject o : objects(seed, "relationships")) {
			Rel rel = new Rel();
			rel.name = o.getString("name");
			rel.from = strings(o, "from");
			rel.to = strings(o, "to");
			rel.attributes = strings(o, "attributes");
			db.rels.put(rel.name, rel);
		}
		for (JsonObject o : objects(seed, "attributes")) {
			Attr a = new Attr();
			a.name = o.getString("name");
			a.type = o.getString("type", "string");
			a.defaultValue = o.getString("default", "");
			a.description = o.getString("description", "");
			a.dimension = o.getString("dimension", "");
			a.owner = o.getString("owner", "");
			a.multiline = o.getBoolean("multiline", false);
			a.multivalue = o.getBoolean("multivalue", false);
			a.hidden = o.getBoolean("hidden", false);
			a.ranges = strings(o, "range");
			texts(o, "properties", a.properties);
			db.attrs.put(a.name, a);
		}
		for (JsonObject o : objects(seed, "interfaces")) {
			Interface i = new Interface();
			i.name = o.getString("name");
			i.attributes = strings(o, "attributes");
			i.derived = strings(o, "derived");
			db.interfaces.put(i.name, i);
		}
		for (JsonObject o : objects(seed, "policies")) {
			Policy p = new Policy();
			p.name = o.getString("name");
			p.types = strings(o, "types");
			p.states = strings(o, "states");
			p.frozenStates = strings(o, "frozenStates");
			db.policies.put(p.name, p);
		}
		for (JsonObject o : objects(seed, "dimensions")) {
			Dimension d = new Dimension();
			d.name = o.getString("name");
			d.defaultUnit = o.getString("defaultUnit");
			d.mksUnit = o.getString("mksUnit");
			for (JsonObject u : objects(o, "units")) {
				Unit unit = new Unit();
				unit.name = u.getString("name");
				unit.symbol = u.getString("symbol", unit.name);
				unit.multiplier = u.getJsonNumber("multiplier").doubleValue();
				unit.offset = u.containsKey("offset") ? u.getJsonNumber("offset").doubleValue() : 0;
				d.units.add(unit);
			}
			db.dimensions.put(d.name, d);
		}
		texts(seed, "pages", db.pages);
		for (JsonObject o : objects(seed, "objects")) {
			Bus b = new Bus();
			b.type = o.getString("type");
			b.name = o.getString("name");
			b.revision = o.getString("revision", "-");
			b.policy = o.getString("policy", db.policyFor(b.type));
			Policy policy = db.policies.get(b.policy);
			b.current = o.getString("current", policy == null || policy.states.isEmpty() ? "" : policy.states.get(0));
			b.owner = o.getString("owner", "librarian");
			b.description = o.getString("description", "");
			b.physicalid = o.getString("physicalid", null);
			b.interfaces = strings(o, "interfaces");
			db.add(b);
			texts(o, "attributes", b.attributes);
		}
		for (JsonObject o : objects(seed, "connections")) {
			Conn c = db.connect(o.getString("type"), db.bus(o.getString("from")).id, db.bus(o.getString("to")).id);
			c.interfaces.addAll(strings(o, "interfaces"));
			for (String i : c.interfaces)
				db.addInterfaceAttributes(c, i);
			texts(o, "attributes", c.attributes);
		}
		return db;
	}

	private static List<JsonObject> objects(JsonObject o, String key) {
		List<JsonObject> list = new ArrayList<>();
		if (o.containsKey(key))
			for (JsonValue v : o.getJsonArray(key))
				list.add(v.asJsonObject());
		return list;
	}

	/** The string members of the object under key, if any, put into the map. */
	private static void texts(JsonObject o, String key, Map<String, String> into) {
		if (o.containsKey(key))
			o.getJsonObject(key).forEach((k, v) -> into.put(k, ((jakarta.json.JsonString) v).getString()));
	}

	private static List<String> strings(JsonObject o, String key) {
		List<String> list = new ArrayList<>();
		if (o.containsKey(key)) {
			JsonArray a = o.getJsonArray(key);
			for (int i = 0; i < a.size(); i++)
				list.add(a.getString(i));
		}
		return list;
	}

	// ---------------------------------------------------------------- transactions

	/** A deep copy, taken when a transaction starts and put back when it aborts. */
	public synchronized Db copy() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ObjectOutputStream o = new ObjectOutputStream(out)) {
				o.writeObject(this);
			}
			try (ObjectInputStream i = new ObjectInputStream(new ByteArrayInputStream(out.toByteArray()))) {
				return (Db) i.readObject();
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- objects

	private String newIds(Item item) {
		long n = counter.incrementAndGet();
		item.id = "20154.45102." + n + ".1";
		if (item.physicalid == null)
			item.physicalid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		return item.id;
	}

	public synchronized Bus add(Bus b) {
		newIds(b);
		b.originated = b.modified = java.time.Instant.now().toString();
		Type t = types.get(b.type);
		if (t == null)
			throw new IllegalArgumentException("Type '" + b.type + "' does not exist");
		for (String a : allAttributes(b.type))
			b.attributes.putIfAbsent(a, attrDefault(a));
		for (String i : b.interfaces)
			addInterfaceAttributes(b, i);
		objects.put(b.id, b);
		return b;
	}

	public String attrDefault(String a) {
		Attr attr = attrs.get(a);
		return attr == null ? "" : attr.defaultValue;
	}

	/** Adds the attributes of an interface, and of those it derives from, to an object or connection. */
	public void addInterfaceAttributes(Item item, String itf) {
		for (String a : interfaceAttributes(itf))
			item.attributes.putIfAbsent(a, attrDefault(a));
	}

	public List<String> interfaceAttributes(String itf) {
		List<String> list = new ArrayList<>();
		Interface i = interfaceOf(itf);
		if (i == null)
			return list;
		for (String d : i.derived)
			for (String a : interfaceAttributes(d))
				if (!list.contains(a))
					list.add(a);
		for (String a : i.attributes)
			if (!list.contains(a))
				list.add(a);
		return list;
	}

	/**
	 * The interface of this name. A class is also an interface, named by its physical id: it derives
	 * from its parent class's, from its own group ("Generated" and the physical id) and from the groups
	 * attached to it (those its own group derives from, other than generated ones).
	 */
	public synchronized Interface interfaceOf(String name) {
		Interface i = interfaces.get(name);
		Bus c = i == null ? find(name) : null;
		if (c == null || !isKindOf(c.type, "Classification"))
			return i;
		Interface v = new Interface();
		v.name = c.physicalid;
		for (Conn s : conns("Subclass", c.id, false))
			if (isKindOf(bus(s.from).type, "Classification"))
				v.derived.add(bus(s.from).physicalid);
		Interface own = interfaces.get("Generated" + c.physicalid);
		if (own != null) {
			v.derived.add(own.name);
			own.derived.stream().filter(d -> !d.startsWith("Generated")).forEach(v.derived::add);
		}
		return v;
	}

	/**
	 * After interfaces changed: objects and connections get the attributes their type and interfaces
	 * now give, and lose those of the dropped names that nothing gives them any more.
	 */
	public synchronized void refreshInterfaceAttributes(java.util.Collection<String> dropped) {
		List<Item> items = new ArrayList<>(objects.values());
		items.addAll(connections.values());
		for (Item item : items) {
			List<String> given = new ArrayList<>(item instanceof Bus ? allAttributes(item.type) : rels.get(item.type).attributes);
			for (String i : item.interfaces)
				given.addAll(interfaceAttributes(i));
			for (String a : given)
				item.attributes.putIfAbsent(a, attrDefault(a));
			for (String a : dropped)
				if (!given.contains(a))
					item.attributes.remove(a);
		}
	}

	public List<String> allAttributes(String type) {
		List<String> list = new ArrayList<>();
		for (String t : typeChain(type))
			list.addAll(0, types.get(t).attributes);
		return list;
	}

	/** The type and its parents, nearest first. */
	public List<String> typeChain(String type) {
		List<String> chain = new ArrayList<>();
		for (Type t = types.get(type); t != null; t = t.parent == null ? null : types.get(t.parent))
			chain.add(t.name);
		return chain;
	}

	public boolean isKindOf(String type, String parent) {
		return typeChain(type).contains(parent);
	}

	public String policyFor(String type) {
		for (Policy p : policies.values())
			for (String t : p.types)
				if (isKindOf(type, t))
					return p.name;
		return "";
	}

	/** The object with this id or physical id, or null. */
	public synchronized Bus find(String id) {
		if (id == null)
			return null;
		Bus b = objects.get(id);
		if (b != null)
			return b;
		for (Bus o : objects.values())
			if (id.equalsIgnoreCase(o.physicalid))
				return o;
		return null;
	}

	/** The object with this id or physical id; a missing one is an error. */
	public Bus bus(String id) {
		Bus b = find(id);
		if (b == null)
			throw new IllegalArgumentException("Business Object '" + id + "' does not exist");
		return b;
	}

	/** The object with this id or physical id; a missing one is an error of the platform. */
	public Bus existing(String id) throws matrix.util.MatrixException {
		Bus b = find(id);
		if (b == null)
			throw new matrix.util.MatrixException("Business Object '" + id + "' does not exist");
		return b;
	}

	/** The object above a library or class (the from end of its Subclass connection), or null. */
	public Bus parent(Bus b) {
		List<Conn> up = conns("Subclass", b.id, false);
		return up.isEmpty() ? null : bus(up.get(0).from);
	}

	/** Refuses to put the class under the parent when the parent is the class or one of its subclasses. */
	public void checkNotUnder(Bus parent, Bus c) throws matrix.util.MatrixException {
		for (Bus p = parent; p != null; p = parent(p))
			if (p == c)
				throw new matrix.util.MatrixException("Class '" + c.name + "' cannot go under itself or its subclasses");
	}

	public synchronized Bus find(String type, String name, String revision) {
		for (Bus o : objects.values())
			if (o.type.equals(type) && o.name.equals(name) && (revision == null || o.revision.equals(revision)))
				return o;
		return null;
	}

	public synchronized Conn findConn(String id) {
		if (id == null)
			return null;
		Conn c = connections.get(id);
		if (c != null)
			return c;
		for (Conn o : connections.values())
			if (id.equalsIgnoreCase(o.physicalid))
				return o;
		return null;
	}

	public synchronized Conn connect(String rel, String fromId, String toId) {
		Rel r = rels.get(rel);
		if (r == null)
			throw new IllegalArgumentException("Relationship '" + rel + "' does not exist");
		Conn c = new Conn();
		c.type = rel;
		c.from = bus(fromId).id;
		c.to = bus(toId).id;
		newIds(c);
		for (String a : r.attributes)
			c.attributes.putIfAbsent(a, attrDefault(a));
		connections.put(c.id, c);
		return c;
	}

	// ---------------------------------------------------------------- checked changes

	/** Sets an attribute as a user would: the attribute must be on the item, the value in range, the user allowed. */
	public synchronized void setAttribute(String user, Item item, String attr, String value) throws matrix.util.MatrixException {
		if (!item.attributes.containsKey(attr))
			throw new matrix.util.MatrixException("Attribute '" + attr + "' is not on '" + item.type + "'");
		Bus owner = item instanceof Bus b ? b : bus(((Conn) item).from);
		if (!Rights.has(user, owner, "modify"))
			throw new matrix.util.MatrixException("No 'modify' access on Attribute '" + attr + "'");
		Attr a = attrs.get(attr);
		if (a != null && !value.isEmpty())
			for (String v : a.multivalue ? value.split("\u0007") : new String[] { value })
				if (!inRange(a, v))
					throw new matrix.util.MatrixException("Value '" + v + "' violates range for attribute '" + attr + "'");
		item.attributes.put(attr, value);
		if (owner == item)
			owner.modified = java.time.Instant.now().toString();
	}

	/** Whether a value meets the attribute's ranges: one of the "=" values, and every comparison. */
	public static boolean inRange(Attr a, String value) {
		boolean hasEquals = false, equals = false;
		for (String r : a.ranges) {
			String[] p = r.trim().split("\\s+", 2);
			String op = p[0], operand = p.length > 1 ? p[1] : "";
			if (op.equals("=")) {
				hasEquals = true;
				equals |= operand.equals(value);
				continue;
			}
			if (op.equals("uses"))
				continue;
			double v;
			try {
				v = Double.parseDouble(value);
			} catch (NumberFormatException e) {
				return false;
			}
			if (op.equals("between")) {
				String[] b = operand.split("\\s+");
				double lo = Double.parseDouble(b[0]), hi = Double.parseDouble(b[2]);
				if (v < lo || v > hi || v == lo && b[1].equals("strict") || v == hi && b[3].equals("strict"))
					return false;
				continue;
			}
			double o = Double.parseDouble(operand);
			boolean ok = switch (op) {
				case "<" -> v < o;
				case "<=" -> v <= o;
				case ">" -> v > o;
				case ">=" -> v >= o;
				case "!=" -> v != o;
				default -> true;
			};
			if (!ok)
				return false;
		}
		return !hasEquals || equals;
	}

	/** Connects as a user would: the types must fit the relationship, the pair be new, the user allowed. */
	public synchronized Conn connectChecked(String user, String rel, String fromId, String toId) throws matrix.util.MatrixException {
		Bus from = find(fromId), to = find(toId);
		if (from == null || to == null)
			throw new matrix.util.MatrixException("Business Object '" + (from == null ? fromId : toId) + "' does not exist");
		Rel r = rels.get(rel);
		if (r == null)
			throw new matrix.util.MatrixException("Relationship '" + rel + "' does not exist");
		if (r.from.stream().noneMatch(t -> isKindOf(from.type, t)) || r.to.stream().noneMatch(t -> isKindOf(to.type, t)))
			throw new matrix.util.MatrixException("The " + rel + " relationship does not allow type of business object or relationship");
		if (!Rights.has(user, to, "toconnect"))
			throw new matrix.util.MatrixException("No toconnect access to business object '" + to.name + "'");
		if (!Rights.has(user, from, "fromconnect"))
			throw new matrix.util.MatrixException("No fromconnect access to business object '" + from.name + "'");
		for (Conn c : conns(rel, from.id, true))
			if (c.to.equals(to.id))
				throw new matrix.util.MatrixException("A relationship of this type already exists between these objects");
		return Classifier.attachGroup(connect(rel, from.id, to.id));
	}

	public synchronized void delete(Bus b) {
		objects.remove(b.id);
		connections.values().removeIf(c -> c.from.equals(b.id) || c.to.equals(b.id));
	}

	/** Connections of the relationship (null = any) with the object at the given end. */
	public synchronized List<Conn> conns(String rel, String busId, boolean busIsFrom) {
		List<Conn> list = new ArrayList<>();
		for (Conn c : connections.values())
			if ((rel == null || rel.equals(c.type)) && busId.equals(busIsFrom ? c.from : c.to))
				list.add(c);
		return list;
	}

	/** The symbolic name's real name: from the registrations, else the admin whose name without blanks matches. */
	public String schema(String symbolicName) {
		String real = symbolic.get(symbolicName);
		if (real != null)
			return real;
		int us = symbolicName.indexOf('_');
		if (us < 0)
			return "";
		String kind = symbolicName.substring(0, us), key = symbolicName.substring(us + 1);
		Map<String, ?> admins = switch (kind) {
			case "type" -> types;
			case "relationship" -> rels;
			case "attribute" -> attrs;
			case "interface" -> interfaces;
			case "policy" -> policies;
			case "person" -> persons;
			default -> Map.of();
		};
		for (String n : admins.keySet())
			if (n.replace(" ", "").equals(key))
				return n;
		return "";
	}

	/** The symbolic name of an admin object, e.g. "type_GeneralLibrary". */
	public String alias(String kind, String name) {
		for (Map.Entry<String, String> e : symbolic.entrySet())
			if (e.getValue().equals(name) && e.getKey().startsWith(kind + "_"))
				return e.getKey();
		return kind + "_" + (name == null ? "" : name).replace(" ", "");
	}

	public String nextName() {
		return String.format("%08d", counter.incrementAndGet());
	}
}
