/*
 * Stand-in for the server platform: a user's session on the stand-in database. It holds the user
 * (and the users pushed over it), the locale, the open transaction and the client task messages.
 */
package matrix.db;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

import com.lanvebex.platform.standin.Db;

import matrix.util.MatrixException;

public class Context {
	private String user, password, tenant = "";
	private Locale locale = Locale.US;
	private final Deque<String> pushed = new ArrayDeque<>();
	private Db snapshot;
	private final ClientTaskList clientTasks = new ClientTaskList();

	/** The session's settings; its language follows the context's locale. */
	public class Session {
		public String getLanguage() {
			return locale.toLanguageTag();
		}
	}

	public Context(String host) {
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** Signs the user in: an unknown user or a wrong password is refused. */
	public void connect() throws MatrixException {
		Db.Person p = Db.get().persons.get(user);
		if (p == null || !p.password.equals(password))
			throw new MatrixException("Authentication failed for user '" + user + "'");
	}

	/** The user the calls run as: the last one pushed, else the signed-in user. */
	public String getUser() {
		return pushed.isEmpty() ? user : pushed.peek();
	}

	public String getTenant() {
		return tenant;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public Session getSession() {
		return new Session();
	}

	public ClientTaskList getClientTasks() {
		return clientTasks;
	}

	/** Stand-in only: used by ContextUtil. */
	public void push(String u) {
		pushed.push(u);
	}

	/** Stand-in only: used by ContextUtil. */
	public void pop() {
		if (!pushed.isEmpty())
			pushed.pop();
	}

	/** Stand-in only: the database copy taken when the open transaction started, or null. */
	public Db getSnapshot() {
		return snapshot;
	}

	public void setSnapshot(Db snapshot) {
		this.snapshot = snapshot;
	}
}
