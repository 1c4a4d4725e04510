/*
 * Stand-in for the server platform: a list of objects.
 */
package com.lanvebex.enovia.e6wv2.foundation.jaxb;

import java.util.ArrayList;
import java.util.List;

public class Datacollection {
	private final List<Dataobject> dataobjects = new ArrayList<>();

	public List<Dataobject> getDataobjects() {
		return dataobjects;
	}
}
