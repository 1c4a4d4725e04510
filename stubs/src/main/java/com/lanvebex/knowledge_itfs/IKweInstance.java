/*
 * Stand-in for the server platform: an instance held by a value of the knowledge engine.
 */
package com.lanvebex.knowledge_itfs;

public interface IKweInstance {
	Object getRealObject();
}
