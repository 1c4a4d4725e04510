/*
 * Stand-in for the server platform: the MQL queries that fill a set (temp query, expand).
 */
package com.lanvebex.platform.standin;

import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

final class MqlQuery {
	private MqlQuery() {
	}

	static String run(Context context, String verb, List<String> words) throws MatrixException {
		throw new UnsupportedOperationException("MQL " + verb + " " + words);
	}
}
