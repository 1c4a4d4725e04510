/*
 * Stand-in for the server platform: a type of the knowledge engine's dictionary.
 */
package com.lanvebex.knowledge_itfs;

public interface IKweType {
	IKweValue createValue(Object context, Object initial);
}
