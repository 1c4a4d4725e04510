/*
 * Stand-in for the server platform: a class, as the classification application handles it.
 */
package com.matrixone.apps.classification;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.lanvebex.platform.standin.Classifier;
import com.lanvebex.platform.standin.Db;
import com.lanvebex.platform.standin.Expand;
import com.lanvebex.platform.standin.Rights;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class Classification {
	/** The prefix of a class's own attribute group, followed by its physical id. */
	private static final String GENERATED = "Generated";

	private final String objectId;

	public Classification(String id) {
		this.objectId = id;
	}

	/**
	 * Attaches attribute groups to the class: its own group ("Generated" and its physical id, created
	 * when missing) derives from them, and its items get their attributes.
	 */
	public void addAttributeGroups(Context context, StringList groups) throws MatrixException {
		Db db = Db.get();
		synchronized (db) {
			Db.Interface own = ownGroup(db, changeable(context, db));
			for (String g : groups)
				if (!db.interfaces.containsKey(g))
					throw new MatrixException("Attribute group '" + g + "' does not exist");
				else if (!g.equals(own.name) && !own.derived.contains(g))
					own.derived.add(g);
			db.refreshInterfaceAttributes(List.of());
		}
	}

	/** Detaches attribute groups from the class; its items lose the attributes nothing else gives them. */
	public void removeAttributeGroups(Context context, StringList groups) throws MatrixException {
		Db db = Db.get();
		synchronized (db) {
			Db.Interface own = db.interfaces.get(GENERATED + changeable(context, db).physicalid);
			List<String> dropped = new ArrayList<>();
			for (String g : groups) {
				if (!db.interfaces.containsKey(g))
					throw new MatrixException("Attribute group '" + g + "' does not exist");
				if (own != null && own.derived.remove(g))
					dropped.addAll(db.interfaceAttributes(g));
			}
			db.refreshInterfaceAttributes(dropped);
		}
	}

	public void addAttributeGroup(Context context, String group) throws MatrixException {
		addAttributeGroups(context, new StringList(group));
	}

	/** The class's own group and the groups attached to it; with inherited, those of its parent classes too. */
	public StringList getAttributeGroups(Context context, boolean inherited) throws MatrixException {
		Db db = Db.get();
		StringList groups = new StringList();
		synchronized (db) {
			for (Db.Bus c = db.existing(objectId); c != null; c = inherited ? parentClass(db, c) : null) {
				Db.Interface own = db.interfaces.get(GENERATED + c.physicalid);
				if (own != null) {
					groups.add(own.name);
					own.derived.stream().filter(d -> !d.startsWith(GENERATED)).forEach(groups::add);
				}
			}
		}
		return groups;
	}

	/**
	 * Detaches a class (classId, or this one when null) from its parent, and puts it under the new
	 * parent when one is given. The class's attribute group ("Generated" + physical id) stops deriving
	 * from the old parent's group and derives from the new parent's. With carryOver the attributes
	 * the class inherited from the old parent are kept: they are added to the class's own group.
	 */
	public void reparent(Context context, String classId, String oldParentId, String newParentId, boolean carryOver)
			throws MatrixException {
		Db db = Db.get();
		Db.Bus c = db.existing(classId == null ? objectId : classId), old = db.existing(oldParentId);
		Db.Conn link = db.conns("Subclass", old.id, true).stream().filter(k -> k.to.equals(c.id)).findFirst()
				.orElseThrow(() -> new MatrixException("'" + c.name + "' is not directly under '" + old.name + "'"));
		if (!Rights.has(context.getUser(), old, "fromdisconnect"))
			throw new MatrixException("No fromdisconnect access to business object '" + old.name + "'");
		Db.Bus target = newParentId == null ? null : db.existing(newParentId);
		db.checkNotUnder(target, c);
		if (target != null)
			db.connectChecked(context.getUser(), "Subclass", target.id, c.id);
		synchronized (db) {
			db.connections.remove(link.id);
			String group = GENERATED + c.physicalid, oldGroup = GENERATED + old.physicalid;
			List<String> inherited = db.interfaceAttributes(oldGroup);
			Db.Interface own = db.interfaces.get(group);
			if (own == null && carryOver && !inherited.isEmpty()) {
				own = new Db.Interface();
				own.name = group;
				db.interfaces.put(group, own);
			}
			if (own == null)
				return;
			own.derived.remove(oldGroup);
			if (carryOver)
				for (String a : inherited)
					if (!own.attributes.contains(a))
						own.attributes.add(a);
			if (target != null && db.interfaces.containsKey(GENERATED + target.physicalid))
				own.derived.add(GENERATED + target.physicalid);
		}
	}

	/** The number of items classified in the class and in its subclasses, at any depth. */
	public int getRecursiveEndItemCount(Context context) throws MatrixException {
		Db db = Db.get();
		Set<String> items = new HashSet<>();
		synchronized (db) {
			List<Db.Bus> classes = new ArrayList<>(List.of(db.existing(objectId)));
			Expand.walk(classes.get(0).id, "Subclass", "*", false, true, 0).forEach(h -> classes.add(h.bus()));
			for (Db.Bus c : classes)
				for (Db.Conn k : db.conns(null, c.id, true))
					if (k.type.equals("Classified Item") || k.type.equals("Standard Classified Item"))
						items.add(k.to);
		}
		return items.size();
	}

	/**
	 * Moves the class from its parent to a new parent (a library or a class, not below the class).
	 * Its own group then derives from the new parent's; its items lose what they no longer inherit.
	 */
	public void reparentInWidget(Context context, String classId, String oldParentId, String newParentId)
			throws MatrixException {
		Db db = Db.get();
		synchronized (db) {
			Db.Bus c = db.existing(classId), oldParent = db.existing(oldParentId), newParent = db.existing(newParentId);
			if (db.conns("Subclass", oldParent.id, true).stream().noneMatch(k -> k.to.equals(c.id)))
				throw new MatrixException("'" + c.name + "' is not directly under '" + oldParent.name + "'");
			db.checkNotUnder(newParent, c);
			if (!Rights.has(context.getUser(), oldParent, "fromdisconnect"))
				throw new MatrixException("No fromdisconnect access to business object '" + oldParent.name + "'");
			List<String> before = db.interfaceAttributes(c.physicalid);
			db.connectChecked(context.getUser(), "Subclass", newParent.id, c.id);
			db.connections.values().removeIf(k -> k.type.equals("Subclass") && k.from.equals(oldParent.id) && k.to.equals(c.id));
			Db.Interface own = db.interfaces.get(GENERATED + c.physicalid);
			if (own != null) {
				own.derived.removeIf(d -> d.startsWith(GENERATED));
				String inherited = ancestorGroup(db, c);
				if (inherited != null)
					own.derived.add(0, inherited);
			}
			before.removeAll(db.interfaceAttributes(c.physicalid));
			db.refreshInterfaceAttributes(before);
		}
	}

	/**
	 * The maturity rule: an item in a frozen state of its policy may not change its classification.
	 * False refuses, with the reason written into errorMessage.
	 */
	public static boolean validateObjectMaturityBR(Context context, String childId, int mode, String parentId,
			StringBuilder errorMessage) throws MatrixException {
		Db.Bus item = Db.get().existing(childId);
		Db.Policy policy = Db.get().policies.get(item.policy);
		if (policy == null || !policy.frozenStates.contains(item.current))
			return true;
		errorMessage.append("'" + item.name + "' is " + item.current + ": its classification cannot change");
		return false;
	}

	/** Moves the items from the old class to the new one, all or none. */
	public static void reclassify(Context context, String[] itemIds, String oldParentId, String newParentId)
			throws MatrixException {
		Classifier.inTransaction(context, () -> {
			for (String id : itemIds) {
				Classifier.declassify(context.getUser(), oldParentId, id);
				Classifier.classify(context.getUser(), newParentId, id);
			}
		});
	}

	/** This class, which the user may change. */
	private Db.Bus changeable(Context context, Db db) throws MatrixException {
		Db.Bus c = db.existing(objectId);
		if (!db.isKindOf(c.type, "Classification"))
			throw new MatrixException("'" + c.name + "' is not a class");
		if (!Rights.has(context.getUser(), c, "modify"))
			throw new MatrixException("No modify access to business object '" + c.name + "'");
		return c;
	}

	private static Db.Bus parentClass(Db db, Db.Bus c) {
		for (Db.Conn k : db.conns("Subclass", c.id, false))
			if (db.isKindOf(db.bus(k.from).type, "Classification"))
				return db.bus(k.from);
		return null;
	}

	/** The own group of the nearest parent class that has one, or null. */
	private static String ancestorGroup(Db db, Db.Bus c) {
		for (Db.Bus p = parentClass(db, c); p != null; p = parentClass(db, p))
			if (db.interfaces.containsKey(GENERATED + p.physicalid))
				return GENERATED + p.physicalid;
		return null;
	}

	/** The class's own group, created when missing: it derives from its parent's, and the items of the class carry it. */
	private static Db.Interface ownGroup(Db db, Db.Bus c) {
		String name = GENERATED + c.physicalid;
		Db.Interface own = db.interfaces.get(name);
		if (own == null) {
			own = new Db.Interface();
			own.name = name;
			own.description = "Generated for " + c.physicalid;
			db.interfaces.put(name, own);
		}
		String inherited = ancestorGroup(db, c);
		if (inherited != null && !own.derived.contains(inherited))
			own.derived.add(0, inherited);
		for (Db.Conn k : db.conns(null, c.id, true)) {
			Db.Item item = k.type.equals("Standard Classified Item") ? k : k.type.equals("Classified Item") ? db.bus(k.to) : null;
			if (item != null && !item.interfaces.contains(name))
				item.interfaces.add(name);
		}
		return own;
	}
}
