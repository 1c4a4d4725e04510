/*
 * Exercises the /library endpoints over HTTP as libuser, librarian or visitor, checking the
 * answers and, for writes, the stored objects in Db. It covers sign-in refusals, listing and
 * reading libraries in JSON and XML, creating, updating and deleting libraries, removing, adding
 * and creating classes, attached documents, and an export followed by an import of a library
 * structure. The helpers at the end build the import and id bodies, turn an exported JSON tree
 * into the XML form the import reads, and collect sorted names from a list answer so that answer
 * order does not matter.
 */
package com.lanvebex.apps.library.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.lanvebex.platform.standin.Db;

import jakarta.json.JsonObject;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

/**
 * The /library jobs and the sign-in they all go through.
 */
class LibraryResourceTest extends RestTestSupport {

	@Test
	void signInRefusesWrongPasswordMissingProductAndMissingRole() throws Exception {
		// A wrong password gives 401, and visitor signs in with the default password but is still
		// refused with 403; libuser may list but not create, and the refused create leaves only
		// the three seeded objects whose type ends in Library.
		assertEquals(401, call("GET", "/library/libraries", "librarian", "wrong", null).status());
		assertEquals(403, call("GET", "/library/libraries", "visitor", null).status());
		Answer create = call("POST", "/library/create", "libuser", "{\"name\":\"Tools\",\"type\":\"General Library\"}");
		assertEquals(403, create.status());
		assertEquals(3, Db.get().objects.values().stream().filter(b -> b.type.endsWith("Library")).count());
	}

	@Test
	void listsLibraries() throws Exception {
		Answer answer = call("GET", "/library/libraries", "libuser", null);
		assertEquals(200, answer.status());
		assertEquals("Catalog Standards", answer.json().getJsonArray("library").getJsonObject(0).getString("name"));
		assertEquals(3, answer.json().getJsonArray("library").size());
	}

	@Test
	void listsLibrariesAndCreatesOneInXml() throws Exception {
		// raw sends no JSON headers, so the answer's format is set only by this Accept header.
		HttpResponse<byte[]> list = raw("GET", "/library/libraries", "libuser", null, "Accept", "application/xml");
		String xml = new String(list.body(), StandardCharsets.UTF_8);
		assertEquals("application/xml", list.headers().firstValue("Content-Type").orElse(""));
		// Splitting on <library> gives one more piece than there are occurrences, so three
		// libraries give four pieces.
		assertEquals(3, xml.split("<library>").length - 1);
		assertTrue(xml.contains("<library><id>") && xml.contains("<name>Catalog Standards</name>"));
		byte[] body = "<library><name>Tools</name><type>General Library</type><title>Tool Library</title></library>"
				.getBytes(StandardCharsets.UTF_8);
		// The XML create carries the same fields as the JSON form; the check finds the new library
		// by its type and its Title attribute.
		assertEquals(200, raw("POST", "/library/create", "librarian", body, "Content-Type", "application/xml").statusCode());
		assertTrue(Db.get().objects.values().stream()
				.anyMatch(b -> b.type.equals("General Library") && "Tool Library".equals(b.attributes.get("Title"))));
	}

	@Test
	void readsOneLibrary() throws Exception {
		JsonObject library = call("GET", "/library/" + LIBRARY, "libuser", null).json();
		assertEquals("Standard Parts", library.getString("title"));
		assertEquals("Definition", library.getString("classificationUsage"));
	}

	@Test
	void createsLibraryWithDefaultUsageAndRefusesBadName() throws Exception {
		// No classificationUsage is sent, so the created library gets Definition; the physical id
		// from the answer is used to read it back.
		Answer answer = call("POST", "/library/create", "librarian",
				"{\"name\":\"Tools\",\"type\":\"General Library\",\"title\":\"Tool Library\"}");
		JsonObject created = answer.json().getJsonObject("createdLibraryObj");
		assertEquals("Definition", created.getString("classificationUsage"));
		JsonObject library = call("GET", "/library/" + created.getString("libraryPhysicalId"), "librarian", null).json();
		assertEquals("Tool Library", library.getString("title"));
		// A # in the name makes the create fail with 400.
		assertEquals(400, call("POST", "/library/create", "librarian", "{\"name\":\"To#ls\",\"type\":\"General Library\"}").status());
	}

	@Test
	void tellsWhoMayManageClassificationAttributes() throws Exception {
		// readOnly is false for librarian and true for libuser.
		assertFalse(call("GET", "/library/canManageClassificationAttributes", "librarian", null).json()
				.getJsonObject("isAuthorized").getBoolean("readOnly"));
		assertTrue(call("GET", "/library/canManageClassificationAttributes", "libuser", null).json()
				.getJsonObject("isAuthorized").getBoolean("readOnly"));
	}

	@Test
	void listsConcreteTypesOnEitherSideOfARelation() throws Exception {
		// Each key of the answer is a type and parent is its parent type, empty for a top type;
		// Electrical Part derives from Part, and DOCUMENTS is not listed.
		JsonObject to = call("GET", "/library/getTypesOnRelation?relation=Classified%20Item", "libuser", null).json();
		assertEquals("Part", to.getJsonObject("Electrical Part").getString("parent"));
		assertFalse(to.containsKey("DOCUMENTS"));
		assertEquals("", to.getJsonObject("General Class").getString("parent"));
		// With side=from the answer lists types that may start a Subclass relation, such as Export
		// Control Library under Libraries, and it leaves out Part.
		JsonObject from = call("GET", "/library/getTypesOnRelation?relation=Subclass&side=from", "libuser", null).json();
		assertEquals("Libraries", from.getJsonObject("Export Control Library").getString("parent"));
		assertFalse(from.containsKey("Part"));
	}

	@Test
	void exportedStructureImportsBackAfterTheLibraryIsGone() throws Exception {
		// The exported JSON tree is turned into a structure file, then the library and its three
		// classes are deleted so that the import must recreate them.
		String xml = xml("Library", call("GET", "/library/" + LIBRARY + "/exportStructure", "librarian", null).json());
		for (String id : List.of(LIBRARY, FASTENERS, SCREWS, RESISTORS))
			Db.get().delete(Db.get().bus(id));
		// A validating import (isValidate true) reports 3 classes to create but creates nothing,
		// since the list still shows only the two other libraries.
		JsonObject check = importStructure(xml, true);
		assertEquals(3, check.getInt("ClassesToCreate"));
		assertEquals(2, call("GET", "/library/libraries", "libuser", null).json().getJsonArray("library").size());
		// The real import recreates the library, found by type, name Standard Parts and revision
		// -, and exporting it again must give exactly the same XML.
		assertEquals("Imported", importStructure(xml, false).getString("Status"));
		String newId = Db.get().find("General Library", "Standard Parts", "-").physicalid;
		assertEquals(xml, xml("Library", call("GET", "/library/" + newId + "/exportStructure", "librarian", null).json()));
	}

	@Test
	void importRefusesMalformedAndInconsistentFilesAndExportRefusesAClass() throws Exception {
		// An unclosed root element is a ParserError.
		assertEquals("ParserError", importStructure("<Library>", false).getString("ErrorType"));
		// Drills is new but Screws already exists elsewhere, so validation fails and Drills is not
		// created either: nothing of a refused file is imported.
		JsonObject refused = importStructure("<Library type='General Library' name='Tools'>"
				+ "<Class type='General Class' name='Drills'/><Class type='General Class' name='Screws'/></Library>", false);
		assertEquals("ValidationError", refused.getString("ErrorType"));
		assertTrue(refused.getString("ErrorDescription").contains("'Screws' already exists elsewhere"));
		assertEquals(null, Db.get().find("General Class", "Drills", "-"));
		// Exporting from a class id rather than a library gives 400.
		assertEquals(400, call("GET", "/library/" + FASTENERS + "/exportStructure", "librarian", null).status());
	}

	@Test
	void listsClassesDirectlyUnderALibrary() throws Exception {
		JsonObject classes = call("GET", "/library/" + LIBRARY + "/classes", "libuser", null).json();
		// Screws, whose parent library is LIBRARY, is absent, so only direct classes are listed.
		assertEquals(List.of("Fasteners", "Resistors"), names(classes, "clazz"));
	}

	@Test
	void deletesOnlyALibraryThatHoldsNoClass() throws Exception {
		// Deleting a library that holds classes still answers 200, with status failure and the
		// reason in error, so callers must read the body and not just the status.
		Answer full = call("POST", "/library/" + LIBRARY + "/delete", "librarian", null);
		assertEquals(200, full.status());
		assertEquals("failure", full.json().getString("status"));
		assertTrue(full.json().getString("error").contains("still holds classes"));
		String empty = call("POST", "/library/create", "librarian", "{\"name\":\"Tools\",\"type\":\"General Library\"}").json()
				.getJsonObject("createdLibraryObj").getString("libraryPhysicalId");
		// A freshly created library holds no class and is deleted; reading it afterwards gives
		// 400, while LIBRARY stays.
		assertEquals(200, call("POST", "/library/" + empty + "/delete", "librarian", null).status());
		assertEquals(400, call("GET", "/library/" + empty, "libuser", null).status());
		assertEquals(200, call("GET", "/library/" + LIBRARY, "libuser", null).status());
	}

	@Test
	void removesAClassFromItsLibraryOnce() throws Exception {
		// Once RESISTORS is detached it is no longer under LIBRARY, so a second remove gives 400.
		assertEquals(200, call("POST", "/library/" + LIBRARY + "/removeClass", "librarian", id(RESISTORS)).status());
		assertEquals(List.of("Fasteners"), names(call("GET", "/library/" + LIBRARY + "/classes", "libuser", null).json(), "clazz"));
		assertEquals(400, call("POST", "/library/" + LIBRARY + "/removeClass", "librarian", id(RESISTORS)).status());
	}

	@Test
	void addsDetachedClassesAllOrNone() throws Exception {
		// RESISTORS is detached but SCREWS is still attached, so the batch with both fails with
		// 400 and adds neither, leaving Norm Bolts alone in STANDARD_LIBRARY.
		call("POST", "/library/" + LIBRARY + "/removeClass", "librarian", id(RESISTORS));
		String both = "{\"objectId\":[{\"id\":\"" + RESISTORS + "\"},{\"id\":\"" + SCREWS + "\"}]}";
		assertEquals(400, call("POST", "/library/" + STANDARD_LIBRARY + "/addClasses", "librarian", both).status());
		assertEquals(List.of("Norm Bolts"), names(call("GET", "/library/" + STANDARD_LIBRARY + "/classes", "libuser", null).json(), "clazz"));
		String one = "{\"objectId\":[{\"id\":\"" + RESISTORS + "\"}]}";
		assertEquals(200, call("POST", "/library/" + STANDARD_LIBRARY + "/addClasses", "librarian", one).status());
		assertEquals(List.of("Norm Bolts", "Resistors"),
				names(call("GET", "/library/" + STANDARD_LIBRARY + "/classes", "libuser", null).json(), "clazz"));
	}

	@Test
	void createsClassesWithTheUsageOfTheirParent() throws Exception {
		// A class under STANDARD_LIBRARY takes Standard usage, its subclass inherits Standard, and
		// a class under LIBRARY gets Definition, so usage follows the parent.
		JsonObject standard = call("POST", "/library/" + STANDARD_LIBRARY + "/createClass", "librarian",
				"{\"type\":\"General Class\",\"title\":\"DIN\"}").json().getJsonObject("createdClassObj");
		assertEquals("Standard", standard.getString("classificationUsage"));
		JsonObject sub = call("POST", "/library/" + standard.getString("classPhysicalId") + "/createClass", "librarian",
				"{\"type\":\"General Class\"}").json().getJsonObject("createdClassObj");
		assertEquals("Standard", sub.getString("classificationUsage"));
		assertEquals("Definition", call("POST", "/library/" + LIBRARY + "/createClass", "librarian", "{\"type\":\"General Class\"}")
				.json().getJsonObject("createdClassObj").getString("classificationUsage"));
		// The parent of the subclass is the class titled DIN.
		JsonObject parent = call("GET", "/class/" + sub.getString("classPhysicalId") + "/parent", "libuser", null).json();
		assertEquals("DIN", parent.getString("title"));
	}

	@Test
	void updatesALibraryOrNothingOfIt() throws Exception {
		// On success all three fields are written.
		assertEquals(200, call("PUT", "/library/" + LIBRARY + "/update", "librarian",
				"{\"title\":\"Std Parts\",\"owner\":\"libuser\",\"description\":\"changed\"}").status());
		JsonObject library = call("GET", "/library/" + LIBRARY, "libuser", null).json();
		assertEquals(List.of("Std Parts", "libuser", "changed"),
				List.of(library.getString("title"), library.getString("owner"), library.getString("description")));
		// An unknown owner fails the whole update with 400, and the title sent with it is not
		// written.
		assertEquals(400, call("PUT", "/library/" + LIBRARY + "/update", "librarian",
				"{\"title\":\"Other\",\"owner\":\"nobody\"}").status());
		assertEquals("Std Parts", call("GET", "/library/" + LIBRARY, "libuser", null).json().getString("title"));
	}

	@Test
	void readsReferenceDocumentsForLibrariansOnly() throws Exception {
		// LIBRARY's first attached document is SCREW_SPEC, and libuser may not read the list.
		JsonObject documents = call("GET", "/library/" + LIBRARY + "/getAttachedDocuments", "librarian", null).json();
		assertEquals(SCREW_SPEC, documents.getJsonArray("objectId").getJsonObject(0).getString("id"));
		assertEquals(403, call("GET", "/library/" + LIBRARY + "/getAttachedDocuments", "libuser", null).status());
	}

	@Test
	void attachesDocumentsAndRefusesTheBatchWithANonDocument() throws Exception {
		String mixed = "{\"objectId\":[{\"id\":\"" + DATASHEET + "\"},{\"id\":\"" + BOLT + "\"}]}";
		// A batch that mixes a document and BOLT fails with 500 and attaches nothing, not even
		// DATASHEET.
		assertEquals(500, call("POST", "/library/" + STANDARD_LIBRARY + "/setAttachedDocuments", "librarian", mixed).status());
		String path = "/library/" + STANDARD_LIBRARY + "/getAttachedDocuments";
		assertEquals(0, call("GET", path, "librarian", null).json().getJsonArray("objectId").size());
		String one = "{\"objectId\":[{\"id\":\"" + DATASHEET + "\"}]}";
		assertEquals(200, call("POST", "/library/" + STANDARD_LIBRARY + "/setAttachedDocuments", "librarian", one).status());
		assertEquals(DATASHEET, call("GET", path, "librarian", null).json().getJsonArray("objectId").getJsonObject(0).getString("id"));
	}

	private static JsonObject importStructure(String xml, boolean validate) throws Exception {
		// Builds {"fileContent":xml,"isValidate":validate} with the JSON builder, so quotes inside
		// xml are escaped.
		String body = jakarta.json.Json.createObjectBuilder().add("fileContent", xml).add("isValidate", validate).build().toString();
		return call("POST", "/library/importStructure", "librarian", body).json();
	}

	/** The structure file of an exported map: an element a map, its strings as attributes, its "classes" as children. */
	private static String xml(String tag, JsonObject node) {
		// Writes each string member as an attribute, with TreeMap sorting the keys so output does
		// not depend on the answer's member order; non-string members such as classes are skipped,
		// and each classes entry becomes a nested Class element. Example:
		// {"name":"A","type":"T","classes":[]} gives <Library name="A" type="T"></Library>.
		StringBuilder out = new StringBuilder("<" + tag);
		for (Map.Entry<String, JsonValue> e : new java.util.TreeMap<>(node).entrySet())
			if (e.getValue() instanceof JsonString s)
				out.append(' ').append(e.getKey()).append("=\"").append(s.getString()).append('"');
		out.append('>');
		for (JsonValue c : node.getJsonArray("classes"))
			out.append(xml("Class", c.asJsonObject()));
		return out.append("</").append(tag).append('>').toString();
	}

	static String id(String id) {
		// A single {"id":...} body, as removeClass takes it.
		return "{\"id\":\"" + id + "\"}";
	}

	static List<String> names(JsonObject list, String key) {
		// Names are sorted, so the checks do not depend on answer order.
		return list.getJsonArray(key).stream().map(v -> v.asJsonObject().getString("name")).sorted().toList();
	}
}
