/*
 * Stand-in for the server platform: a library, as the library application handles it.
 */
package com.matrixone.apps.library;

import java.util.Map;

import com.lanvebex.platform.standin.Classifier;
import com.lanvebex.platform.standin.Db;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

public class Libraries {
	private final String objectId;

	public Libraries(String id) {
		this.objectId = id;
	}

	public void addClassification(Context context, String[] packedArgs) throws MatrixException {
		connectClasses(context, packedArgs);
	}

	/**
	 * Connects classes under a library or class with Subclass: packed {parentId, classIds}. A class
	 * has one parent and cannot go under itself or its subclasses; all or none are connected.
	 */
	static void connectClasses(Context context, String[] packedArgs) throws MatrixException {
		Map<?, ?> in = JPO.unpackArgs(packedArgs);
		Db db = Db.get();
		Db.Bus parent = db.find((String) in.get("parentId"));
		if (parent == null)
			throw new MatrixException("Business Object '" + in.get("parentId") + "' does not exist");
		Classifier.inTransaction(context, () -> {
			for (String id : (String[]) in.get("classIds")) {
				Db.Bus c = db.find(id);
				if (c == null)
					throw new MatrixException("Business Object '" + id + "' does not exist");
				if (!db.conns("Subclass", c.id, false).isEmpty())
					throw new MatrixException("Class '" + c.name + "' already has a parent");
				db.checkNotUnder(parent, c);
				db.connectChecked(context.getUser(), "Subclass", parent.id, c.id);
			}
		});
	}
}
