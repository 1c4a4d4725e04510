/*
 * Stand-in for the server platform: a list of the knowledge engine; positions start at 1.
 */
package com.lanvebex.knowledge_itfs;

import java.util.ArrayList;

public class KweList extends ArrayList<IKweValue> implements IKweList {
	private static final long serialVersionUID = 1L;

	@Override
	public void InsertItem(int position, IKweValue value) {
		add(position - 1, value);
	}

	@Override
	public Object getRealObject() {
		return this;
	}
}
