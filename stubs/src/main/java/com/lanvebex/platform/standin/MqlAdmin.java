/*
 * Stand-in for the server platform: the MQL commands on admin objects (attributes, interfaces, pages, dimensions).
 */
package com.lanvebex.platform.standin;

import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

final class MqlAdmin {
	private MqlAdmin() {
	}

	static String run(Context context, String verb, String noun, List<String> words) throws MatrixException {
		throw new UnsupportedOperationException("MQL " + verb + " " + noun + " " + words);
	}
}
