/*
 * Stand-in for the server platform: makes values of the knowledge engine.
 */
package com.lanvebex.knowledge_itfs;

public interface IKweValueFactory {
	IKweValue createValueFromInstance(Object context, IKweInstance instance);
}
