/*
 * Stand-in for the server platform: the application view of a business object, reading and writing
 * the stand-in database.
 */
package com.matrixone.apps.domain;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.platform.standin.Classifier;
import com.lanvebex.platform.standin.Db;
import com.lanvebex.platform.standin.Expand;
import com.lanvebex.platform.standin.Rights;
import com.lanvebex.platform.standin.Selects;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import matrix.db.Access;
import matrix.db.BusinessObject;
import matrix.db.ConnectParameters;
import matrix.db.Context;
import matrix.db.RelationshipType;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class DomainObject extends BusinessObject implements DomainConstants {

	public DomainObject() {
	}

	public DomainObject(String id) {
		super(id);
	}

	public static DomainObject newInstance(Context context, String id) throws FrameworkException {
		if (Db.get().find(id) == null)
			throw new FrameworkException("Business Object '" + id + "' does not exist");
		return new DomainObject(id);
	}

	public void setId(String id) {
		this.objectId = id;
	}

	@Override
	protected Db.Bus bus() throws FrameworkException {
		Db.Bus b = Db.get().find(objectId);
		if (b == null)
			throw new FrameworkException("Business Object '" + objectId + "' does not exist");
		return b;
	}

	public boolean isKindOf(Context context, String type) throws FrameworkException {
		return Db.get().isKindOf(bus().type, type);
	}

	public String getType(Context context) throws FrameworkException {
		return bus().type;
	}

	/** The first value of the select, or null when it selects nothing. */
	public String getInfo(Context context, String select) throws FrameworkException {
		List<String> v = Selects.eval(context.getUser(), bus(), select);
		return v.isEmpty() ? null : v.get(0);
	}

	/** The selects' values keyed by select: a String, a StringList for several, no key for none. */
	public Map getInfo(Context context, StringList selects) throws FrameworkException {
		Db.Bus b = bus();
		Map<String, Object> map = new LinkedHashMap<>();
		for (String s : selects)
			Selects.put(map, s, Selects.eval(context.getUser(), b, s));
		return map;
	}

	public String getAttributeValue(Context context, String attribute) throws FrameworkException {
		return bus().attributes.getOrDefault(attribute, "");
	}

	public Map<String, String> getAttributeMap(Context context) throws FrameworkException {
		return new LinkedHashMap<>(bus().attributes);
	}

	public void setAttributeValue(Context context, String attribute, String value) throws FrameworkException {
		try {
			Db.get().setAttribute(context.getUser(), bus(), attribute, value);
		} catch (FrameworkException e) {
			throw e;
		} catch (MatrixException e) {
			throw new FrameworkException(e.getMessage());
		}
	}

	private Db.Bus modifiable(Context context) throws FrameworkException {
		Db.Bus b = bus();
		if (!Rights.has(context.getUser(), b, "modify"))
			throw new FrameworkException("No modify access to business object '" + b.name + "'");
		return b;
	}

	public void setDescription(Context context, String description) throws FrameworkException {
		modifiable(context).description = description;
	}

	public void setOwner(Context context, String owner) throws FrameworkException {
		if (!Db.get().persons.containsKey(owner))
			throw new FrameworkException("Person '" + owner + "' does not exist");
		modifiable(context).owner = owner;
	}

	/** Moves the object to a state of its policy. */
	public void setState(Context context, String state) throws FrameworkException {
		Db.Bus b = modifiable(context);
		Db.Policy p = Db.get().policies.get(b.policy);
		if (p == null || !p.states.contains(state))
			throw new FrameworkException("State '" + state + "' is not in policy '" + b.policy + "'");
		b.current = state;
	}

	public Access getAccessMask(Context context) throws FrameworkException {
		return new Access(context.getUser(), bus());
	}

	/** Connects this object and the target, this one at the from end when the parameters say so. */
	public void connect(Context context, ConnectParameters parameters) throws MatrixException {
		String other = parameters.getTarget().getObjectId();
		if (parameters.isFrom())
			Db.get().connectChecked(context.getUser(), parameters.getRelType(), objectId, other);
		else
			Db.get().connectChecked(context.getUser(), parameters.getRelType(), other, objectId);
	}

	/** Removes the connections of the relationship between this object (at the from end when isFrom) and the other. */
	public void disconnect(Context context, RelationshipType relType, boolean isFrom, DomainObject other) throws MatrixException {
		Db db = Db.get();
		Db.Bus from = isFrom ? bus() : other.bus(), to = isFrom ? other.bus() : bus();
		if (!Rights.has(context.getUser(), from, "fromdisconnect"))
			throw new MatrixException("No fromdisconnect access to business object '" + from.name + "'");
		synchronized (db) {
			List<Db.Conn> gone = db.conns(relType.getName(), from.id, true).stream().filter(c -> c.to.equals(to.id)).toList();
			db.connections.values().removeAll(gone);
			gone.forEach(Classifier::detachGroup);
		}
	}

	public MapList getRelatedObjects(Context context, String relPattern, String typePattern, StringList objectSelects,
			StringList relSelects, boolean getTo, boolean getFrom, short level, String objectWhere, String relWhere,
			int limit) throws FrameworkException {
		// objectWhere and relWhere are accepted but never applied in this stub, unlike the
		// platform, which filters the expanded objects and connections by these where clauses.
		return related(context, relPattern, typePattern, objectSelects, relSelects, getTo, getFrom, level, null, limit);
	}

	public MapList getRelatedObjects(Context context, String relPattern, String typePattern, boolean getTo,
			boolean getFrom, int level, StringList objectSelects, StringList relSelects, String objectWhere,
			String relWhere, String postRelPattern, String postTypePattern, Map postPatterns) throws FrameworkException {
		// Here objectWhere, relWhere, postTypePattern and postPatterns go unused, and only
		// postRelPattern filters the hops, while the platform applies all of them.
		return related(context, relPattern, typePattern, objectSelects, relSelects, getTo, getFrom, level, postRelPattern, 0);
	}

	/** One Hashtable a connected object: its selects, the connection's selects and "level". */
	private MapList related(Context context, String relPattern, String typePattern, StringList objectSelects,
			StringList relSelects, boolean getTo, boolean getFrom, int level, String postRelPattern, int limit)
			throws FrameworkException {
		bus();
		MapList list = new MapList();
		for (Expand.Hop hop : Expand.walk(objectId, relPattern, typePattern, getTo, getFrom, level)) {
			if (postRelPattern != null && !Expand.matches(hop.conn().type, postRelPattern))
				continue;
			Map<String, Object> row = new LinkedHashMap<>();
			if (objectSelects != null)
				for (String s : objectSelects)
					Selects.put(row, s, Selects.eval(context.getUser(), hop.bus(), s));
			if (relSelects != null)
				for (String s : relSelects)
					Selects.put(row, s, Selects.eval(context.getUser(), hop.conn(),
							s.replace("[connection]", "").replace("connection.", "")));
			row.put("level", String.valueOf(hop.level()));
			list.add(new Hashtable<>(row));
			if (limit > 0 && list.size() >= limit)
				break;
		}
		return list;
	}
}
