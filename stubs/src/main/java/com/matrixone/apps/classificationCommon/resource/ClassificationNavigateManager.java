/*
 * Stand-in for the server platform: answers the classification widget's Navigate/navigate requests from the stand-in database.
 */
package com.matrixone.apps.classificationCommon.resource;

import jakarta.json.JsonObject;
import com.matrixone.apps.classificationCommon.jaxb.NavigateReq;
import com.matrixone.apps.classificationCommon.resource.dataProvider.ClassificationModelProvider;
import matrix.db.Context;

public class ClassificationNavigateManager {
	public static JsonObject getData(Context context, NavigateReq request, ClassificationModelProvider provider) throws Exception {
		throw new UnsupportedOperationException("S3 Navigate/navigate");
	}
}
