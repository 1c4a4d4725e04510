/*
 * Stand-in for the server platform: an attribute group (an interface holding attributes).
 */
package com.matrixone.apps.classification;

import java.util.List;
import java.util.Map;

import com.lanvebex.platform.standin.Db;
import com.lanvebex.platform.standin.Mql;
import com.lanvebex.platform.standin.programs.emxMultipleClassificationClassification;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class AttributeGroup {
	private String name, description;
	private StringList attributes;

	public AttributeGroup() {
	}

	public AttributeGroup(String name, String description, StringList attributes, boolean unused) {
		this.name = name;
		this.description = description;
		this.attributes = attributes;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Creates the group: an interface of its name holding its attributes, which must exist. */
	public void create(Context context) throws MatrixException {
		Db db = Db.get();
		synchronized (db) {
			if (db.interfaces.containsKey(name))
				throw new MatrixException("Interface '" + name + "' already exists");
			for (String a : attributes)
				if (!db.attrs.containsKey(a))
					throw new MatrixException("Attribute '" + a + "' does not exist");
			Db.Interface itf = new Db.Interface();
			itf.name = name;
			itf.description = description == null ? "" : description;
			itf.attributes.addAll(attributes);
			db.interfaces.put(name, itf);
		}
	}

	/** Adds attributes to the group, as "mod interface" does: the objects carrying it get them too. */
	public void addAttributes(Context context, StringList attributes) throws MatrixException {
		Mql.execute(context, "mod interface $1 add attribute $2", List.of(name, String.join(",", attributes)));
	}

	/** Checks a structure file and imports it unless validateOnly; the format is the export's (see the program). */
	public Map importAndValidateXMLForWidget(Context context, String fileContent, boolean validateOnly) throws MatrixException {
		return emxMultipleClassificationClassification.importStructure(context, fileContent, validateOnly);
	}
}
