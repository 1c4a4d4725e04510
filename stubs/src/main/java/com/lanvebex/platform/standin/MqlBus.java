/*
 * Stand-in for the server platform: the MQL commands on business objects and connections (print, mod, query).
 */
package com.lanvebex.platform.standin;

import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

final class MqlBus {
	private MqlBus() {
	}

	static String run(Context context, String verb, String noun, List<String> words) throws MatrixException {
		throw new UnsupportedOperationException("MQL " + verb + " " + noun + " " + words);
	}
}
