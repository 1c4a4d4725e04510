/*
 * Stand-in for the server platform: the base of a function the knowledge engine can call.
 */
package com.lanvebex.knowledge_itfs;

public abstract class KweSignatureMethodAdapter implements IKweSignatureMethod {
	@Override
	public IKweValue execute(Object context, IKweValue[] parameters) throws KweValueException, KweEvaluationException {
		return executeInternal(context, parameters);
	}

	protected abstract IKweValue executeInternal(Object context, IKweValue[] parameters)
			throws KweValueException, KweEvaluationException;
}
