/*
 * Stand-in for the server platform: a value the knowledge engine cannot use.
 */
package com.lanvebex.knowledge_itfs;

public class KweValueException extends Exception {
	private static final long serialVersionUID = 1L;

	public KweValueException(String message) {
		super(message);
	}
}
