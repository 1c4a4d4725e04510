/*
 * Stand-in for the server platform: what the classification managers share: the objects of the
 * application's model (as its ClassificationModelProvider describes it) and their JSON form.
 */
package com.matrixone.apps.classificationCommon.resource;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.lanvebex.platform.restServices.JsonWebApplicationException;
import com.lanvebex.platform.standin.Db;
import com.lanvebex.platform.standin.Expand;
import com.matrixone.apps.classificationCommon.resource.dataProvider.ClassificationModelProvider;

import jakarta.json.Json;
import jakarta.json.JsonObjectBuilder;
import jakarta.ws.rs.core.Response;

final class ClassificationModel {
	private ClassificationModel() {
	}

	/** The object with this physical id or id; a missing one is answered 404. */
	static Db.Bus bus(String id) {
		Db.Bus b = Db.get().find(id);
		if (b == null)
			throw new JsonWebApplicationException(Response.Status.NOT_FOUND, "NOT_FOUND", "Object '" + id + "' does not exist");
		return b;
	}

	static boolean isKindOfAny(String type, List<String> types) {
		return types.stream().anyMatch(t -> Db.get().isKindOf(type, t));
	}

	/** The objects of the provider's root types, by name. */
	static List<Db.Bus> roots(ClassificationModelProvider provider) {
		List<Db.Bus> roots = new ArrayList<>();
		for (Db.Bus b : Db.get().objects.values())
			if (isKindOfAny(b.type, provider.getRootTypes()))
				roots.add(b);
		roots.sort(Comparator.comparing(b -> b.name));
		return roots;
	}

	/** The objects one connection of the relationships away: at its to end (down) or at its from end. */
	static List<Db.Bus> related(Db.Bus b, List<String> relationships, boolean down) {
		List<Db.Bus> list = new ArrayList<>();
		for (Expand.Hop hop : Expand.walk(b.id, String.join(",", relationships), null, !down, down, 1))
			list.add(hop.bus());
		return list;
	}

	/** id (the physical id), type, title (else the name), state, description, policy; taxonomy types add their taxonomy path. */
	static JsonObjectBuilder item(Db.Bus b, ClassificationModelProvider provider) {
		String title = b.attributes.getOrDefault("Title", "");
		JsonObjectBuilder o = Json.createObjectBuilder().add("id", b.physicalid).add("type", b.type)
				.add("title", title.isEmpty() ? b.name : title).add("state", b.current).add("description", b.description)
				.add("policy", b.policy);
		List<String> taxonomy = provider.getFlattenedTaxonomiesForTypes().get(b.type);
		if (taxonomy != null)
			o.add("taxonomies", Json.createArrayBuilder(taxonomy));
		return o;
	}

	static boolean isBlank(String s) {
		return s == null || s.isBlank();
	}
}
