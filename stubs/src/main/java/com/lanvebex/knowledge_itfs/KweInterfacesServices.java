/*
 * Stand-in for the server platform: the knowledge engine's services.
 */
package com.lanvebex.knowledge_itfs;

public class KweInterfacesServices {
	private static final IKweDictionary DICTIONARY = new KweDictionary();

	public static IKweDictionary getKweDictionary() {
		return DICTIONARY;
	}

	public static IKweValueFactory getKweValueFactory() {
		throw new UnsupportedOperationException("E1 getConnectedDefinitionClasses");
	}
}
