/*
 * Stand-in for the server platform: wraps business objects for the knowledge engine.
 */
package com.lanvebex.i3dx.kwe;

import com.lanvebex.knowledge_itfs.IKweInstance;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.MatrixException;

public class I3DXSpecializationFactory {
	public static IKweInstance wrapFromBusinessObject(Context context, BusinessObjectWithSelect object) throws MatrixException {
		throw new UnsupportedOperationException("E1 getConnectedDefinitionClasses");
	}
}
