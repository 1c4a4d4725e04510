/*
 * Stand-in for the server platform: a relationship definition and the types allowed at its ends.
 */
package matrix.db;

import java.util.List;

import com.lanvebex.platform.standin.Db;

import matrix.util.MatrixException;

public class RelationshipType {
	private final String name;

	public RelationshipType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void open(Context context) throws MatrixException {
		if (!Db.get().rels.containsKey(name))
			throw new MatrixException("Relationship '" + name + "' does not exist");
	}

	public void close(Context context) {
	}

	public BusinessTypeList getFromTypes(Context context, boolean unused) {
		return withSubtypes(Db.get().rels.get(name).from);
	}

	public BusinessTypeList getToTypes(Context context, boolean unused) {
		return withSubtypes(Db.get().rels.get(name).to);
	}

	/** The types named at one end and all the types derived from them. */
	private static BusinessTypeList withSubtypes(List<String> ends) {
		Db db = Db.get();
		BusinessTypeList list = new BusinessTypeList();
		for (String t : db.types.keySet())
			for (String end : ends)
				if (db.isKindOf(t, end)) {
					list.add(new BusinessType(t));
					break;
				}
		return list;
	}
}
