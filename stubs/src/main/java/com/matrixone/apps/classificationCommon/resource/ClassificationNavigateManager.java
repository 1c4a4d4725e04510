/*
 * Stand-in for the server platform: answers the classification widget's Navigate/navigate requests from the stand-in database.
 */
package com.matrixone.apps.classificationCommon.resource;

import java.util.ArrayList;
import java.util.List;

import com.lanvebex.platform.standin.Db;
import com.matrixone.apps.classificationCommon.jaxb.NavigateReq;
import com.matrixone.apps.classificationCommon.resource.dataProvider.ClassificationModelProvider;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import matrix.db.Context;

public class ClassificationNavigateManager {
	/**
	 * {"paths":[[item]]}: every path from an object of the provider's root types down the
	 * provider's relations to the requested object, root first.
	 */
	public static JsonObject getData(Context context, NavigateReq request, ClassificationModelProvider provider) throws Exception {
		List<List<Db.Bus>> paths = new ArrayList<>();
		up(ClassificationModel.bus(request.getPhysicalid()), new ArrayList<>(), provider, paths);
		JsonArrayBuilder out = Json.createArrayBuilder();
		for (List<Db.Bus> path : paths) {
			JsonArrayBuilder p = Json.createArrayBuilder();
			for (Db.Bus b : path)
				p.add(ClassificationModel.item(b, provider));
			out.add(p);
		}
		return Json.createObjectBuilder().add("paths", out).build();
	}

	/** Climbs from the object toward the roots; below holds the objects already passed, root first. */
	private static void up(Db.Bus b, List<Db.Bus> below, ClassificationModelProvider provider, List<List<Db.Bus>> paths) {
		List<Db.Bus> path = new ArrayList<>(below);
		path.add(0, b);
		if (ClassificationModel.isKindOfAny(b.type, provider.getRootTypes())) {
			paths.add(path);
			return;
		}
		for (Db.Bus parent : ClassificationModel.related(b, provider.getAllRelations(), false))
			if (!path.contains(parent))
				up(parent, path, provider, paths);
	}
}
