/*
 * Stand-in for the server platform: answers the classification widget's getContentDetails requests from the stand-in database.
 */
package com.matrixone.apps.classificationCommon.resource;

import jakarta.json.JsonObject;
import com.matrixone.apps.classificationCommon.jaxb.FetchContentReq;
import com.matrixone.apps.classificationCommon.resource.dataProvider.ClassificationModelProvider;
import matrix.db.Context;

public class ClassificationFetchManager {
	public static JsonObject getData(Context context, FetchContentReq request, String realPath, String type, ClassificationModelProvider provider) throws Exception {
		throw new UnsupportedOperationException("I2 getContentDetails");
	}
}
