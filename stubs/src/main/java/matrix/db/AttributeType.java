/*
 * Stand-in for the server platform: an attribute definition.
 */
package matrix.db;

import com.lanvebex.platform.standin.Db;

import matrix.util.MatrixException;

public class AttributeType {
	private final String name;
	private Db.Attr attr;

	public AttributeType(String name) {
		this.name = name;
	}

	public void open(Context context) throws MatrixException {
		attr = Db.get().attrs.get(name);
		if (attr == null)
			throw new MatrixException("Attribute '" + name + "' does not exist");
	}

	public void close(Context context) {
	}

	public String getDescription() {
		return attr.description;
	}

	public String getDefaultValue() {
		return attr.defaultValue;
	}
}
