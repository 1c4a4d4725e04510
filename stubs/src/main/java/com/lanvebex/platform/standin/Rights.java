/*
 * Stand-in for the server platform: access rules of the stand-in database. Everyone may read; an
 * object in a frozen state of its policy may not be changed; otherwise its owner and a person with
 * the Librarian role may change it.
 */
package com.lanvebex.platform.standin;

import com.lanvebex.platform.standin.Db.Bus;

public final class Rights {
	public static final String LIBRARIAN = "Librarian";
	/** The platform's super user, which may do anything. */
	public static final String SUPER_USER = "User Agent";

	private Rights() {
	}

	public static boolean has(String user, Bus b, String access) {
		String a = access.toLowerCase();
		if (SUPER_USER.equals(user) || a.equals("read") || a.equals("show"))
			return true;
		Db db = Db.get();
		Db.Policy p = db.policies.get(b.policy);
		if (p != null && p.frozenStates.contains(b.current))
			return false;
		Db.Person person = db.persons.get(user);
		return b.owner.equals(user) || person != null && person.roles.contains(LIBRARIAN);
	}
}
