/*
 * Stand-in for the server platform: a business object of the stand-in database, found by its id or
 * physical id.
 */
package matrix.db;

import java.util.LinkedHashMap;
import java.util.Map;

import com.lanvebex.platform.standin.Db;
import com.lanvebex.platform.standin.Selects;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class BusinessObject {
	protected String objectId;

	public BusinessObject() {
	}

	public BusinessObject(String id) {
		this.objectId = id;
	}

	public String getObjectId() {
		return objectId;
	}

	/** The database record; a missing object is an error. */
	protected Db.Bus bus() throws MatrixException {
		return Db.get().existing(objectId);
	}

	public void open(Context context) throws MatrixException {
		bus();
	}

	public void close(Context context) {
	}

	public boolean exists(Context context) {
		return Db.get().find(objectId) != null;
	}

	public String getName() throws MatrixException {
		return bus().name;
	}

	public String getPhysicalId(Context context) throws MatrixException {
		return bus().physicalid;
	}

	public BusinessObjectWithSelect select(Context context, StringList selects) throws MatrixException {
		return select(context, selects, false);
	}

	/** The values of the selects, several values of one select joined by the bell character. */
	public BusinessObjectWithSelect select(Context context, StringList selects, boolean unused) throws MatrixException {
		Db.Bus b = bus();
		Map<String, String> data = new LinkedHashMap<>();
		for (String s : selects)
			data.put(s, Selects.one(context.getUser(), b, s, "\u0007"));
		return new BusinessObjectWithSelect(b.id, data);
	}
}
