/*
 * Stand-in for the server platform: reads objects and expands from them over the stand-in database.
 */
package com.lanvebex.enovia.e6wv2.foundation.db;

import java.util.List;
import com.lanvebex.platform.standin.Db;
import com.lanvebex.platform.standin.Expand;
import com.lanvebex.platform.standin.Selects;
import com.lanvebex.enovia.e6wv2.foundation.FoundationException;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Datacollection;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Dataobject;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.ExpandData;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Selectable;
import matrix.db.Context;

public class ObjectUtil {
	/** Each object again, with the values of the selects under their keys. */
	public static Datacollection print(Context context, Datacollection objects, Object unused,
			List<? extends Selectable> selects, boolean unused2) throws FoundationException {
		Datacollection out = new Datacollection();
		for (Dataobject o : objects.getDataobjects())
			out.getDataobjects().add(values(context, bus(o.getId()), selects));
		return out;
	}

	/**
	 * The objects connected to the start over the relationship pattern: getTo gives the from ends of
	 * connections that end at the object, getFrom the to ends. The level is 1 unless set; -1 is all
	 * levels, nearest first. A relationship where "select=='value'" keeps matching connections.
	 */
	public static Datacollection expand(Context context, Dataobject start, ExpandData expand,
			List<? extends Selectable> selects) throws FoundationException {
		Db.Bus from = bus(start.getId());
		String where = expand.getRelationshipWhere();
		Datacollection out = new Datacollection();
		for (Expand.Hop hop : Expand.walk(from.id, expand.getRelationshipPattern(), "*", expand.isGetTo(),
				expand.isGetFrom(), expand.getRecurseToLevel().intValue())) {
			if (where != null && !where.isBlank()) {
				String[] p = where.split("==", 2);
				String value = p[1].trim().replaceAll("^'|'$", "");
				if (!Selects.eval(context.getUser(), hop.conn(), p[0].trim()).contains(value))
					continue;
			}
			out.getDataobjects().add(values(context, hop.bus(), selects));
		}
		return out;
	}

	private static Db.Bus bus(String id) throws FoundationException {
		Db.Bus b = Db.get().find(id);
		if (b == null)
			throw new FoundationException("Business Object '" + id + "' does not exist");
		return b;
	}

	private static Dataobject values(Context context, Db.Bus b, List<? extends Selectable> selects) {
		Dataobject o = new Dataobject();
		o.setId(b.physicalid);
		for (Selectable s : selects)
			o.getDataelements().put(s.key(), Selects.one(context.getUser(), b, s.getExpression(), "\u0007"));
		return o;
	}
}
