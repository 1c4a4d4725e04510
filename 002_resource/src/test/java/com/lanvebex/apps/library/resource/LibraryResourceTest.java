package com.lanvebex.apps.library.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.lanvebex.platform.standin.Db;

import jakarta.json.JsonObject;

/**
 * The /library jobs and the sign-in they all go through.
 */
class LibraryResourceTest extends RestTestSupport {

	@Test
	void signInRefusesWrongPasswordMissingProductAndMissingRole() throws Exception {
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
	void readsOneLibrary() throws Exception {
		JsonObject library = call("GET", "/library/" + LIBRARY, "libuser", null).json();
		assertEquals("Standard Parts", library.getString("title"));
		assertEquals("Definition", library.getString("classificationUsage"));
	}

	@Test
	void createsLibraryWithDefaultUsageAndRefusesBadName() throws Exception {
		Answer answer = call("POST", "/library/create", "librarian",
				"{\"name\":\"Tools\",\"type\":\"General Library\",\"title\":\"Tool Library\"}");
		JsonObject created = answer.json().getJsonObject("createdLibraryObj");
		assertEquals("Definition", created.getString("classificationUsage"));
		JsonObject library = call("GET", "/library/" + created.getString("libraryPhysicalId"), "librarian", null).json();
		assertEquals("Tool Library", library.getString("title"));
		assertEquals(400, call("POST", "/library/create", "librarian", "{\"name\":\"To#ls\",\"type\":\"General Library\"}").status());
	}

	@Test
	void tellsWhoMayManageClassificationAttributes() throws Exception {
		assertFalse(call("GET", "/library/canManageClassificationAttributes", "librarian", null).json()
				.getJsonObject("isAuthorized").getBoolean("readOnly"));
		assertTrue(call("GET", "/library/canManageClassificationAttributes", "libuser", null).json()
				.getJsonObject("isAuthorized").getBoolean("readOnly"));
	}
}
