/*
 * Stand-in for the server platform: the knowledge engine's dictionary over the stand-in database.
 * Its magnitudes are the database's dimensions, known with or without the "DSDim_" prefix.
 */
package com.lanvebex.knowledge_itfs;

import com.lanvebex.platform.standin.Db;

import matrix.db.Context;

public class KweDictionary implements IKweDictionary {

	@Override
	public void addTypesToBuild(Object context, Class<?>[] types) throws KweEvaluationException {
		throw new UnsupportedOperationException("E0 registration");
	}

	@Override
	public IKweType findType(Object context, String name) {
		throw new UnsupportedOperationException("E1 getConnectedDefinitionClasses");
	}

	@Override
	public IKweValue findConstant(Object context, String name) {
		throw new UnsupportedOperationException("E3 getParentLibrary");
	}

	@Override
	public IKweMagnitude findMagnitude(Context context, String name) {
		Db db = Db.get();
		Db.Dimension d = db.dimensions.containsKey(name) ? db.dimensions.get(name) : db.dimensions.get("DSDim_" + name);
		return d == null ? null : new KweMagnitude(d);
	}
}
