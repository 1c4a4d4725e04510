/*
 * Stand-in for the server platform: wraps business objects for the knowledge engine; the instance's
 * real object is the business object with its selected values.
 */
package com.lanvebex.i3dx.kwe;

import com.lanvebex.knowledge_itfs.IKweInstance;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.MatrixException;

public class I3DXSpecializationFactory {
	public static IKweInstance wrapFromBusinessObject(Context context, BusinessObjectWithSelect object) throws MatrixException {
		return () -> object;
	}
}
