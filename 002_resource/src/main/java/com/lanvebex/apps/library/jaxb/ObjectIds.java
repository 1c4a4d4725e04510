package com.lanvebex.apps.library.jaxb;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of object ids.
 */
public class ObjectIds {
	private List<ObjectId> objectId = new ArrayList<>();

	public List<ObjectId> getObjectId() {
		return objectId;
	}
}
