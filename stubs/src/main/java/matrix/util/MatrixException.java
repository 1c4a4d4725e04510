/*
 * Stand-in for the server platform: the error of a database call.
 */
package matrix.util;

public class MatrixException extends Exception {
	private static final long serialVersionUID = 1L;

	public MatrixException(String message) {
		super(message);
	}

	public MatrixException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
