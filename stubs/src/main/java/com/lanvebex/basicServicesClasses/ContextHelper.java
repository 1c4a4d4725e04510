/*
 * Stand-in for the server platform: context helpers of the REST layer.
 */
package com.lanvebex.basicServicesClasses;

import matrix.db.Context;

public class ContextHelper {
	/** Ends a context; an open transaction is aborted. A null context is allowed. */
	public static void shutdownContext(Context context) {
		if (context != null)
			com.matrixone.apps.domain.util.ContextUtil.abortTransaction(context);
	}

	/** Whether the server runs on the cloud: set by the setting MX_ODT (default false). */
	public static boolean isODTContext() {
		return Boolean.parseBoolean(System.getProperty("MX_ODT", System.getenv().getOrDefault("MX_ODT", "false")));
	}
}
