/*
 * Stand-in for the server platform: connections between business objects.
 */
package com.matrixone.apps.domain;

import com.lanvebex.platform.standin.Db;

import matrix.db.Context;
import matrix.util.MatrixException;

public class DomainRelationship {

	public static void connect(Context context, DomainObject from, String relationship, DomainObject to)
			throws MatrixException {
		Db.get().connectChecked(context.getUser(), relationship, from.getObjectId(), to.getObjectId());
	}
}
