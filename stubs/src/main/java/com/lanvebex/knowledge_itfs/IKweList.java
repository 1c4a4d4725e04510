/*
 * Stand-in for the server platform: a list of the knowledge engine; positions start at 1.
 */
package com.lanvebex.knowledge_itfs;

public interface IKweList extends IKweInstance {
	void InsertItem(int position, IKweValue value);
}
