/*
 * Stand-in for the server platform: a business type.
 */
package matrix.db;

import java.util.List;

import com.lanvebex.platform.standin.Db;

import matrix.util.StringList;

public class BusinessType {
	private final String name;

	public BusinessType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isAbstract(Context context) {
		return Db.get().types.get(name).isAbstract;
	}

	/** The parents, nearest first. */
	public StringList getParents(Context context) {
		List<String> chain = Db.get().typeChain(name);
		return new StringList(chain.subList(1, chain.size()));
	}
}
