/*
 * Stand-in for the server platform: the program emxLibraryCentralClassificationAttributes, reading
 * the classification attributes of classes from the stand-in database.
 */
package com.lanvebex.platform.standin.programs;

import java.util.Map;

import com.lanvebex.platform.standin.Db;
import com.matrixone.apps.domain.util.MapList;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

public class emxLibraryCentralClassificationAttributes {
	/**
	 * The names of the attributes of a class's attribute group, those it derives included: packed
	 * {objectId, hiddenAllowed}. Hidden attributes only when hiddenAllowed is true.
	 */
	@SuppressWarnings("unchecked")
	public MapList getListOfAttributesNames(Context context, String[] args) throws MatrixException {
		Map<String, Object> in = JPO.unpackArgs(args);
		Db db = Db.get();
		Db.Bus cls = emxLibraryCentralUtil.bus((String) in.get("objectId"));
		MapList names = new MapList();
		for (String a : db.interfaceAttributes("Generated" + cls.physicalid)) {
			Db.Attr attr = db.attrs.get(a);
			if (Boolean.TRUE.equals(in.get("hiddenAllowed")) || attr == null || !attr.hidden)
				names.add(a);
		}
		return names;
	}
}
