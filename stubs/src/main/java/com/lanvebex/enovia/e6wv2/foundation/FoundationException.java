/*
 * Stand-in for the server platform: the error of a foundation call.
 */
package com.lanvebex.enovia.e6wv2.foundation;

public class FoundationException extends Exception {
	private static final long serialVersionUID = 1L;

	public FoundationException(String message) {
		super(message);
	}
}
