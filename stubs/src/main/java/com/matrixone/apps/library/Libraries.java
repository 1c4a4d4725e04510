/*
 * Stand-in for the server platform: a library, as the library application handles it.
 */
package com.matrixone.apps.library;

import matrix.db.Context;
import matrix.util.MatrixException;

public class Libraries {
	private final String objectId;

	public Libraries(String id) {
		this.objectId = id;
	}

	public void addClassification(Context context, String[] packedArgs) throws MatrixException {
		throw new UnsupportedOperationException("L10 addClasses");
	}
}
