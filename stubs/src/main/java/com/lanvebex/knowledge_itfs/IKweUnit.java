/*
 * Stand-in for the server platform: a unit of a magnitude.
 */
package com.lanvebex.knowledge_itfs;

import matrix.db.Context;

public interface IKweUnit {
	String getName();

	String getSymbol();

	String getNLSName(Context context);

	/** A value in this unit, in the magnitude's base unit. */
	double convert(double value);

	/** A value in the base unit, in this unit. */
	double value(double base);
}
