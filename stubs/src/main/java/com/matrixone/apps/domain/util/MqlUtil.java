/*
 * Stand-in for the server platform: runs MQL commands on the stand-in database; $n in the command
 * is bound to the n-th argument.
 */
package com.matrixone.apps.domain.util;

import java.util.Arrays;
import java.util.List;

import com.lanvebex.platform.standin.Mql;

import matrix.db.Context;

public class MqlUtil {

	public static String mqlCommand(Context context, String command, String[] args) throws FrameworkException {
		return mqlCommand(context, command, Arrays.asList(args));
	}

	public static String mqlCommand(Context context, String command, List<String> args) throws FrameworkException {
		try {
			return Mql.execute(context, command, args);
		} catch (FrameworkException e) {
			throw e;
		} catch (Exception e) {
			throw new FrameworkException(e);
		}
	}

	/**
	 * The history flags are ignored in this stub; in the platform's MqlUtil they choose whether
	 * the command is recorded in history.
	 */
	public static String mqlCommand(Context context, String command, boolean history, String[] args)
			throws FrameworkException {
		return mqlCommand(context, command, args);
	}

	public static String mqlCommand(Context context, String command, boolean history, List<String> args)
			throws FrameworkException {
		return mqlCommand(context, command, args);
	}

	public static String mqlCommand(Context context, boolean history, String command, boolean history2, String[] args)
			throws FrameworkException {
		return mqlCommand(context, command, args);
	}
}
