/*
 * Stand-in for the server platform: an error while the knowledge engine evaluates.
 */
package com.lanvebex.knowledge_itfs;

public class KweEvaluationException extends Exception {
	private static final long serialVersionUID = 1L;

	public KweEvaluationException(String message, Throwable cause) {
		super(message, cause);
	}
}
