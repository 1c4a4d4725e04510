/*
 * Stand-in for the server platform: a comma-joined name pattern.
 */
package matrix.util;

public class Pattern {
	private String pattern;

	public Pattern(String pattern) {
		this.pattern = pattern;
	}

	public void addPattern(String p) {
		pattern = pattern == null || pattern.isEmpty() ? p : pattern + "," + p;
	}

	public String getPattern() {
		return pattern;
	}
}
