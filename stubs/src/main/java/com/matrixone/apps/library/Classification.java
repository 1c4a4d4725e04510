/*
 * Stand-in for the server platform: a class of a library, as the library application handles it.
 */
package com.matrixone.apps.library;

import java.util.Map;
import matrix.db.Context;
import matrix.util.MatrixException;

public class Classification {
	protected String objectId;

	public Classification() {
	}

	public Classification(String id) {
		this.objectId = id;
	}

	public void addClassifiedItemsUsingREST(Context context, String[] packedArgs) throws MatrixException {
		throw new UnsupportedOperationException("C11 addItems");
	}

	/** Connects classes under a class with Subclass: packed {parentId, classIds}, as Libraries does. */
	public void addClassification(Context context, String[] packedArgs) throws MatrixException {
		Libraries.connectClasses(context, packedArgs);
	}

	public Map removeClassifiedItems(Context context, String[] itemIds, String classId) throws MatrixException {
		throw new UnsupportedOperationException("C18 removeClassifiedItems");
	}

	public static String[] splitIds(String ids) {
		throw new UnsupportedOperationException("C27 replaceByRevision");
	}

	public void replaceByContentUsingREST(Context context, String[] packedArgs) throws MatrixException {
		throw new UnsupportedOperationException("C27 replaceByRevision");
	}

	public static void addEndItems(Context context, String classId, String[] itemIds) throws MatrixException {
		throw new UnsupportedOperationException("I9 addMultipleClassification");
	}
}
