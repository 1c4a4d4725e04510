/*
 * Stand-in for the server platform: a class, as the classification application handles it.
 */
package com.matrixone.apps.classification;

import java.util.List;
import java.util.Map;

import com.lanvebex.platform.standin.Db;
import com.lanvebex.platform.standin.Rights;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class Classification {
	private final String objectId;

	public Classification(String id) {
		this.objectId = id;
	}

	public void addAttributeGroups(Context context, StringList groups) throws MatrixException {
		throw new UnsupportedOperationException("C13 addAttributeGroups");
	}

	public void removeAttributeGroups(Context context, StringList groups) throws MatrixException {
		throw new UnsupportedOperationException("C14 removeAttributeGroups");
	}

	public void addAttributeGroup(Context context, String group) throws MatrixException {
		throw new UnsupportedOperationException("A7 addAttributes");
	}

	public StringList getAttributeGroups(Context context, boolean inherited) throws MatrixException {
		throw new UnsupportedOperationException("C21 moveClassification");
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
		Db.Bus c = find(db, classId == null ? objectId : classId), old = find(db, oldParentId);
		Db.Conn link = db.conns("Subclass", old.id, true).stream().filter(k -> k.to.equals(c.id)).findFirst()
				.orElseThrow(() -> new MatrixException("'" + c.name + "' is not directly under '" + old.name + "'"));
		if (!Rights.has(context.getUser(), old, "fromdisconnect"))
			throw new MatrixException("No fromdisconnect access to business object '" + old.name + "'");
		Db.Bus target = newParentId == null ? null : find(db, newParentId);
		for (Db.Bus p = target; p != null; p = up(db, p))
			if (p == c)
				throw new MatrixException("Class '" + c.name + "' cannot go under itself or its subclasses");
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

	/** The prefix of a class's own attribute group, followed by its physical id. */
	private static final String GENERATED = "Generated";

	private static Db.Bus find(Db db, String id) throws MatrixException {
		Db.Bus b = db.find(id);
		if (b == null)
			throw new MatrixException("Business Object '" + id + "' does not exist");
		return b;
	}

	/** The object above a class, or null. */
	private static Db.Bus up(Db db, Db.Bus b) {
		List<Db.Conn> up = db.conns("Subclass", b.id, false);
		return up.isEmpty() ? null : db.bus(up.get(0).from);
	}

	public int getRecursiveEndItemCount(Context context) throws MatrixException {
		throw new UnsupportedOperationException("C21 moveClassification");
	}

	public void reparentInWidget(Context context, String classId, String oldParentId, String newParentId)
			throws MatrixException {
		throw new UnsupportedOperationException("C21 moveClassification");
	}

	public static boolean validateObjectMaturityBR(Context context, String childId, int mode, String parentId,
			StringBuilder errorMessage) throws MatrixException {
		throw new UnsupportedOperationException("C10 addItemsV2");
	}

	public static void reclassify(Context context, String[] itemIds, String oldParentId, String newParentId)
			throws MatrixException {
		throw new UnsupportedOperationException("I6 reclassify");
	}
}
