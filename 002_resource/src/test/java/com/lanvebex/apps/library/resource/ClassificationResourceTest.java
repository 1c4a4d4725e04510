/*
 * Drives the /class endpoints for reading, listing, creating, updating, moving, removing and
 * deleting classes and for attaching reference documents, together with the attribute groups of a
 * classified item. Answers are read as JSON and their names compared through two helpers: one
 * sorted, for lists whose order is not checked, one in answer order, for inherited groups. Some
 * tests first use /library endpoints to put a class in place before the /class request under test.
 */
package com.lanvebex.apps.library.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.lanvebex.platform.standin.Db;

import jakarta.json.JsonObject;

/**
 * The /class jobs, and the attribute groups of a classified item, which the same program gives.
 */
class ClassificationResourceTest extends RestTestSupport {

	@Test
	void readsOneClass() throws Exception {
		// title and classificationUsage are read from the class; an id with one character changed
		// answers 400.
		JsonObject screws = call("GET", "/class/" + SCREWS, "libuser", null).json();
		assertEquals("Screws", screws.getString("title"));
		assertEquals("Definition", screws.getString("classificationUsage"));
		assertEquals(400, call("GET", "/class/" + FASTENERS.replace('1', '9'), "libuser", null).status());
	}

	@Test
	void listsAllClassesByName() throws Exception {
		assertEquals(List.of("EAR99", "EAR99 Hardware", "Fasteners", "Norm Bolts", "Resistors", "Screws"),
				classNames(call("GET", "/class/classes", "libuser", null).json(), "clazz"));
	}

	@Test
	void listsSubclassesOfAClass() throws Exception {
		// Only direct subclasses are listed: FASTENERS gives Screws, and SCREWS gives none.
		assertEquals(List.of("Screws"), classNames(call("GET", "/class/" + FASTENERS + "/classes", "libuser", null).json(), "clazz"));
		assertEquals(List.of(), classNames(call("GET", "/class/" + SCREWS + "/classes", "libuser", null).json(), "clazz"));
	}

	@Test
	void listsItemsClassifiedDirectlyInAClass() throws Exception {
		// Only direct classification counts: FASTENERS, above SCREWS, lists no items.
		assertEquals(List.of("Hex Screw M4"),
				classNames(call("GET", "/class/" + SCREWS + "/classifiedItems", "libuser", null).json(), "classifiedItem"));
		assertEquals(List.of("Bolt M8"),
				classNames(call("GET", "/class/" + NORM_BOLTS + "/classifiedItems", "libuser", null).json(), "classifiedItem"));
		assertEquals(List.of(), classNames(call("GET", "/class/" + FASTENERS + "/classifiedItems", "libuser", null).json(), "classifiedItem"));
	}

	@Test
	void givesTheOwnAndInheritedAttributeGroupsOfAClassAndOfAnItemsClasses() throws Exception {
		// The class's own generated group comes first, then the inherited one; an item gets the
		// groups of its classes, and unclassified WASHER gets none.
		JsonObject groups = call("GET", "/class/" + SCREWS + "/attributeGroups", "libuser", null).json();
		assertEquals(List.of("Generated" + SCREWS, "Generated" + FASTENERS), groupNames(groups));
		assertEquals(List.of("Length", "Color"), groups.getJsonArray("attributeGroup").getJsonObject(0).getJsonArray("attributes")
				.getValuesAs(jakarta.json.JsonString::getString));
		assertEquals(groupNames(groups), groupNames(call("GET", "/classifiedItem/" + HEX_SCREW + "/attributes", "libuser", null).json()));
		assertEquals(List.of("Generated" + NORM_BOLTS), groupNames(call("GET", "/classifiedItem/" + BOLT + "/attributes", "libuser", null).json()));
		assertEquals(List.of(), groupNames(call("GET", "/classifiedItem/" + WASHER + "/attributes", "libuser", null).json()));
	}

	@Test
	void givesTheParentAsAClassOrALibrary() throws Exception {
		// The parent of SCREWS is a class with usage Definition, that of NORM_BOLTS a General
		// Library with usage Standard; LIBRARY has none and answers 400.
		JsonObject fasteners = call("GET", "/class/" + SCREWS + "/parent", "libuser", null).json();
		assertEquals(FASTENERS, fasteners.getString("physicalid"));
		assertEquals("Definition", fasteners.getString("classificationUsage"));
		JsonObject library = call("GET", "/class/" + NORM_BOLTS + "/parent", "libuser", null).json();
		assertEquals("General Library", library.getString("type"));
		assertEquals("Standard", library.getString("classificationUsage"));
		assertEquals(400, call("GET", "/class/" + LIBRARY + "/parent", "libuser", null).status());
	}

	@Test
	void createsAClassAtTheLocationItGives() throws Exception {
		String body = "{\"type\":\"General Class\",\"name\":\"Washers\"}";
		// A created class answers 201 with a Location ending in the new id, which is then
		// readable.
		Answer created = call("POST", "/class/create", "librarian", body);
		assertEquals(201, created.status());
		String id = created.location().substring(created.location().lastIndexOf('/') + 1);
		assertTrue(created.location().endsWith("/resources/IPClassificationReuse/class/" + id));
		assertEquals("Washers", call("GET", "/class/" + id, "libuser", null).json().getString("title"));
		// The same name again and a non-class type both answer 400; libuser gets 403.
		assertEquals(400, call("POST", "/class/create", "librarian", body).status());
		assertEquals(400, call("POST", "/class/create", "librarian", "{\"type\":\"Part\",\"name\":\"Pins\"}").status());
		assertEquals(403, call("POST", "/class/create", "libuser", "{\"type\":\"General Class\",\"name\":\"Pins\"}").status());
	}

	@Test
	void addsClassesUnderAClassButNeverUnderThemselves() throws Exception {
		// FASTENERS is first taken out of LIBRARY; adding it under its own subclass SCREWS answers
		// 400, under RESISTORS 200, and the library above SCREWS is then found through both.
		call("POST", "/library/" + LIBRARY + "/removeClass", "librarian", "{\"id\":\"" + FASTENERS + "\"}");
		String fasteners = "{\"objectId\":[{\"id\":\"" + FASTENERS + "\"}]}";
		assertEquals(400, call("POST", "/class/" + SCREWS + "/addClasses", "librarian", fasteners).status());
		assertEquals(200, call("POST", "/class/" + RESISTORS + "/addClasses", "librarian", fasteners).status());
		assertEquals(RESISTORS, call("GET", "/class/" + FASTENERS + "/parent", "libuser", null).json().getString("physicalid"));
		assertEquals("Standard Parts", call("GET", "/class/" + SCREWS + "/parentLibrary", "libuser", null).json().getString("name"));
	}

	@Test
	void deletesOnlyAClassThatHoldsNoClassNorItem() throws Exception {
		for (String full : List.of(FASTENERS, SCREWS)) {
			// A refusal still answers 200 with the reason in error: FASTENERS holds SCREWS and
			// SCREWS holds HEX_SCREW.
			Answer refused = call("POST", "/class/" + full + "/delete", "librarian", null);
			assertEquals(200, refused.status());
			assertTrue(refused.json().getString("error").contains("still holds classes or items"));
		}
		// An empty class made through /library createClass can be deleted, leaving FASTENERS with
		// only Screws.
		String empty = call("POST", "/library/" + FASTENERS + "/createClass", "librarian", "{\"type\":\"General Class\"}").json()
				.getJsonObject("createdClassObj").getString("classPhysicalId");
		assertEquals(200, call("POST", "/class/" + empty + "/delete", "librarian", null).status());
		assertEquals(null, Db.get().find(empty));
		assertEquals(List.of("Screws"), classNames(call("GET", "/class/" + FASTENERS + "/classes", "libuser", null).json(), "clazz"));
	}

	@Test
	void removesAClassKeepingItsInheritedAttributesOnlyWithCarryOver() throws Exception {
		String screws = "{\"id\":\"" + SCREWS + "\"}";
		// With carryOver=true SCREWS loses the FASTENERS group but copies Material into its own,
		// after Length and Color.
		assertEquals(200, call("POST", "/class/" + FASTENERS + "/removeClass?carryOver=true", "librarian", screws).status());
		assertEquals(List.of("Generated" + SCREWS), groupNames(call("GET", "/class/" + SCREWS + "/attributeGroups", "libuser", null).json()));
		assertEquals(List.of("Length", "Color", "Material"), Db.get().interfaces.get("Generated" + SCREWS).attributes);
		// A second removal, with SCREWS no longer under FASTENERS, answers 400.
		assertEquals(400, call("POST", "/class/" + FASTENERS + "/removeClass", "librarian", screws).status());
		call("POST", "/class/" + FASTENERS + "/addClasses", "librarian", "{\"objectId\":[" + screws + "]}");
		// After re-adding, removal with carryOver=false keeps the copied Material, and derived is
		// empty.
		assertEquals(200, call("POST", "/class/" + FASTENERS + "/removeClass?carryOver=false", "librarian", screws).status());
		assertEquals(List.of("Length", "Color", "Material"), Db.get().interfaces.get("Generated" + SCREWS).attributes);
		assertTrue(Db.get().interfaces.get("Generated" + SCREWS).derived.isEmpty());
	}

	@Test
	void updatesAClass() throws Exception {
		String body = "{\"name\":\"Bolts\",\"title\":\"All bolts\",\"description\":\"threaded\"}";
		// Name, title and description are all written; renaming to the existing Fasteners answers
		// 400, and libuser gets 403.
		assertEquals(200, call("POST", "/class/" + SCREWS + "/update", "librarian", body).status());
		JsonObject screws = call("GET", "/class/" + SCREWS, "libuser", null).json();
		assertEquals(List.of("Bolts", "All bolts", "threaded"),
				List.of(screws.getString("name"), screws.getString("title"), screws.getString("description")));
		assertEquals(400, call("POST", "/class/" + SCREWS + "/update", "librarian", "{\"name\":\"Fasteners\"}").status());
		assertEquals(403, call("POST", "/class/" + SCREWS + "/update", "libuser", "{\"title\":\"x\"}").status());
	}

	@Test
	void movesAClassAndItsInheritanceButNotUnderItself() throws Exception {
		// SCREWS moves under RESISTORS and now inherits its group; moving RESISTORS under its own
		// child SCREWS answers 400 and leaves it under LIBRARY.
		assertEquals(200, call("POST", "/class/" + SCREWS + "/moveClass", "librarian", "{\"id\":\"" + RESISTORS + "\"}").status());
		assertEquals(RESISTORS, call("GET", "/class/" + SCREWS + "/parent", "libuser", null).json().getString("physicalid"));
		assertEquals(List.of("Generated" + SCREWS, "Generated" + RESISTORS),
				groupNames(call("GET", "/class/" + SCREWS + "/attributeGroups", "libuser", null).json()));
		Answer loop = call("POST", "/class/" + RESISTORS + "/moveClass?carryOver=true", "librarian", "{\"id\":\"" + SCREWS + "\"}");
		assertEquals(400, loop.status());
		assertEquals(LIBRARY, call("GET", "/class/" + RESISTORS + "/parent", "libuser", null).json().getString("physicalid"));
	}

	@Test
	void readsReferenceDocumentsOfAClass() throws Exception {
		// Attached documents are read back as objectId entries; a class without any gives an empty
		// array.
		call("POST", "/class/" + SCREWS + "/setAttachedDocuments", "librarian", "{\"objectId\":[{\"id\":\"" + SCREW_SPEC + "\"}]}");
		JsonObject documents = call("GET", "/class/" + SCREWS + "/getAttachedDocuments", "librarian", null).json();
		assertEquals(SCREW_SPEC, documents.getJsonArray("objectId").getJsonObject(0).getString("id"));
		assertEquals(0, call("GET", "/class/" + FASTENERS + "/getAttachedDocuments", "librarian", null).json().getJsonArray("objectId").size());
	}

	@Test
	void attachesDocumentsToClassesOnly() throws Exception {
		String documents = "{\"objectId\":[{\"id\":\"" + SCREW_SPEC + "\"},{\"id\":\"" + DATASHEET + "\"}]}";
		// LIBRARY is not a class and answers 500; attaching the same two documents again answers
		// 400.
		assertEquals(500, call("POST", "/class/" + LIBRARY + "/setAttachedDocuments", "librarian", documents).status());
		assertEquals(200, call("POST", "/class/" + RESISTORS + "/setAttachedDocuments", "librarian", documents).status());
		assertEquals(2, call("GET", "/class/" + RESISTORS + "/getAttachedDocuments", "librarian", null).json().getJsonArray("objectId").size());
		assertEquals(400, call("POST", "/class/" + RESISTORS + "/setAttachedDocuments", "librarian", documents).status());
	}

	@Test
	void givesTheLibraryAboveAClass() throws Exception {
		assertEquals(LIBRARY, call("GET", "/class/" + SCREWS + "/parentLibrary", "libuser", null).json().getString("physicalid"));
		// For this literal class id the library above is of type Export Control Library.
		JsonObject export = call("GET", "/class/B0000000000000000000000000000006/parentLibrary", "libuser", null).json();
		assertEquals("Export Control Library", export.getString("type"));
	}

	private static List<String> classNames(JsonObject list, String key) {
		// Names are sorted, so expected lists are written alphabetically whatever order the
		// endpoint gives.
		return list.getJsonArray(key).stream().map(v -> v.asJsonObject().getString("name")).sorted().toList();
	}

	private static List<String> groupNames(JsonObject groups) {
		// Answer order is kept, so own and inherited groups must come in the expected order.
		return groups.getJsonArray("attributeGroup").stream().map(v -> v.asJsonObject().getString("name")).toList();
	}
}
