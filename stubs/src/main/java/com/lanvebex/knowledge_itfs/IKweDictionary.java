/*
 * Stand-in for the server platform: the knowledge engine's dictionary.
 */
package com.lanvebex.knowledge_itfs;

import matrix.db.Context;

public interface IKweDictionary {
	void addTypesToBuild(Object context, Class<?>[] types) throws KweEvaluationException;

	IKweType findType(Object context, String name);

	IKweValue findConstant(Object context, String name);

	IKweMagnitude findMagnitude(Context context, String name);
}
