/*
 * Stand-in for the server platform: gives the modeling dictionary, which knows every type of the
 * stand-in database.
 */
package com.lanvebex.iPLMDictionaryPublicItf;

import com.lanvebex.platform.standin.Db;

public class IPLMDictionaryPublicFactory {
	public IPLMDictionaryPublicItf getDictionary() {
		return (context, type) -> Db.get().types.get(type);
	}
}
