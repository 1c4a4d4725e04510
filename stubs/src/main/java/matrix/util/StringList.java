/*
 * Stand-in for the server platform: a list of strings.
 */
package matrix.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class StringList extends ArrayList<String> {
	private static final long serialVersionUID = 1L;

	public StringList() {
	}

	public StringList(int size) {
		super(size);
	}

	public StringList(String s) {
		add(s);
	}

	public StringList(String[] s) {
		super(Arrays.asList(s));
	}

	public StringList(Collection<String> c) {
		super(c);
	}

	public void addElement(String s) {
		add(s);
	}
}
