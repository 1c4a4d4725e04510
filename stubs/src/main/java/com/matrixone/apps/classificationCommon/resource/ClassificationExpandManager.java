/*
 * Stand-in for the server platform: answers the classification widget's Expand/expand requests from the stand-in database.
 */
package com.matrixone.apps.classificationCommon.resource;

import jakarta.json.JsonObject;
import com.matrixone.apps.classificationCommon.jaxb.ExpandReq;
import com.matrixone.apps.classificationCommon.resource.dataProvider.ClassificationModelProvider;
import matrix.db.Context;

public class ClassificationExpandManager {
	public static JsonObject getData(Context context, ExpandReq request, String realPath, ClassificationModelProvider provider) throws Exception {
		throw new UnsupportedOperationException("S2 Expand/expand");
	}
}
