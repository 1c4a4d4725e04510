/*
 * Stand-in for the server platform: a class, as the classification application handles it.
 */
package com.matrixone.apps.classification;

import java.util.Map;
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

	public void reparent(Context context, String classId, String oldParentId, String newParentId, boolean carryOver)
			throws MatrixException {
		throw new UnsupportedOperationException("L9 removeClass");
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
