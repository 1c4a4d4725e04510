/*
 * Drives the /class endpoints that attach and detach attribute groups, export and import them,
 * move a class to a new parent, and list a class's attributes. Each request goes through call or
 * raw with a user name, and librarian, libuser and visitor are expected to get different answers
 * for the same request. Most steps that change data are followed by a check of the stored
 * attributes of an affected item or of the Subclass connection, not only of the HTTP answer. The
 * tests rely on fixture ids such as SCREWS, FASTENERS, HEX_SCREW and LIBRARY.
 */
package com.lanvebex.apps.library.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.lanvebex.platform.standin.Db;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

/**
 * The /class jobs on attribute groups and class attributes.
 */
class ClassAttributeGroupsTest extends RestTestSupport {
	/**
	 * Request body naming one attribute group by its id; it is reused below for the attach, the
	 * refused attach and the detach.
	 */
	private static final String MECHANICAL = "{\"objectId\":[{\"id\":\"Mechanical Properties\"}]}";

	@Test
	void attachesAndDetachesAttributeGroups() throws Exception {
		// Attaching the group to SCREWS reaches the item classified in it: HEX_SCREW gains the
		// group's Weight Rating attribute.
		assertEquals(200, call("POST", "/class/" + SCREWS + "/addAttributeGroups", "librarian", MECHANICAL).status());
		assertTrue(Db.get().bus(HEX_SCREW).attributes.containsKey("Weight Rating"));
		// Tags, the group's other attribute, then shows in the class attribute list with type
		// string.
		assertTrue(call("GET", "/ClassAttribute/" + SCREWS + "/getClassAttributes", "libuser", null).body()
				.contains("\"name\":\"Tags\",\"type\":\"string\""));
		// The same attach by libuser is expected to answer 500, not 403.
		assertEquals(500, call("POST", "/class/" + SCREWS + "/addAttributeGroups", "libuser", MECHANICAL).status());
		assertEquals(200, call("POST", "/class/" + SCREWS + "/removeAttributeGroups", "librarian", MECHANICAL).status());
		assertFalse(Db.get().bus(HEX_SCREW).attributes.containsKey("Weight Rating"));
		// Detaching Nope, a group that was never attached, answers 500.
		assertEquals(500, call("POST", "/class/" + SCREWS + "/removeAttributeGroups", "librarian",
				"{\"objectId\":[{\"id\":\"Nope\"}]}").status());
	}

	@Test
	void exportsTheAttributeGroupsOfClasses() throws Exception {
		call("POST", "/class/" + SCREWS + "/addAttributeGroups", "librarian", MECHANICAL);
		// Two classes are exported, so associations has two entries; the group attached just above
		// is expected first in attributeGroups, with its attributes in the order Weight Rating,
		// Tags.
		JsonObject exchange = call("POST", "/class/libraryExport", "libuser",
				"{\"id\":\"x\",\"classificationIDsList\":[\"" + SCREWS + "\",\"" + RESISTORS + "\"]}").json();
		assertEquals("GetAttributeGroups", exchange.getString("type"));
		JsonObject group = exchange.getJsonArray("attributeGroups").getJsonObject(0);
		assertEquals("Mechanical Properties", group.getString("name"));
		assertEquals("[\"Weight Rating\",\"Tags\"]", group.getJsonArray("attributes").toString());
		assertEquals(2, exchange.getJsonArray("associations").size());
		// One unknown id in classificationIDsList, B42, makes the whole export answer 400.
		assertEquals(400, call("POST", "/class/libraryExport", "libuser", "{\"id\":\"x\",\"classificationIDsList\":[\"B42\"]}").status());
	}

	@Test
	void importsAttributeGroupsAndTheirAssociations() throws Exception {
		// The exchange defines group Electrical holding Max Temperature and associates it with
		// FASTENERS; HEX_SCREW, in SCREWS below FASTENERS, then carries Max Temperature.
		String exchange = "{\"id\":\"x\",\"attributeGroups\":[{\"name\":\"Electrical\",\"attributes\":[\"Max Temperature\"]}],"
				+ "\"associations\":[{\"classificationID\":\"" + FASTENERS + "\",\"attributeGroups\":[{\"name\":\"Electrical\"}]}]}";
		JsonObject answer = call("POST", "/class/libraryImport", "librarian", exchange).json();
		assertEquals("OK", answer.getString("globalStatus"));
		assertEquals("SetAttributeGroups", answer.getString("type"));
		assertTrue(Db.get().bus(HEX_SCREW).attributes.containsKey("Max Temperature"));
		// The failing variant renames both the attribute and the group, and the unknown attribute
		// Nope is reported inside globalStatus of a JSON answer.
		String failing = exchange.replace("Max Temperature", "Nope").replace("Electrical", "Other");
		assertTrue(call("POST", "/class/libraryImport", "libuser", failing).json().getString("globalStatus")
				.contains("Attribute 'Nope' does not exist"));
	}

	@Test
	void movesAClassAfterADryRunThatChangesNothing() throws Exception {
		String toLibrary = "{\"id\":\"" + LIBRARY + "\"}";
		// An empty carryOver value makes a dry run: it reports one affected item and inherited
		// attributes but no classMoveOperation, and the Subclass connection to SCREWS still starts
		// at FASTENERS.
		JsonObject dryRun = call("POST", "/class/" + SCREWS + "/moveClassification?carryOver=", "librarian", toLibrary).json();
		assertEquals(1, dryRun.getInt("noOfClassifiedItemsAffected"));
		assertTrue(dryRun.getBoolean("hasInheritedAttributes"));
		assertFalse(dryRun.containsKey("classMoveOperation"));
		assertEquals(Db.get().bus(FASTENERS).id, Db.get().conns("Subclass", Db.get().bus(SCREWS).id, false).get(0).from);
		// With carryOver=true the Subclass connection now starts at LIBRARY, and HEX_SCREW keeps
		// its inherited Material value Steel.
		JsonObject moved = call("POST", "/class/" + SCREWS + "/moveClassification?carryOver=true", "librarian", toLibrary).json();
		assertEquals("Success", moved.getString("classMoveOperation"));
		assertEquals(Db.get().bus(LIBRARY).id, Db.get().conns("Subclass", Db.get().bus(SCREWS).id, false).get(0).from);
		assertEquals("Steel", Db.get().bus(HEX_SCREW).attributes.get("Material"));
		// Moving FASTENERS under HEX_SCREW, a classified item rather than a class, answers status
		// failure.
		assertEquals("failure", call("POST", "/class/" + FASTENERS + "/moveClassification?carryOver=false", "librarian",
				"{\"id\":\"" + HEX_SCREW + "\"}").json().getString("status"));
	}

	@Test
	void movingWithoutCarryOverLosesTheInheritedAttributes() throws Exception {
		// Without carry-over HEX_SCREW loses Material, which SCREWS inherits from FASTENERS, but
		// keeps Color, which SCREWS owns.
		call("POST", "/class/" + SCREWS + "/moveClassification?carryOver=false", "librarian", "{\"id\":\"" + LIBRARY + "\"}");
		assertFalse(Db.get().bus(HEX_SCREW).attributes.containsKey("Material"));
		assertTrue(Db.get().bus(HEX_SCREW).attributes.containsKey("Color"));
	}

	@Test
	void listsAllAttributesSortedByLabel() throws Exception {
		// raw is used so Accept-Language fr can be sent; the bytes are decoded as UTF-8 to keep
		// the accent in Matériau, and the French labels come back sorted by label.
		byte[] body = raw("GET", "/class/" + NORM_BOLTS + "/getclassificationattributes", "libuser", null,
				"Accept-Language", "fr", "Accept", "application/json").body();
		List<String> labels = Json.createReader(new StringReader(new String(body, StandardCharsets.UTF_8))).readObject()
				.getJsonArray("attribute").stream().map(v -> v.asJsonObject().getString("nls_label")).toList();
		assertEquals(List.of("Charge nominale", "Mat\u00e9riau"), labels);
		// Without a language header the LIBRARY attributes are checked by name, in alphabetical
		// order.
		Answer library = call("GET", "/class/" + LIBRARY + "/getclassificationattributes", "libuser", null);
		assertEquals(List.of("Color", "Length", "Material", "Max Temperature"), library.json().getJsonArray("attribute")
				.stream().map(JsonValue::asJsonObject).map(a -> a.getString("name")).toList());
		// visitor may not read the list and gets 403.
		assertEquals(403, call("GET", "/class/" + LIBRARY + "/getclassificationattributes", "visitor", null).status());
	}
}
