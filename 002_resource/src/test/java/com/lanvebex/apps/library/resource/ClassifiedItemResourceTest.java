/*
 * Exercises the /classifiedItem endpoints over HTTP against seeded data. Each test calls the
 * service through the inherited call helper as libuser or librarian, then checks the JSON answer
 * and, for writes, the stored state read straight from Db. The private helpers build request
 * bodies (ids, update) and pull values out of answers (classes, attribute, classesAndAttributes),
 * so tests compare names and attribute defaults rather than raw JSON. The inherited setup reloads
 * the seed before each test, so tests that reclassify items or change values do not affect one
 * another.
 */
package com.lanvebex.apps.library.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.lanvebex.platform.standin.Db;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonString;

/**
 * The /classifiedItem jobs: reading an item's classes and attributes, classifying and declassifying
 * it, writing its attribute values.
 */
class ClassifiedItemResourceTest extends RestTestSupport {

	/** An ObjectIds body. */
	static String ids(String... ids) {
		// Builds {"objectId":[{"id":...},...]}, putting a comma before an entry only when the last
		// character written is not the opening bracket; ids("X","Y") gives
		// {"objectId":[{"id":"X"},{"id":"Y"}]}, and no ids gives {"objectId":[]}.
		StringBuilder json = new StringBuilder("{\"objectId\":[");
		for (String id : ids)
			json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"id\":\"").append(id).append("\"}");
		return json.append("]}").toString();
	}

	/** The names of the classes the item is classified in, as /classifiedItem/{id}/classes gives them. */
	static List<String> classes(String item) throws Exception {
		// Maps each entry of the clazz array to its name, in answer order; an item in no class
		// gives an empty list, as listsClassesOfItem checks for WASHER.
		return call("GET", "/classifiedItem/" + item + "/classes", "libuser", null).json().getJsonArray("clazz")
				.getValuesAs(JsonObject.class).stream().map(c -> c.getString("name")).toList();
	}

	/** The attribute entry of a class entry of getAllClassesAndAttributes or getAttributesOfObjectForClass. */
	private static JsonObject attribute(JsonObject cls, String name) {
		// Takes the first attribute with that name; orElseThrow makes a missing attribute fail the
		// test with NoSuchElementException instead of returning null.
		return cls.getJsonArray("attribute").getValuesAs(JsonObject.class).stream()
				.filter(a -> a.getString("name").equals(name)).findFirst().orElseThrow();
	}

	/**
	 * The answer is an array of class entries and only the first one is returned, so this suits
	 * items that sit in a single class.
	 */
	private static JsonObject classesAndAttributes(String item) throws Exception {
		return call("GET", "/classifiedItem/" + item + "/getAllClassesAndAttributes", "libuser", null).array().getJsonObject(0);
	}

	/**
	 * Wraps the attribute entries in one request whose path ends in the item id and whose classId
	 * names the class being written; body holds the comma-joined attribute objects without the
	 * surrounding brackets.
	 */
	private static String update(String item, String cls, String body) {
		return "{\"requests\":[{\"path\":\"/resources/v1/modeler/model/bus/" + item + "\",\"classId\":\"" + cls + "\",\"body\":["
				+ body + "]}]}";
	}

	@Test
	void readsItem() throws Exception {
		JsonObject item = call("GET", "/classifiedItem/" + HEX_SCREW, "libuser", null).json();
		assertEquals("Hex Screw M4", item.getString("title"));
		assertEquals("In Work", item.getString("state"));
	}

	@Test
	void listsClassesOfItem() throws Exception {
		// BOLT's first class entry is NORM_BOLTS, whose usage is Standard.
		JsonObject norm = call("GET", "/classifiedItem/" + BOLT + "/classes", "libuser", null).json().getJsonArray("clazz").getJsonObject(0);
		assertEquals(NORM_BOLTS, norm.getString("physicalid"));
		assertEquals("Standard", norm.getString("classificationUsage"));
		assertEquals(List.of(), classes(WASHER));
	}

	@Test
	void updatesValuesWithUnitsOnItemAndStandardConnection() throws Exception {
		// Length is sent as 35 with unit mm and stored as 0.035, which is 35 × the Millimeter
		// factor 0.001 read in a later test, so values are stored in the base unit; Color has no
		// unit and is stored as given.
		Answer answer = call("POST", "/classifiedItem/attributes/update", "librarian", update(HEX_SCREW, SCREWS,
				"{\"path\":\"Length\",\"value\":\"35\",\"dimensionType\":\"DSDim_Length\",\"unitName\":\"mm\"},{\"path\":\"Color\",\"value\":\"Green\"}"));
		assertEquals(200, answer.status());
		assertEquals("0.035", Db.get().find(HEX_SCREW).attributes.get("Length"));
		assertEquals("Green", Db.get().find(HEX_SCREW).attributes.get("Color"));
		// Weight Rating is written through the NORM_BOLTS classification: the value shows up in
		// the class attributes of BOLT but not in the item's own attribute map, so it is held on
		// the standard connection.
		call("POST", "/classifiedItem/attributes/update", "librarian", update(BOLT, NORM_BOLTS, "{\"path\":\"Weight Rating\",\"value\":\"500\"}"));
		assertEquals("500", attribute(classesAndAttributes(BOLT), "Weight Rating").getString("default"));
		assertFalse(Db.get().find(BOLT).attributes.containsKey("Weight Rating"));
	}

	@Test
	void updatesMultiValuesAndReportsRangeAndAccessErrors() throws Exception {
		// Adds Tags to the generated interface of RESISTORS and gives the item an empty Tags
		// value, so the attribute exists before the multi-value write; the seed reload before the
		// next test undoes both.
		Db.get().interfaces.get("Generated" + RESISTORS).attributes.add("Tags");
		Db.get().find(RESISTOR).attributes.put("Tags", "");
		// A JSON array value is kept as several values and read back as an array default in the
		// same order.
		call("POST", "/classifiedItem/attributes/update", "librarian", update(RESISTOR, RESISTORS, "{\"path\":\"Tags\",\"value\":[\"hot\",\"small\"]}"));
		JsonObject resistors = classesAndAttributes(RESISTOR);
		assertEquals(List.of("hot", "small"), attribute(resistors, "Tags").getJsonArray("default").getValuesAs(JsonString::getString));
		// An empty array clears the stored value to the empty string.
		call("POST", "/classifiedItem/attributes/update", "librarian", update(RESISTOR, RESISTORS, "{\"path\":\"Tags\",\"value\":[]}"));
		assertEquals("", Db.get().find(RESISTOR).attributes.get("Tags"));

		// 5000 is refused as outside the Weight Rating range, while 500 is accepted in the test
		// above; the message comes back as a string under errors.
		Answer range = call("POST", "/classifiedItem/attributes/update", "librarian", update(BOLT, NORM_BOLTS, "{\"path\":\"Weight Rating\",\"value\":\"5000\"}"));
		assertEquals("A value is outside the range of its attribute.", range.json().getString("errors"));
		// libuser may not write HEX_SCREW's attributes, and Color keeps its seed value Blue
		// afterwards, so the refused request writes nothing.
		Answer access = call("POST", "/classifiedItem/attributes/update", "libuser", update(HEX_SCREW, SCREWS, "{\"path\":\"Color\",\"value\":\"Red\"}"));
		assertEquals("You may not change the attributes of this item.", access.json().getString("errors"));
		assertEquals("Blue", Db.get().find(HEX_SCREW).attributes.get("Color"));
	}

	@Test
	void reclassifiesItemWithItsAttributeGroup() throws Exception {
		// libuser is refused with 403, while librarian moves the item from SCREWS to RESISTORS.
		String path = "/classifiedItem/reclassify?oldParent=" + SCREWS + "&newParent=" + RESISTORS;
		assertEquals(403, call("POST", path, "libuser", ids(HEX_SCREW)).status());
		assertEquals(200, call("POST", path, "librarian", ids(HEX_SCREW)).status());
		assertEquals(List.of("Resistors"), classes(HEX_SCREW));
		// After the move the item carries the attributes of RESISTORS (Max Temperature) and has
		// lost those of SCREWS (Color).
		Db.Bus screw = Db.get().find(HEX_SCREW);
		assertTrue(screw.attributes.containsKey("Max Temperature"));
		assertFalse(screw.attributes.containsKey("Color"));
		// WASHER is in no class, so moving it out of SCREWS fails with 400.
		assertEquals(400, call("POST", path, "librarian", ids(WASHER)).status());
	}

	@Test
	void findsParentLibraryOfItemAndOfClass() throws Exception {
		// parentLibrary takes either an item or a class id: BOLT resolves to STANDARD_LIBRARY, and
		// SCREWS, which is not among LIBRARY's direct classes, still resolves to LIBRARY.
		JsonArray ofItem = call("GET", "/classifiedItem/" + BOLT + "/parentLibrary", "libuser", null).json().getJsonArray("library");
		assertEquals(STANDARD_LIBRARY, ofItem.getJsonObject(0).getString("physicalid"));
		JsonArray ofClass = call("GET", "/classifiedItem/" + SCREWS + "/parentLibrary", "libuser", null).json().getJsonArray("library");
		assertEquals(LIBRARY, ofClass.getJsonObject(0).getString("physicalid"));
	}

	@Test
	void removesAllClassificationOrNamesItemsItCannot() throws Exception {
		// The refusal names the refused ids in brackets at the end of ErrorMessage, and the item
		// keeps its class.
		Answer refused = call("POST", "/classifiedItem/removeAllClassification", "libuser", ids(HEX_SCREW));
		assertTrue(refused.json().getString("ErrorMessage").endsWith("[" + HEX_SCREW + "]"));
		assertEquals(List.of("Screws"), classes(HEX_SCREW));
		// librarian removes every class of both items in one call, and the class attributes such
		// as Color go with them.
		assertEquals(200, call("POST", "/classifiedItem/removeAllClassification", "librarian", ids(HEX_SCREW, RESISTOR)).status());
		assertEquals(List.of(), classes(HEX_SCREW));
		assertEquals(List.of(), classes(RESISTOR));
		assertFalse(Db.get().find(HEX_SCREW).attributes.containsKey("Color"));
	}

	@Test
	void classifiesItemsInSeveralClasses() throws Exception {
		// Asks for both items in all three classes; RESISTOR already sits in RESISTORS, so that
		// class goes to failedIds with an already exists message, and WASHER is not added to it
		// either, ending up in Screws and Norm Bolts only.
		String body = "{\"Classes\":[\"" + SCREWS + "\",\"" + NORM_BOLTS + "\",\"" + RESISTORS + "\"],\"ClassifyItems\":[\"" + WASHER + "\",\"" + RESISTOR + "\"]}";
		JsonObject result = call("POST", "/classifiedItem/addMultipleClassification", "librarian", body).json();
		assertEquals(List.of(SCREWS, NORM_BOLTS), result.getJsonArray("successIds").getValuesAs(JsonString::getString));
		assertEquals(List.of(RESISTORS), result.getJsonArray("failedIds").getValuesAs(JsonString::getString));
		assertTrue(result.getString("errorMsg").contains("already exists"));
		assertEquals(List.of("Screws", "Norm Bolts"), classes(WASHER));
		// A body without ClassifyItems is rejected with Invalid Payload!.
		Answer invalid = call("POST", "/classifiedItem/addMultipleClassification", "librarian", "{\"Classes\":[\"" + SCREWS + "\"]}");
		assertTrue(invalid.json().getString("error").contains("Invalid Payload!"));
	}

	@Test
	void readsClassesAndAttributesWithValuesUnitsAndRanges() throws Exception {
		JsonObject screws = classesAndAttributes(HEX_SCREW);
		assertEquals(SCREWS, screws.getString("id"));
		JsonObject length = attribute(screws, "Length");
		assertEquals("20", length.getString("default"));
		// The Millimeter factor 0.001 is the scale by which 35 mm became 0.035 in the update test.
		assertEquals("0.001", length.getJsonObject("dimensionUnits").getJsonObject("nlsToUnits").getJsonObject("Millimeter").getString("factor"));
		JsonObject color = attribute(screws, "Color");
		assertEquals("Blue", color.getString("default"));
		assertEquals(3, color.getJsonArray("rangeNLS").size());
		// The first class entry of BOLT is NORM_BOLTS, whose Material default is Stainless.
		assertEquals("Stainless", attribute(classesAndAttributes(BOLT), "Material").getString("default"));
	}

	@Test
	void checksModifyAccess() throws Exception {
		// For libuser only WASHER is modifiable, while HEX_SCREW, whose attribute write was also
		// refused above, and RELEASED_PIN are not.
		String body = "{\"objectIds\":[\"" + HEX_SCREW + "\",\"" + WASHER + "\",\"" + RELEASED_PIN + "\"]}";
		JsonObject result = call("POST", "/classifiedItem/checkModifyAccess", "libuser", body).json();
		assertEquals(List.of(WASHER), result.getJsonArray("modifiableIds").getValuesAs(JsonString::getString));
		assertEquals(List.of(HEX_SCREW, RELEASED_PIN), result.getJsonArray("unModifiableIds").getValuesAs(JsonString::getString));
	}

	@Test
	void readsAttributesOfItemForOneClass() throws Exception {
		// HEX_SCREW is first added to RESISTORS through the /class endpoint, so it sits in two
		// classes; the answer has one entry because it is limited to the requested class.
		call("POST", "/class/" + RESISTORS + "/addItems", "librarian", ids(HEX_SCREW));
		Answer answer = call("POST", "/classifiedItem/getAttributesOfObjectForClass", "libuser",
				"{\"classId\":\"" + RESISTORS + "\",\"objId\":\"" + HEX_SCREW + "\"}");
		assertEquals(1, answer.array().size());
		assertEquals("20", attribute(answer.array().getJsonObject(0), "Max Temperature").getString("default"));
	}
}
