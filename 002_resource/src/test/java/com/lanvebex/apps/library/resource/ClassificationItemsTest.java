/*
 * Drives the /class endpoints that classify items, declassify them, replace some with others and
 * write class attribute values, checking both the JSON answer and the classes each item ends up
 * in. Id bodies come from ids and an item's class names from classes, both taken from
 * ClassifiedItemResourceTest, while values builds a body for one item and one attribute. For the
 * standard class NORM_BOLTS the attribute values are checked on the Standard Classified Item
 * connection rather than on the item.
 */
package com.lanvebex.apps.library.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.lanvebex.platform.standin.Db;

import jakarta.json.JsonObject;

/**
 * The /class jobs on a class's items: classifying, declassifying, swapping them and writing their
 * class attribute values.
 */
class ClassificationItemsTest extends RestTestSupport {

	private static String ids(String... ids) {
		// Delegates to ClassifiedItemResourceTest so both test classes build id bodies the same
		// way.
		return ClassifiedItemResourceTest.ids(ids);
	}

	private static List<String> classes(String item) throws Exception {
		// Names of the classes the item is classified in, read the same way as in
		// ClassifiedItemResourceTest.
		return ClassifiedItemResourceTest.classes(item);
	}

	/** A ModifyClassificationAttributeValues body: one object with one attribute value. */
	private static String values(String item, String attribute, String value) {
		// For example values(BOLT, "Weight Rating", "750") gives one object with id BOLT whose
		// single attribute has name Weight Rating and default 750.
		return "{\"object\":[{\"id\":\"" + item + "\",\"attributes\":{\"attribute\":[{\"name\":\"" + attribute + "\",\"default\":\"" + value
				+ "\"}]}}]}";
	}

	@Test
	void addsItemsV2CountingFailures() throws Exception {
		// Of four ids only WASHER is classified and takes the class's Color value Red; the other
		// three count as failed, the already classified HEX_SCREW included, and RELEASED_PIN's
		// entry names its Released state.
		JsonObject result = call("POST", "/class/" + SCREWS + "/addItemsV2", "librarian", ids(WASHER, RELEASED_PIN, HEX_SCREW, FASTENERS)).json();
		assertEquals(3, result.getInt("failedCount"));
		assertEquals(4, result.getInt("totalCount"));
		assertEquals(1, result.getInt("alreadyExistCount"));
		assertTrue(result.getString(RELEASED_PIN).contains("Released"));
		assertEquals("Items of this type cannot be classified.", result.getString("errorMsg"));
		assertEquals(List.of("Screws"), classes(WASHER));
		assertEquals("Red", Db.get().find(WASHER).attributes.get("Color"));
	}

	@Test
	void addsItemsWithTheClassUsage() throws Exception {
		// The new Standard Classified Item connection from NORM_BOLTS to DATASHEET gets Weight
		// Rating 0.
		assertEquals(200, call("POST", "/class/" + NORM_BOLTS + "/addItems", "librarian", ids(DATASHEET)).status());
		Db.Conn conn = Db.get().conns("Standard Classified Item", Db.get().find(NORM_BOLTS).id, true).stream()
				.filter(c -> c.to.equals(Db.get().find(DATASHEET).id)).findFirst().orElseThrow();
		assertEquals("0", conn.attributes.get("Weight Rating"));
		// libuser's request fails as a whole, so WASHER stays unclassified.
		Answer refused = call("POST", "/class/" + RESISTORS + "/addItems", "libuser", ids(WASHER, SCREW_SPEC));
		assertEquals("failure", refused.json().getString("status"));
		assertEquals(List.of(), classes(WASHER));
	}

	@Test
	void addsItemsFromNativeAsSuperUser() throws Exception {
		// addItemsFromNative lets libuser classify, and an unknown id is named in the error text.
		assertEquals(200, call("POST", "/class/" + RESISTORS + "/addItemsFromNative", "libuser", ids(WASHER)).status());
		assertEquals(List.of("Resistors"), classes(WASHER));
		assertTrue(call("POST", "/class/" + RESISTORS + "/addItemsFromNative", "libuser", ids("NOPE")).json().getString("error")
				.contains("'NOPE' does not exist"));
	}

	@Test
	void removesClassifiedItemsOrTellsWhy() throws Exception {
		String path = "/class/" + SCREWS + "/removeClassifiedItems";
		// Errors come inside an error object: libuser has no right, and for librarian the item not
		// in the class is counted in itemsNotRemovedCount while HEX_SCREW is still removed.
		JsonObject noAccess = call("POST", path, "libuser", ids(HEX_SCREW)).json().getJsonObject("error");
		assertEquals("You have no right to remove items from this class.", noAccess.getString("errorMsg"));
		JsonObject notThere = call("POST", path, "librarian", ids(HEX_SCREW, RESISTOR)).json().getJsonObject("error");
		assertEquals("'Resistor 10k' is not classified in 'Screws'", notThere.getString("errorMsg"));
		assertEquals(1, notThere.getInt("itemsNotRemovedCount"));
		assertEquals(List.of(), classes(HEX_SCREW));
		// RELEASED_PIN is first classified through addItemsFromNative, and its Released state then
		// blocks removal.
		call("POST", "/class/" + SCREWS + "/addItemsFromNative", "librarian", ids(RELEASED_PIN));
		assertTrue(call("POST", path, "librarian", ids(RELEASED_PIN)).json().getJsonObject("error").getString("errorMsg").contains("Released"));
		// An empty id list answers 304.
		assertEquals(304, call("POST", path, "librarian", ids()).status());
	}

	@Test
	void modifiesClassAttributeValuesOnItemsAndStandardConnections() throws Exception {
		String definition = "/class/" + SCREWS + "/ModifyClassificationAttributeValues";
		// Success lists the written ids; libuser's attempt lands under Failed, keyed by the item
		// id.
		JsonObject done = call("POST", definition, "librarian", values(HEX_SCREW, "Material", "Brass")).json();
		assertEquals(HEX_SCREW, done.getJsonArray("Success").getString(0));
		assertEquals("Brass", Db.get().find(HEX_SCREW).attributes.get("Material"));
		assertTrue(call("POST", definition, "libuser", values(HEX_SCREW, "Material", "Zinc")).json().getJsonObject("Failed").containsKey(HEX_SCREW));

		String standard = "/class/" + NORM_BOLTS + "/ModifyClassificationAttributeValues";
		// The value goes to the first Standard Classified Item connection of NORM_BOLTS; libuser
		// gets 403 and it stays 750.
		call("POST", standard, "librarian", values(BOLT, "Weight Rating", "750"));
		assertEquals("750", Db.get().conns("Standard Classified Item", Db.get().find(NORM_BOLTS).id, true).get(0).attributes.get("Weight Rating"));
		assertEquals(403, call("POST", standard, "libuser", values(BOLT, "Weight Rating", "1")).status());
		assertEquals("750", Db.get().conns("Standard Classified Item", Db.get().find(NORM_BOLTS).id, true).get(0).attributes.get("Weight Rating"));
		// HEX_SCREW is not in NORM_BOLTS and 7500 is outside the range of Weight Rating, so each
		// fails under Failed with its own message.
		JsonObject failed = call("POST", standard, "librarian", values(HEX_SCREW, "Weight Rating", "1")).json().getJsonObject("Failed");
		assertEquals("Object is not classified in class.", failed.getString(HEX_SCREW));
		assertTrue(call("POST", standard, "librarian", values(BOLT, "Weight Rating", "7500")).json().getJsonObject("Failed").getString(BOLT)
				.contains("violates range"));
	}

	@Test
	void replacesItemsAllOrNone() throws Exception {
		String path = "/class/" + SCREWS + "/replaceByRevision";
		// IDsAdded joins ids with a bar; HEX_SCREW leaves and WASHER and SCREW_SPEC join.
		assertEquals(200, call("POST", path, "librarian", "{\"IDsRemoved\":\"" + HEX_SCREW + "\",\"IDsAdded\":\"" + WASHER + "|" + SCREW_SPEC + "\"}").status());
		assertEquals(List.of(), classes(HEX_SCREW));
		assertEquals(List.of("Screws"), classes(SCREW_SPEC));
		// RELEASED_PIN cannot be added, so the request fails and WASHER stays in Screws.
		Answer refused = call("POST", path, "librarian", "{\"IDsRemoved\":\"" + WASHER + "\",\"IDsAdded\":\"" + RELEASED_PIN + "\"}");
		assertEquals("failure", refused.json().getString("status"));
		assertEquals(List.of("Screws"), classes(WASHER));
	}
}
