/*
 * Stand-in for the server platform: symbolic name registration.
 */
package com.matrixone.apps.domain.util;

import java.util.Map;
import matrix.db.Context;

public class RegistrationUtil {
	public void updateRegistration(Context context, Map<String, String> parameters) throws FrameworkException {
		throw new UnsupportedOperationException("A2 removeClassificationInterfaces");
	}

	public void createRegistration(Context context, Map<String, String> parameters) throws FrameworkException {
		throw new UnsupportedOperationException("A12 restoreSybolicNames");
	}
}
