/*
 * Stand-in for the server platform: answers the classification widget's Search/search requests from the stand-in database.
 */
package com.matrixone.apps.classificationCommon.resource;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import com.lanvebex.platform.standin.Db;
import com.matrixone.apps.classificationCommon.jaxb.SearchReq;
import com.matrixone.apps.classificationCommon.resource.dataProvider.ClassificationModelProvider;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import matrix.db.Context;

public class ClassificationSearchManager {
	/**
	 * {"results":[item]}: the taxonomy items and contents under the request's root (else the root
	 * objects and all under them) whose name or title contains the query, ignoring case. The walk
	 * goes down the provider's relations from objects of its taxonomy types only.
	 */
	public static JsonObject getData(Context context, SearchReq request, String realPath, ClassificationModelProvider provider) throws Exception {
		String query = request.getQuery() == null ? "" : request.getQuery().toLowerCase(Locale.ROOT);
		Db.Bus root = ClassificationModel.isBlank(request.getRoot()) ? null : ClassificationModel.bus(request.getRoot());
		Deque<Db.Bus> todo = new ArrayDeque<>(root == null ? ClassificationModel.roots(provider) : List.of(root));
		Set<String> seen = new HashSet<>();
		JsonArrayBuilder results = Json.createArrayBuilder();
		while (!todo.isEmpty()) {
			Db.Bus b = todo.poll();
			if (!seen.add(b.id))
				continue;
			String title = b.attributes.getOrDefault("Title", "");
			if (b != root && (b.name.toLowerCase(Locale.ROOT).contains(query) || title.toLowerCase(Locale.ROOT).contains(query)))
				results.add(ClassificationModel.item(b, provider));
			if (ClassificationModel.isKindOfAny(b.type, provider.getAllTypes()))
				todo.addAll(ClassificationModel.related(b, provider.getAllRelations(), true));
		}
		return Json.createObjectBuilder().add("results", results).build();
	}
}
