/*
 * Stand-in for the server platform: answers the classification widget's Expand/expand requests from the stand-in database.
 */
package com.matrixone.apps.classificationCommon.resource;

import java.util.List;
import java.util.Map;

import com.lanvebex.platform.standin.Db;
import com.lanvebex.platform.standin.Selects;
import com.matrixone.apps.classificationCommon.jaxb.ExpandReq;
import com.matrixone.apps.classificationCommon.resource.dataProvider.ClassificationModelProvider;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import matrix.db.Context;

public class ClassificationExpandManager {
	/**
	 * {"data":[item with "columns":[{type:"Attribute",name:field,value}]]}: the objects one
	 * connection of the provider's relations below the root, or the root objects when no root is
	 * given; one column per requested field, its value the field read as a select.
	 */
	public static JsonObject getData(Context context, ExpandReq request, String realPath, ClassificationModelProvider provider) throws Exception {
		List<Db.Bus> children = ClassificationModel.isBlank(request.getRoot()) ? ClassificationModel.roots(provider)
				: ClassificationModel.related(ClassificationModel.bus(request.getRoot()), provider.getAllRelations(), true);
		JsonArrayBuilder data = Json.createArrayBuilder();
		for (Db.Bus b : children) {
			JsonArrayBuilder columns = Json.createArrayBuilder();
			if (request.getRequestedFields() != null)
				for (Map<String, Object> f : request.getRequestedFields()) {
					String field = String.valueOf(f.get("field"));
					columns.add(Json.createObjectBuilder().add("type", "Attribute").add("name", field)
							.add("value", Selects.one(context.getUser(), b, field, ",")));
				}
			data.add(ClassificationModel.item(b, provider).add("columns", columns));
		}
		return Json.createObjectBuilder().add("data", data).build();
	}
}
