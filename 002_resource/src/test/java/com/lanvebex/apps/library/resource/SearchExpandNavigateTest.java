package com.lanvebex.apps.library.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.lanvebex.platform.standin.Db;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;

/**
 * The classification widget's search, expand and navigate, the content details and the
 * property update of a class or library.
 */
class SearchExpandNavigateTest extends RestTestSupport {

	/**
	 * Keeps the array's order, so each list assertion also checks the order the endpoint answers
	 * in; an item without a string title makes getString throw.
	 */
	private static List<String> titles(JsonArray items) {
		return items.stream().map(i -> i.asJsonObject().getString("title")).toList();
	}

	@Test
	void refusesUsersWithoutTheProductOrTheRole() throws Exception {
		// The path is passed as the assertion message so a failure names the endpoint; the user
		// visitor is refused on all four.
		for (String path : List.of("/Search/search", "/Expand/expand", "/Navigate/navigate", "/classifiedItem/getContentDetails")) {
			assertEquals(403, call("POST", path, "visitor", "{}").status(), path);
		}
		// libuser passes the widget endpoints in the other tests but is refused here, while
		// librarian's update further down succeeds.
		assertEquals(403, call("POST", "/library/" + FASTENERS + "/updateClassificationProps", "libuser", "{\"properties\":{\"description\":\"x\"}}").status());
		// The refused update left the stored description at its empty value.
		assertEquals("", Db.get().find(FASTENERS).description);
	}

	@Test
	void searchFollowsTheContentRelationshipOfTheUsage() throws Exception {
		// BOLT here and bolt below both match Norm Bolts, so matching ignores case; only with the
		// usage Standard does the content item Bolt M8 come back as well.
		Answer definition = call("POST", "/Search/search", "libuser", "{\"query\":\"BOLT\"}");
		assertEquals(200, definition.status());
		assertEquals(List.of("Norm Bolts"), titles(definition.json().getJsonArray("results")));
		Answer standard = call("POST", "/Search/search", "libuser", "{\"query\":\"bolt\",\"usage\":\"Standard\"}");
		assertEquals(List.of("Norm Bolts", "Bolt M8"), titles(standard.json().getJsonArray("results")));
		// With a root, only objects under SCREWS are searched.
		Answer underScrews = call("POST", "/Search/search", "libuser", "{\"query\":\"m4\",\"root\":\"" + SCREWS + "\"}");
		assertEquals(List.of("Hex Screw M4"), titles(underScrews.json().getJsonArray("results")));
	}

	@Test
	void expandGivesTheChildrenWithTheRequestedColumns() throws Exception {
		// The %s takes the root id; the columns come back in the order of requestedFields, so
		// owner is column 1.
		String body = "{\"mode\":\"expand\",\"filters\":{},\"root\":\"%s\",\"nodeType\":\"application/x-nav+child\","
				+ "\"requestedFields\":[{\"field\":\"name\",\"isUserDefined\":false},{\"field\":\"owner\",\"isUserDefined\":false}]}";
		JsonArray children = call("POST", "/Expand/expand", "libuser", String.format(body, LIBRARY)).json().getJsonArray("data");
		assertEquals(List.of("Fasteners", "Resistors"), titles(children));
		JsonObject owner = children.getJsonObject(0).getJsonArray("columns").getJsonObject(1);
		assertEquals("owner", owner.getString("name"));
		// Expand gives the owner's user name, where the content details test gives the person's
		// full name.
		assertEquals("librarian", owner.getString("value"));
		assertEquals(List.of("Hex Screw M4"), titles(call("POST", "/Expand/expand", "libuser", String.format(body, SCREWS)).json().getJsonArray("data")));
		// An id of the right shape that no object has gives 404.
		assertEquals(404, call("POST", "/Expand/expand", "libuser", String.format(body, "X0000000000000000000000000000009")).status());
	}

	@Test
	void navigateGivesThePathFromTheLibrary() throws Exception {
		Answer answer = call("POST", "/Navigate/navigate", "libuser", "{\"physicalid\":\"" + HEX_SCREW + "\"}");
		assertEquals(200, answer.status());
		JsonArray paths = answer.json().getJsonArray("paths");
		// The single path runs from the library down to the item itself, both ends included.
		assertEquals(1, paths.size());
		assertEquals(List.of("Standard Parts", "Fasteners", "Screws", "Hex Screw M4"), titles(paths.getJsonArray(0)));
	}

	@Test
	void contentDetailsGiveSelectsPersonsAttributesAndClasses() throws Exception {
		Answer answer = call("POST", "/classifiedItem/getContentDetails", "libuser", "{\"physicalid\":[\"" + HEX_SCREW + "\",\"" + WASHER
				+ "\"],\"select_predicate\":[\"name\",\"current\"],\"person_predicate\":[\"owner\"],\"classification_attribute\":[\"Material\"]}");
		assertEquals(200, answer.status());
		// Members come back in the order of the physicalid list, so index 0 is the screw and index
		// 1 the washer.
		JsonArray members = answer.json().getJsonArray("member");
		JsonObject screw = members.getJsonObject(0), washer = members.getJsonObject(1);
		assertEquals("Hex Screw M4", screw.getString("name"));
		// owner is asked as a person predicate, so it gives the person's full name, not the user
		// name.
		assertEquals("Lea Librarian", screw.getString("owner"));
		assertEquals("Steel", screw.getJsonObject("classification_attributes").getString("Material"));
		assertEquals(List.of("Screws"), titles(screw.getJsonArray("classes")));
		assertEquals("Uri User", washer.getString("owner"));
		// The washer is in no class, so its classes array is there but empty.
		assertTrue(washer.getJsonArray("classes").isEmpty());
	}

	@Test
	void updateClassificationPropsSetsThePropertiesAndAnswersTheRefreshedContent() throws Exception {
		// Closes both fetchPayload and the whole body; the refreshed member uses these select
		// strings as its keys.
		String fetch = ",\"fetchPayload\":{\"physicalid\":\"" + FASTENERS + "\",\"select_predicate\":[\"attribute[Title]\",\"description\",\"attribute[Class Usage]\"]}}";
		// After JSON decoding the title reads Fast \"ones\\ and the stored title is Fast "ones\,
		// so the value's backslash escapes are undone once more before it is stored.
		Answer answer = call("POST", "/library/" + FASTENERS + "/updateClassificationProps", "librarian",
				"{\"properties\":{\"title\":\"Fast \\\\\\\"ones\\\\\\\\\",\"description\":\"All fasteners\",\"Class Usage\":\"Standard\",\"id\":\"x\"}" + fetch);
		assertEquals(200, answer.status());
		JsonObject member = answer.json().getJsonArray("member").getJsonObject(0);
		assertEquals("Fast \"ones\\", member.getString("attribute[Title]"));
		assertEquals("All fasteners", member.getString("description"));
		assertEquals("Standard", member.getString("attribute[Class Usage]"));
		assertEquals(List.of("types/Classification", "types/General Class"), member.getJsonArray("taxonomies").getValuesAs(jakarta.json.JsonString::getString));
		Answer lacking = call("POST", "/library/" + FASTENERS + "/updateClassificationProps", "librarian",
				"{\"properties\":{\"description\":\"Changed\",\"Color\":\"Red\"}" + fetch);
		// A property the class lacks, Color, fails the whole call with 500.
		assertEquals(500, lacking.status());
		// The valid description sent in the same call was not written either, so a failed update
		// changes nothing.
		assertEquals("All fasteners", Db.get().find(FASTENERS).description);
	}
}
