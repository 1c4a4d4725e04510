/*
 * Stand-in for the server platform: what a user may do on one object.
 */
package matrix.db;

import com.lanvebex.platform.standin.Db;
import com.lanvebex.platform.standin.Rights;

public class Access {
	private final String user;
	private final Db.Bus bus;

	public Access(String user, Db.Bus bus) {
		this.user = user;
		this.bus = bus;
	}

	public boolean hasModifyAccess() {
		return Rights.has(user, bus, "modify");
	}

	public boolean hasFromConnectAccess() {
		return Rights.has(user, bus, "fromconnect");
	}

	public boolean hasFromDisconnectAccess() {
		return Rights.has(user, bus, "fromdisconnect");
	}
}
