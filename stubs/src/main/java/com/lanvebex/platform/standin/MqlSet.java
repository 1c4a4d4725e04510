/*
 * Stand-in for the server platform: the MQL commands on sets (add, print, delete).
 */
package com.lanvebex.platform.standin;

import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

final class MqlSet {
	private MqlSet() {
	}

	static String run(Context context, String verb, List<String> words) throws MatrixException {
		throw new UnsupportedOperationException("MQL " + verb + " set " + words);
	}
}
