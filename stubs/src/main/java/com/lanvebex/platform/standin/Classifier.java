/*
 * Stand-in for the server platform: classifying items in classes on the stand-in database. A class
 * of Standard usage classifies with the Standard Classified Item relationship and keeps its
 * attribute group (the interface "Generated<class physicalid>") on the connection; any other class
 * classifies with Classified Item and puts its attribute group on the item.
 */
package com.lanvebex.platform.standin;

import java.util.ArrayList;
import java.util.List;

import com.lanvebex.platform.standin.Db.Bus;
import com.lanvebex.platform.standin.Db.Conn;

import matrix.db.Context;
import matrix.util.MatrixException;

public final class Classifier {
	public static final String CLASSIFIED_ITEM = "Classified Item";
	public static final String STANDARD_CLASSIFIED_ITEM = "Standard Classified Item";

	private Classifier() {
	}

	/** The relationship a class of this usage classifies with. */
	public static String relationship(String usage) {
		return "Standard".equals(usage) ? STANDARD_CLASSIFIED_ITEM : CLASSIFIED_ITEM;
	}

	/** Classifies the item in the class as the user, with the relationship of the class's usage. */
	public static Conn classify(String user, String classId, String itemId) throws MatrixException {
		Bus cls = Db.get().existing(classId), item = Db.get().existing(itemId);
		return Db.get().connectChecked(user, relationship(cls.attributes.get("Class Usage")), cls.id, item.id);
	}

	/**
	 * What classifying does besides connecting: the class's attribute group goes on the connection
	 * (Standard Classified Item) or on the item (Classified Item), with its attributes.
	 */
	public static Conn attachGroup(Conn c) {
		Db db = Db.get();
		if (!c.type.equals(CLASSIFIED_ITEM) && !c.type.equals(STANDARD_CLASSIFIED_ITEM))
			return c;
		String itf = "Generated" + db.bus(c.from).physicalid;
		Db.Item holder = c.type.equals(STANDARD_CLASSIFIED_ITEM) ? c : db.bus(c.to);
		if (db.interfaces.containsKey(itf) && !holder.interfaces.contains(itf)) {
			holder.interfaces.add(itf);
			db.addInterfaceAttributes(holder, itf);
		}
		return c;
	}

	/**
	 * What declassifying does besides disconnecting: the item loses the class's attribute group and
	 * keeps only the attributes its type and remaining groups give it.
	 */
	public static void detachGroup(Conn c) {
		Db db = Db.get();
		Bus item = db.find(c.to);
		if (!c.type.equals(CLASSIFIED_ITEM) || item == null || !item.interfaces.remove("Generated" + db.bus(c.from).physicalid))
			return;
		List<String> kept = new ArrayList<>(db.allAttributes(item.type));
		for (String i : item.interfaces)
			kept.addAll(db.interfaceAttributes(i));
		item.attributes.keySet().retainAll(kept);
	}

	/** The connections that classify the item in the class, of either relationship. */
	public static List<Conn> connections(String classId, String itemId) throws MatrixException {
		Db db = Db.get();
		Bus cls = Db.get().existing(classId), item = Db.get().existing(itemId);
		List<Conn> list = new ArrayList<>();
		for (Conn c : db.conns(null, cls.id, true))
			if (c.to.equals(item.id) && (c.type.equals(CLASSIFIED_ITEM) || c.type.equals(STANDARD_CLASSIFIED_ITEM)))
				list.add(c);
		return list;
	}

	/** Takes the item out of the class as the user: both ends must allow the disconnection. */
	public static void declassify(String user, String classId, String itemId) throws MatrixException {
		Db db = Db.get();
		Bus cls = Db.get().existing(classId), item = Db.get().existing(itemId);
		List<Conn> conns = connections(classId, itemId);
		if (conns.isEmpty())
			throw new MatrixException("'" + item.name + "' is not classified in '" + cls.name + "'");
		if (!Rights.has(user, cls, "fromdisconnect"))
			throw new MatrixException("No fromdisconnect access to business object '" + cls.name + "'");
		if (!Rights.has(user, item, "todisconnect"))
			throw new MatrixException("No todisconnect access to business object '" + item.name + "'");
		synchronized (db) {
			db.connections.values().removeAll(conns);
			conns.forEach(Classifier::detachGroup);
		}
	}

	/** Runs the work in the context's transaction, or in one of its own that an error aborts. */
	public static void inTransaction(Context context, Work work) throws MatrixException {
		if (context.getSnapshot() != null) {
			work.run();
			return;
		}
		context.setSnapshot(Db.get().copy());
		try {
			work.run();
			context.setSnapshot(null);
		} catch (MatrixException | RuntimeException e) {
			Db.set(context.getSnapshot());
			context.setSnapshot(null);
			throw e;
		}
	}

	/** Work on the database that may fail. */
	public interface Work {
		void run() throws MatrixException;
	}
}
