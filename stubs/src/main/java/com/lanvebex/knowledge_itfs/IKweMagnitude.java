/*
 * Stand-in for the server platform: a magnitude (dimension) and its units.
 */
package com.lanvebex.knowledge_itfs;

public interface IKweMagnitude {
	String getName();

	IKweUnit[] getUnits();

	IKweUnit getMKSUnit();
}
