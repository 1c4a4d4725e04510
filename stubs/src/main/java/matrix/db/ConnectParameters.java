/*
 * Stand-in for the server platform: what DomainObject.connect needs to make a connection.
 */
package matrix.db;

public class ConnectParameters {
	private boolean from;
	private String relType;
	private BusinessObject target;

	public void setFrom(boolean from) {
		this.from = from;
	}

	public boolean isFrom() {
		return from;
	}

	public void setRelType(String relType) {
		this.relType = relType;
	}

	public String getRelType() {
		return relType;
	}

	public void setTarget(BusinessObject target) {
		this.target = target;
	}

	public BusinessObject getTarget() {
		return target;
	}
}
