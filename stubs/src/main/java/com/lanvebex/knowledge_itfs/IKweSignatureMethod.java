/*
 * Stand-in for the server platform: a function the knowledge engine can call.
 */
package com.lanvebex.knowledge_itfs;

public interface IKweSignatureMethod {
	IKweValue execute(Object context, IKweValue[] parameters) throws KweValueException, KweEvaluationException;
}
