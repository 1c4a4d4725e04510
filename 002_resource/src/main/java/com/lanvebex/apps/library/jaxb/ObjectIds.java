/*
 * Root XML element listing object ids; the list starts empty and is filled through its getter.
 */
package com.lanvebex.apps.library.jaxb;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * A list of object ids.
 */
@XmlRootElement
public class ObjectIds {
	private List<ObjectId> objectId = new ArrayList<>();

	public List<ObjectId> getObjectId() {
		return objectId;
	}
}
