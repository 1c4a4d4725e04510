/*
 * Stand-in for the server platform: a class, as the classification application handles it.
 */
package com.matrixone.apps.classification;

import java.util.Map;

import com.lanvebex.platform.standin.Classifier;
import com.lanvebex.platform.standin.Db;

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

	/**
	 * The maturity rule: an item in a frozen state of its policy may not change its classification.
	 * False refuses, with the reason written into errorMessage.
	 */
	public static boolean validateObjectMaturityBR(Context context, String childId, int mode, String parentId,
			StringBuilder errorMessage) throws MatrixException {
		Db.Bus item = Classifier.bus(childId);
		Db.Policy policy = Db.get().policies.get(item.policy);
		if (policy == null || !policy.frozenStates.contains(item.current))
			return true;
		errorMessage.append("'" + item.name + "' is " + item.current + ": its classification cannot change");
		return false;
	}

	/** Moves the items from the old class to the new one, all or none. */
	public static void reclassify(Context context, String[] itemIds, String oldParentId, String newParentId)
			throws MatrixException {
		Classifier.inTransaction(context, () -> {
			for (String id : itemIds) {
				Classifier.declassify(context.getUser(), oldParentId, id);
				Classifier.classify(context.getUser(), newParentId, id);
			}
		});
	}
}
