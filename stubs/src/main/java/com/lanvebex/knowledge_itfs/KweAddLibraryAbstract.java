/*
 * Stand-in for the server platform: a library of functions that registers itself with the knowledge engine.
 */
package com.lanvebex.knowledge_itfs;

public abstract class KweAddLibraryAbstract {
	/** Called by the engine once, with its context. */
	public void add(Object context) {
		addInternal(context);
	}

	protected abstract void addInternal(Object context);
}
