/*
 * Stand-in for the server platform: the program emxLibraryCentralCommon, creating, changing and
 * deleting libraries and classes in the stand-in database.
 */
package com.lanvebex.platform.standin.programs;

import java.util.Map;

import com.lanvebex.platform.standin.Db;
import com.lanvebex.platform.standin.Rights;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

public class emxLibraryCentralCommon {

	/** Creates a library or class: packed {type, name}; returns its physical id. */
	public String createLBCObjectUsingREST(Context context, String[] args) throws MatrixException {
		Map<?, ?> in = JPO.unpackArgs(args);
		Db db = Db.get();
		String type = (String) in.get("type"), name = (String) in.get("name");
		Db.Type t = type == null ? null : db.types.get(type);
		if (t == null || t.isAbstract || !db.isKindOf(type, "Libraries") && !db.isKindOf(type, "Classification"))
			throw new MatrixException("Type '" + type + "' is not a library or class type");
		synchronized (db) {
			if (db.find(type, name, "-") != null)
				throw new MatrixException("Business Object '" + type + " " + name + " -' already exists");
			Db.Bus b = new Db.Bus();
			b.type = type;
			b.name = name;
			b.policy = db.policyFor(type);
			b.current = db.policies.get(b.policy).states.get(0);
			b.owner = context.getUser();
			db.add(b).attributes.put("Title", name);
			return b.physicalid;
		}
	}

	/**
	 * Deletes a library or class: args {id}. "false" when it cannot be deleted because it still holds
	 * classes (or, for a class, items), "true" when it is deleted.
	 */
	public String deleteLBCObjects(Context context, String[] args) throws MatrixException {
		Db db = Db.get();
		Db.Bus b = Db.get().existing(args[0]);
		if (!Rights.has(context.getUser(), b, "delete"))
			throw new MatrixException("No delete access to business object '" + b.name + "'");
		if (!emxLibraryCentralUtil.related(b, "Subclass," + emxLibraryCentralUtil.ITEM_RELS, true).isEmpty())
			return "false";
		db.delete(b);
		return "true";
	}

	/** Changes a library or class: packed {id, name?, title?, owner?, description?}. */
	public void updateLBCObject(Context context, String[] args) throws MatrixException {
		Map<?, ?> in = JPO.unpackArgs(args);
		Db db = Db.get();
		Db.Bus b = Db.get().existing((String) in.get("id"));
		String name = (String) in.get("name"), title = (String) in.get("title"), owner = (String) in.get("owner");
		if (!Rights.has(context.getUser(), b, "modify"))
			throw new MatrixException("No modify access to business object '" + b.name + "'");
		if (owner != null && !db.persons.containsKey(owner))
			throw new MatrixException("Person '" + owner + "' does not exist");
		if (name != null && (name.isBlank() || !name.equals(b.name) && db.find(b.type, name, b.revision) != null))
			throw new MatrixException("Name '" + name + "' is empty or taken by another " + b.type);
		if (title != null)
			db.setAttribute(context.getUser(), b, "Title", title);
		if (name != null)
			b.name = name;
		if (owner != null)
			b.owner = owner;
		if (in.get("description") != null)
			b.description = (String) in.get("description");
	}
}
