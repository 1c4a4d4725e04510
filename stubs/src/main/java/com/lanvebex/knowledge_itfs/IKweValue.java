/*
 * Stand-in for the server platform: a value of the knowledge engine.
 */
package com.lanvebex.knowledge_itfs;

public interface IKweValue {
	IKweInstance instanceValue();
}
