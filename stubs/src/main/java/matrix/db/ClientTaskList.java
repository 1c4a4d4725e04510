/*
 * Stand-in for the server platform: the client task messages of a context.
 */
package matrix.db;

import java.util.ArrayList;

public class ClientTaskList extends ArrayList<ClientTask> {
	private static final long serialVersionUID = 1L;
}
