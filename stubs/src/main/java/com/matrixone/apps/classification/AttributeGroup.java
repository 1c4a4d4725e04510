/*
 * Stand-in for the server platform: an attribute group (an interface holding attributes).
 */
package com.matrixone.apps.classification;

import java.util.Map;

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

	public void create(Context context) throws MatrixException {
		throw new UnsupportedOperationException("A7 addAttributes");
	}

	public void addAttributes(Context context, StringList attributes) throws MatrixException {
		throw new UnsupportedOperationException("A7 addAttributes");
	}

	/** Checks a structure file and imports it unless validateOnly; the format is the export's (see the program). */
	public Map importAndValidateXMLForWidget(Context context, String fileContent, boolean validateOnly) throws MatrixException {
		return emxMultipleClassificationClassification.importStructure(context, fileContent, validateOnly);
	}
}
