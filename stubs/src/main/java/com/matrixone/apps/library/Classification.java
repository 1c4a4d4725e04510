/*
 * Stand-in for the server platform: a class of a library, as the library application handles it.
 */
package com.matrixone.apps.library;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.platform.standin.Classifier;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

public class Classification {
	protected String objectId;

	public Classification() {
	}

	public Classification(String id) {
		this.objectId = id;
	}

	/** Classifies the items in the class, all or none: packed {classId, endItemIds: String[]}. */
	public void addClassifiedItemsUsingREST(Context context, String[] packedArgs) throws MatrixException {
		Map args = JPO.unpackArgs(packedArgs);
		addEndItems(context, (String) args.get("classId"), (String[]) args.get("endItemIds"));
	}

	/** Connects classes under a class with Subclass: packed {parentId, classIds}, as Libraries does. */
	public void addClassification(Context context, String[] packedArgs) throws MatrixException {
		Libraries.connectClasses(context, packedArgs);
	}

	/**
	 * Takes each item out of the class, as far as it can. The result holds failedCount (Integer),
	 * blError (the maturity rule's message) and errorMsg (any other reason); an item the user may
	 * not disconnect only counts as failed.
	 */
	public Map removeClassifiedItems(Context context, String[] itemIds, String classId) throws MatrixException {
		Map<String, Object> result = new HashMap<>();
		int failed = 0;
		for (String itemId : itemIds) {
			StringBuilder rule = new StringBuilder();
			try {
				if (!com.matrixone.apps.classification.Classification.validateObjectMaturityBR(context, itemId, 1, classId, rule)) {
					result.put("blError", rule.toString());
					failed++;
				} else
					Classifier.declassify(context.getUser(), classId, itemId);
			} catch (MatrixException e) {
				failed++;
				if (!e.getMessage().startsWith("No "))
					result.put("errorMsg", e.getMessage());
			}
		}
		result.put("failedCount", failed);
		return result;
	}

	/** The ids of a list separated by commas or bars; none for null. */
	public static String[] splitIds(String ids) {
		List<String> list = new ArrayList<>();
		if (ids != null)
			for (String id : ids.split("[,|]"))
				if (!id.isBlank())
					list.add(id.trim());
		return list.toArray(new String[0]);
	}

	/**
	 * Swaps classified items, all or none: packed {classId, splitObjectIdsRemoved: String[],
	 * splitObjectIdsAdded: String[]}. The items removed leave the class, those added join it.
	 */
	public void replaceByContentUsingREST(Context context, String[] packedArgs) throws MatrixException {
		Map args = JPO.unpackArgs(packedArgs);
		String classId = (String) args.get("classId");
		Classifier.inTransaction(context, () -> {
			for (String id : (String[]) args.get("splitObjectIdsRemoved"))
				Classifier.declassify(context.getUser(), classId, id);
			for (String id : (String[]) args.get("splitObjectIdsAdded"))
				Classifier.classify(context.getUser(), classId, id);
		});
	}

	/** Classifies the items in the class, all or none; the first refusal is the error. */
	public static void addEndItems(Context context, String classId, String[] itemIds) throws MatrixException {
		Classifier.inTransaction(context, () -> {
			for (String id : itemIds)
				Classifier.classify(context.getUser(), classId, id);
		});
	}
}
