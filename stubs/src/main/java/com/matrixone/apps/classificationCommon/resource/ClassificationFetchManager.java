/*
 * Stand-in for the server platform: answers the classification widget's getContentDetails requests from the stand-in database.
 */
package com.matrixone.apps.classificationCommon.resource;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.lanvebex.platform.restServices.JsonWebApplicationException;
import com.lanvebex.platform.standin.Db;
import com.lanvebex.platform.standin.Selects;
import com.matrixone.apps.classificationCommon.jaxb.FetchContentReq;
import com.matrixone.apps.classificationCommon.resource.dataProvider.ClassificationModelProvider;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.ws.rs.core.Response;
import matrix.db.Context;

public class ClassificationFetchManager {
	/**
	 * {"member":[{physicalid, type, <select>: value (an array when several), classification_attributes:
	 * {name: value}, ...}]}, one member per requested object. The values of person predicates are the
	 * persons' full names. For type "ClassifiedItem" each member adds the classes holding it over the
	 * provider's content relationship; for a taxonomy type, the type's taxonomy path.
	 */
	public static JsonObject getData(Context context, FetchContentReq request, String realPath, String type, ClassificationModelProvider provider) throws Exception {
		if (request.getPhysicalid() == null || request.getPhysicalid().isEmpty())
			throw new JsonWebApplicationException(Response.Status.BAD_REQUEST, "BAD_REQUEST", "physicalid is required");
		Set<String> persons = request.getPerson_predicate() == null ? Set.of() : request.getPerson_predicate();
		Set<String> selects = new LinkedHashSet<>();
		for (List<String> list : List.of(nonNull(request.getSelect_predicate()), List.copyOf(persons), nonNull(request.getCompute_select_bo())))
			selects.addAll(list);
		JsonArrayBuilder members = Json.createArrayBuilder();
		for (String id : request.getPhysicalid()) {
			Db.Bus b = ClassificationModel.bus(id);
			JsonObjectBuilder member = Json.createObjectBuilder().add("physicalid", b.physicalid).add("type", b.type);
			for (String s : selects) {
				List<String> values = Selects.eval(context.getUser(), b, s);
				if (persons.contains(s))
					values = values.stream().map(p -> Db.get().persons.containsKey(p) ? Db.get().persons.get(p).fullName : p).toList();
				if (values.size() == 1)
					member.add(s, values.get(0));
				else
					member.add(s, Json.createArrayBuilder(values));
			}
			JsonObjectBuilder attributes = Json.createObjectBuilder();
			for (String a : nonNull(request.getClassification_attribute()))
				if (b.attributes.containsKey(a))
					attributes.add(a, b.attributes.get(a));
			member.add("classification_attributes", attributes);
			if ("ClassifiedItem".equals(type)) {
				JsonArrayBuilder classes = Json.createArrayBuilder();
				for (Db.Bus c : ClassificationModel.related(b, List.of(provider.getClassifiedItemRelation()), false))
					classes.add(ClassificationModel.item(c, provider));
				member.add("classes", classes);
			} else if (provider.getFlattenedTaxonomiesForTypes().containsKey(type))
				member.add("taxonomies", Json.createArrayBuilder(provider.getFlattenedTaxonomiesForTypes().get(type)));
			members.add(member);
		}
		return Json.createObjectBuilder().add("member", members).build();
	}

	private static List<String> nonNull(List<String> list) {
		return list == null ? List.of() : list;
	}
}
