/*
 * Stand-in for the server platform: pushing users over a context, and transactions (a copy of the
 * database taken at the start and put back on abort).
 */
package com.matrixone.apps.domain.util;

import com.lanvebex.platform.standin.Db;

import matrix.db.Context;

public class ContextUtil {
	/** The super user that pushContext(Context) runs as. */
	public static final String SUPER_USER = com.lanvebex.platform.standin.Rights.SUPER_USER;

	public static void pushContext(Context context) {
		context.push(SUPER_USER);
	}

	public static void pushContext(Context context, String user, String password, String vault) {
		context.push(user == null || user.isEmpty() ? SUPER_USER : user);
	}

	public static void popContext(Context context) {
		context.pop();
	}

	public static void startTransaction(Context context, boolean update) {
		if (context.getSnapshot() == null)
			context.setSnapshot(Db.get().copy());
	}

	public static void commitTransaction(Context context) {
		context.setSnapshot(null);
	}

	/** Puts the database back as it was when the transaction started; with none open it does nothing. */
	public static void abortTransaction(Context context) {
		if (context.getSnapshot() != null) {
			Db.set(context.getSnapshot());
			context.setSnapshot(null);
		}
	}

}
