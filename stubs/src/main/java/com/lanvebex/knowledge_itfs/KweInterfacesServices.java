/*
 * Stand-in for the server platform: the knowledge engine's services.
 */
package com.lanvebex.knowledge_itfs;

public class KweInterfacesServices {
	private static final IKweDictionary DICTIONARY = new KweDictionary();

	/** A value holds the instance it is made from. */
	private static final IKweValueFactory VALUE_FACTORY = (context, instance) -> () -> instance;

	public static IKweDictionary getKweDictionary() {
		return DICTIONARY;
	}

	public static IKweValueFactory getKweValueFactory() {
		return VALUE_FACTORY;
	}
}
