/*
 * Stand-in for the server platform: runs an MQL command and keeps its result or its error.
 */
package matrix.db;

import java.util.List;

import com.lanvebex.platform.standin.Mql;

public class MQLCommand {
	private String result = "", error = "";

	public boolean executeCommand(Context context, String command, List<String> args) {
		try {
			result = Mql.execute(context, command, args);
			error = "";
			return true;
		} catch (Exception e) {
			result = "";
			error = e.getMessage();
			return false;
		}
	}

	public String getError() {
		return error;
	}
}
