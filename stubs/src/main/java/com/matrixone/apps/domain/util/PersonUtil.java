/*
 * Stand-in for the server platform: facts about the context's person.
 */
package com.matrixone.apps.domain.util;

import com.lanvebex.platform.standin.Db;

import matrix.db.Context;
import matrix.util.StringList;

public class PersonUtil {
	/** The roles of the person's security context. */
	public static StringList getSCUserRoles(Context context) {
		Db.Person p = Db.get().persons.get(context.getUser());
		return p == null ? new StringList() : new StringList(p.roles);
	}

	public static String getFullName(Context context) {
		Db.Person p = Db.get().persons.get(context.getUser());
		return p == null ? context.getUser() : p.fullName;
	}
}
