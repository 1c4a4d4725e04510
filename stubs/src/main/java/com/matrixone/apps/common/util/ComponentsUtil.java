/*
 * Stand-in for the server platform: the licence check. The context's person must be assigned one of
 * the products; nothing passes it otherwise.
 */
package com.matrixone.apps.common.util;

import com.lanvebex.platform.standin.Db;
import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;

public class ComponentsUtil {
	public static void checkLicenseReserved(Context context, String... products) throws FrameworkException {
		Db.Person p = Db.get().persons.get(context.getUser());
		if (p != null)
			for (String product : products)
				if (p.products.contains(product))
					return;
		throw new FrameworkException("No licence assigned to '" + context.getUser() + "' for " + String.join(", ", products));
	}
}
