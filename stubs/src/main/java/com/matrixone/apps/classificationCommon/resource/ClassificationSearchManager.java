/*
 * Stand-in for the server platform: answers the classification widget's Search/search requests from the stand-in database.
 */
package com.matrixone.apps.classificationCommon.resource;

import jakarta.json.JsonObject;
import com.matrixone.apps.classificationCommon.jaxb.SearchReq;
import com.matrixone.apps.classificationCommon.resource.dataProvider.ClassificationModelProvider;
import matrix.db.Context;

public class ClassificationSearchManager {
	public static JsonObject getData(Context context, SearchReq request, String realPath, ClassificationModelProvider provider) throws Exception {
		throw new UnsupportedOperationException("S1 Search/search");
	}
}
