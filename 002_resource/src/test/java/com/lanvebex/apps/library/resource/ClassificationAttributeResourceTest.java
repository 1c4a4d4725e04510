/*
 * Drives the /ClassAttribute endpoints: reading a class's attributes with origin and change
 * access, adding and removing them, upgrading and updating attribute definitions, translating
 * range values, downloading translations as a zip, restoring symbolic names and clearing cached
 * definitions. byName turns the attribute array of an answer into a map keyed by attribute name,
 * so one field can be checked across all attributes at once, and french fetches a French JSON
 * answer. Several tests first change stored records directly, such as adding an attribute whose
 * name differs only by a space or cutting a class's connections, and then check how the endpoint
 * answers.
 */
package com.lanvebex.apps.library.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

import com.lanvebex.platform.standin.Db;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

/**
 * The /ClassAttribute jobs.
 */
class ClassificationAttributeResourceTest extends RestTestSupport {
	/**
	 * Path prefix for every request here; a class id and the job name follow it.
	 */
	private static final String A = "/ClassAttribute/";

	/** The attributes of an Attributes answer: name to the value of the key. */
	private static Map<String, String> byName(JsonObject answer, String key) {
		Map<String, String> map = new HashMap<>();
		for (JsonValue v : answer.getJsonArray("attribute")) {
			// The field is read as a raw JsonValue so non-string values, such as JSON null, map to
			// null instead of throwing; the key must exist on every attribute, since a missing one
			// gives a null value here.
			JsonValue value = v.asJsonObject().get(key);
			// A name met twice keeps its later value, as HashMap.put replaces it.
			map.put(v.asJsonObject().getString("name"), value.getValueType() == JsonValue.ValueType.STRING
					? v.asJsonObject().getString(key) : null);
		}
		return map;
	}

	private static JsonObject french(String path, String user) throws Exception {
		// raw is used instead of call so the French language and JSON accept headers can be sent;
		// the body is decoded as UTF-8 so accented labels survive.
		HttpResponse<byte[]> r = raw("GET", path, user, null, "Accept-Language", "fr", "Accept", "application/json");
		return Json.createReader(new StringReader(new String(r.body(), StandardCharsets.UTF_8))).readObject();
	}

	@Test
	void readsClassAttributesWithOriginAndAccess() throws Exception {
		// librarian gets changeaccess true,true and libuser false,false; origin marks Material,
		// which comes from FASTENERS, as Inherited and SCREWS' own Length and Color as ClassOwned.
		JsonObject screws = call("GET", A + SCREWS + "/getClassAttributes", "librarian", null).json();
		assertEquals("true,true", screws.getString("changeaccess"));
		assertEquals(Map.of("Material", "Inherited", "Length", "ClassOwned", "Color", "ClassOwned"), byName(screws, "origin"));
		// Length's default is the string 0, not a JSON number, or byName would have given null.
		assertEquals("0", byName(screws, "default").get("Length"));
		assertEquals("false,false", call("GET", A + SCREWS + "/getClassAttributes", "libuser", null).json().getString("changeaccess"));
		// An unknown class answers with code CLASS_NOT_EXIST in its JSON body.
		assertEquals("CLASS_NOT_EXIST", call("GET", A + "B42/getClassAttributes", "libuser", null).json().getString("code"));
		Db.Bus resistors = Db.get().bus(RESISTORS);
		// Every connection ending at RESISTORS is removed, cutting it from its parent; the same
		// read then answers 400 with INVALID_CLASS.
		Db.get().connections.values().removeIf(c -> c.to.equals(resistors.id));
		Answer orphan = call("GET", A + RESISTORS + "/getClassAttributes", "libuser", null);
		assertEquals(400, orphan.status());
		assertEquals("INVALID_CLASS", orphan.json().getString("code"));
	}

	@Test
	void removesAttributesFromUserGroupsAndReportsConflictingNames() throws Exception {
		// WeightRating, the same words without the space, is added so that removing Weight Rating
		// reports it in CONFLICTED_WITH.
		Db.Attr twin = new Db.Attr();
		twin.name = "WeightRating";
		Db.get().attrs.put(twin.name, twin);
		Answer answer = call("POST", A + "removeClassificationInterfaces", "librarian", "{\"attributes\":[\"Weight Rating\"]}");
		assertEquals("[\"WeightRating\"]", answer.json().getJsonArray("CONFLICTED_WITH").toString());
		// The name leaves Mechanical Properties and the generated NORM_BOLTS group but stays in
		// ClassificationAttributes.
		assertFalse(Db.get().interfaces.get("Mechanical Properties").attributes.contains("Weight Rating"));
		assertFalse(Db.get().interfaces.get("Generated" + NORM_BOLTS).attributes.contains("Weight Rating"));
		assertTrue(Db.get().interfaces.get("ClassificationAttributes").attributes.contains("Weight Rating"));
		// The symbolic name built from the spaceless form still points at the spaced name.
		assertEquals("Weight Rating", Db.get().symbolic.get("attribute_WeightRating"));
		// libuser may not remove and gets 403.
		assertEquals(403, call("POST", A + "removeClassificationInterfaces", "libuser", "{\"attributes\":[\"Tags\"]}").status());
		// The second removal of a name sent twice fails in the database, and so does the request.
		assertEquals(400, call("POST", A + "removeClassificationInterfaces", "librarian", "{\"attributes\":[\"Tags\",\"Tags\"]}").status());
	}

	@Test
	void translatesRangeValues() throws Exception {
		// The answer is keyed by attribute name, and each range value is given in both French and
		// English.
		JsonObject color = call("POST", A + "getRangeNls", "librarian",
				"{\"attribute\":\"Color\",\"values\":[\"Red\"],\"type\":\"string\"}").json().getJsonObject("Color");
		assertEquals("string", color.getString("Type"));
		assertEquals("Rouge", color.getJsonObject("rangeValuesNls").getJsonObject("Red").getString("fr"));
		assertEquals("Red", color.getJsonObject("rangeValuesNls").getJsonObject("Red").getString("en"));
	}

	@Test
	void upgradesAnAttributeToAClassificationAttributeOnce() throws Exception {
		// Finish is upgraded into the ClassificationAttributes interface; the answer is a plain
		// word, not JSON.
		String body = "{\"interface\":\"ClassificationAttributes\",\"attributes\":[\"Finish\"]}";
		assertEquals("Attribute_Upgrade_Success", call("POST", A + "upgradeClassAttributes", "librarian", body).body());
		Db.Attr finish = Db.get().attrs.get("Finish");
		// After the upgrade Finish holds exactly these five properties, its predicate under two
		// keys, and the English custom string resource page gains its label.
		assertEquals(Map.of("predicate", "acme:finish", "parametric", "true", "Indexation", "TRUE", "Protection", "Free",
				"IPML.SIXW", "acme:finish"), finish.properties);
		assertTrue(Db.get().pages.get("emxFrameworkStringResource_en_Custom.properties").contains("emxFramework.Attribute.Finish=Finish"));
		// fetchAttributes then lists Finish, and a second upgrade of the same attribute answers
		// 500.
		assertTrue(byName(call("GET", A + "fetchAttributes", "librarian", null).json(), "name").containsKey("Finish"));
		assertEquals(500, call("POST", A + "upgradeClassAttributes", "librarian", body).status());
	}

	@Test
	void downloadsTheTranslationsAsAZipOfOneFileALanguage() throws Exception {
		HttpResponse<byte[]> zip = raw("GET", A + "downloadCATNls", "libuser", null);
		assertEquals("application/zip", zip.headers().firstValue("Content-Type").orElse(""));
		Map<String, String> files = new HashMap<>();
		// Each entry is read fully as UTF-8 text and stored under its path, one file per language,
		// seven in all.
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.body()))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;)
				files.put(e.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		assertEquals(7, files.size());
		String fr = files.get("fr/Classification.CATNls");
		// The file starts with a UTF-8 meta line ended by CRLF, while the entries after it end
		// with LF only.
		assertTrue(fr.startsWith("<meta charset=\"UTF-8\"/>\r\nClassification=\"Classification\";\n"));
		assertTrue(fr.contains("Classification.Classification_Taxonomies.Color=\"Couleur\";\n"));
		// Range value keys join the class id, the attribute, Range.Equal and the value.
		assertTrue(fr.contains("Classification." + SCREWS + ".Color.Range.Equal.Red=\"Rouge\";\n"));
		assertTrue(files.get("de/Classification.CATNls").contains("Classification_Taxonomies.Material=\"Material\";"));
		// Four downloads run at the same time, and each must still list all seven entries.
		Callable<Integer> entries = () -> {
			int count = 0;
			try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(raw("GET", A + "downloadCATNls", "libuser", null).body()))) {
				while (in.getNextEntry() != null)
					count++;
			}
			return count;
		};
		ExecutorService users = Executors.newFixedThreadPool(4);
		for (Future<Integer> together : users.invokeAll(Collections.nCopies(4, entries)))
			assertEquals(7, together.get());
		// invokeAll has already waited for all four tasks, so shutdown only releases the pool's
		// threads.
		users.shutdown();
	}

	@Test
	void removesClassOwnedAttributesAndAnswersThoseNotOnTheClass() throws Exception {
		// Color is owned by SCREWS and is removed from its item; Tags is not on the class and is
		// sent back in the answer.
		Answer answer = call("POST", A + SCREWS + "/removeAttributes", "librarian", "{\"attributes\":[\"Color\",\"Tags\"]}");
		assertEquals("{\"attributes\":[\"Tags\"]}", answer.body());
		assertFalse(Db.get().bus(HEX_SCREW).attributes.containsKey("Color"));
		// Material is inherited from FASTENERS, so removing it from SCREWS answers 400.
		assertEquals(400, call("POST", A + SCREWS + "/removeAttributes", "librarian", "{\"attributes\":[\"Material\"]}").status());
		assertEquals("CLASS_NOT_EXIST", call("POST", A + "B42/removeAttributes", "librarian", "{\"attributes\":[\"Color\"]}").json().getString("code"));
	}

	@Test
	void addsAttributesToTheClassGroupAndItsItems() throws Exception {
		// Adding Color to RESISTORS gives the classified RESISTOR the value Red.
		assertEquals(200, call("POST", A + RESISTORS + "/addAttributes", "librarian", "{\"attributes\":[\"Color\"]}").status());
		assertEquals("Red", Db.get().bus(RESISTOR).attributes.get("Color"));
		// An empty attribute list changes nothing and answers 304.
		assertEquals(304, call("POST", A + RESISTORS + "/addAttributes", "librarian", "{\"attributes\":[]}").status());
	}

	@Test
	void createsTheGroupOfAClassThatHasNone() throws Exception {
		Db db = Db.get();
		// Washers is made a General Class and connected under FASTENERS without a group of its
		// own; addAttributes then gives it Tags as ClassOwned beside the inherited Material.
		Db.Bus washers = new Db.Bus();
		washers.type = "General Class";
		washers.name = "Washers";
		washers.policy = "Classification";
		db.add(washers);
		db.connect("Subclass", db.bus(FASTENERS).id, washers.id);
		assertEquals(200, call("POST", A + washers.physicalid + "/addAttributes", "librarian", "{\"attributes\":[\"Tags\"]}").status());
		assertEquals(Map.of("Material", "Inherited", "Tags", "ClassOwned"),
				byName(call("GET", A + washers.physicalid + "/getClassAttributes", "libuser", null).json(), "origin"));
	}

	@Test
	void refusesToAddAttributesToWhatIsNotAChangeableClass() throws Exception {
		String body = "{\"attributes\":[\"Color\"]}";
		// LIBRARY is not a class and gets NOT_A_CLASS; the unknown B42 gets CLASS_NOT_EXIST.
		assertEquals("NOT_A_CLASS", call("POST", A + LIBRARY + "/addAttributes", "librarian", body).json().getString("code"));
		assertEquals("CLASS_NOT_EXIST", call("POST", A + "B42/addAttributes", "librarian", body).json().getString("code"));
		// With RESISTORS in the Obsolete state, adding answers 400 with
		// NO_ACCESS_2_CHANGE_CLASS_CA.
		Db.get().bus(RESISTORS).current = "Obsolete";
		Answer frozen = call("POST", A + RESISTORS + "/addAttributes", "librarian", body);
		assertEquals(400, frozen.status());
		assertEquals("NO_ACCESS_2_CHANGE_CLASS_CA", frozen.json().getString("code"));
	}

	@Test
	void listsTheClassificationAttributesForTheTab() throws Exception {
		// The tab data, asked for in French with a timezone offset, gives French labels,
		// dictionary flags as strings and a date default holding 09:30, and leaves out Finish,
		// which is not yet upgraded.
		JsonObject tab = french(A + "getDataForClassAttributesTab?timezoneOffset=-1", "libuser");
		assertEquals("Couleur", byName(tab, "attr_nls_fr").get("Color"));
		assertEquals("true", byName(tab, "actual_is_InDico").get("Tags"));
		assertTrue(byName(tab, "default").get("Inspection Date").contains("09:30"));
		assertFalse(byName(tab, "name").containsKey("Finish"));
	}

	@Test
	void fetchesAttributesForLibrariansOnly() throws Exception {
		JsonObject all = call("GET", A + "fetchAttributes", "librarian", null).json();
		// Parametric is given as Yes or No and units by name; libuser gets 403.
		assertEquals("Yes", byName(all, "nls_isParametric").get("Color"));
		assertEquals("Millimeter", byName(all, "manipulationUnit").get("Length"));
		assertEquals(403, call("GET", A + "fetchAttributes", "libuser", null).status());
	}

	@Test
	void describesTheAttributesAsPredicates() throws Exception {
		// The French answer is labelled fr in Content-Language and gives French predicate and
		// range literal names; Length carries its dimension and the unit symbol mm.
		HttpResponse<byte[]> r = raw("GET", A + "fetchDefinition", "libuser", null, "Accept-Language", "fr");
		assertEquals("fr", r.headers().firstValue("Content-Language").orElse(""));
		JsonObject predicates = Json.createReader(new StringReader(new String(r.body(), StandardCharsets.UTF_8))).readObject()
				.getJsonArray("classPredicates").getJsonObject(0);
		JsonObject color = predicates.getJsonArray("vocabularyPredicateInfo").getJsonObject(0);
		assertEquals("Couleur", color.getString("nlsName"));
		assertEquals("Rouge", color.getJsonObject("rangeValues").getJsonArray("literalInfo").getJsonObject(0).getString("nlsValue"));
		JsonObject length = predicates.getJsonArray("vocabularyPredicateInfo").getJsonObject(1);
		assertEquals("Length", length.getString("dimension"));
		assertEquals("mm", length.getString("manipulationUnit"));
		// fetchClassificationAttributesDefinition without a language header gives English names.
		JsonObject english = call("GET", A + "fetchClassificationAttributesDefinition", "libuser", null).json()
				.getJsonArray("classPredicates").getJsonObject(0);
		assertEquals("Color", english.getJsonArray("vocabularyPredicateInfo").getJsonObject(0).getString("nlsName"));
	}

	@Test
	void restoresSymbolicNames() throws Exception {
		// The body is a bare JSON array of names; the restored symbolic name keeps the space, and
		// an unknown name answers with an error word in a plain body.
		assertEquals(200, call("POST", A + "restoreSybolicNames", "librarian", "[\"Max Temperature\"]").status());
		assertEquals("Max Temperature", Db.get().symbolic.get("attribute_Max Temperature"));
		assertEquals("Failled_TO_RESTORE_SYMBOLIC_NAME", call("POST", A + "restoreSybolicNames", "librarian", "[\"Nope\"]").body());
	}

	@Test
	void tellsWhichAttributesClassifiedItemsUse() throws Exception {
		// InspectionDate is added so Inspection Date has a spaceless twin to report.
		Db.Attr twin = new Db.Attr();
		twin.name = "InspectionDate";
		Db.get().attrs.put(twin.name, twin);
		// The names are sent as the values of keys a and b; only Color is used by classified
		// items, the twin is reported and mapped back, and an unknown name answers 500.
		Answer answer = call("POST", A + "hasClassifiedItems", "librarian", "{\"a\":\"Color\",\"b\":\"Inspection Date\"}");
		assertEquals("[{\"Name\":\"Color\"}]", answer.json().getJsonArray("REFERENCED_ATTRIBUTES").toString());
		assertEquals("[\"InspectionDate\"]", answer.json().getJsonArray("CONFLICTED_WITH").toString());
		assertEquals("Inspection Date", Db.get().symbolic.get("attribute_InspectionDate"));
		assertEquals(500, call("POST", A + "hasClassifiedItems", "librarian", "{\"a\":\"Nope\"}").status());
	}

	@Test
	void updatesAttributeInfosAndRefusesAWrongIndexType() throws Exception {
		String body = "[{\"Name\":\"Length\",\"Type\":\"Double\",\"SixWTag\":\"\",\"Parametric\":\"false\",\"dimPresent\":true}]";
		// libuser's update answers Search_Index_Faillure and leaves parametric at true;
		// librarian's sets the predicate and parametric false, which fetchAttributes then shows as
		// No.
		assertEquals("Search_Index_Faillure", call("POST", A + "UpdateAttributeInfos", "libuser", body).body());
		assertEquals("true", Db.get().attrs.get("Length").properties.get("parametric"));
		assertEquals("Search_Index_Success", call("POST", A + "UpdateAttributeInfos", "librarian", body).body());
		assertEquals("ds6wg:Length", Db.get().attrs.get("Length").properties.get("predicate"));
		assertEquals("false", Db.get().attrs.get("Length").properties.get("parametric"));
		assertEquals("No", byName(call("GET", A + "fetchAttributes", "librarian", null).json(), "nls_isParametric").get("Length"));
		// Sending Type String for Length, a Double attribute, answers 500.
		assertEquals(500, call("POST", A + "UpdateAttributeInfos", "librarian", body.replace("Double", "String")).status());
	}

	@Test
	void massUpdatesAttributeInfosFromAnUploadedZip() throws Exception {
		// The zip holds one attributes.json whose Dictionary, Interfaces,
		// ClassificationAttributes, Attributes path describes Color.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("attributes.json"));
			out.write(("{\"x\":{\"Dictionary\":{\"Interfaces\":{\"ClassificationAttributes\":{\"Attributes\":{\"Color\":"
					+ "{\"Name\":\"Color\",\"Type\":\"String\",\"SixWPredicate\":\"acme:colour\",\"Indexation\":\"No\"}}}}}}}")
					.getBytes(StandardCharsets.UTF_8));
		}
		String boundary = "b0undary";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The multipart body is built by hand: a part header for form field file, the zip bytes,
		// then the closing boundary with its two trailing dashes.
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"attributes.zip\"\r\n"
				+ "Content-Type: application/zip\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(zip.toByteArray());
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		HttpResponse<byte[]> r = raw("POST", A + "MassUpdateAttrsInfos", "librarian", body.toByteArray(),
				"Content-Type", "multipart/form-data; boundary=" + boundary);
		assertEquals("Search_Index_Success", new String(r.body(), StandardCharsets.UTF_8));
		// Color takes the predicate given in the file, and parametric becomes false.
		assertEquals("acme:colour", Db.get().attrs.get("Color").properties.get("predicate"));
		assertEquals("false", Db.get().attrs.get("Color").properties.get("parametric"));
		// A JSON body instead of multipart form data answers 500.
		assertEquals(500, raw("POST", A + "MassUpdateAttrsInfos", "librarian", "{}".getBytes(), "Content-Type", "application/json")
				.statusCode());
	}

	@Test
	void reloadsTheCachedDefinitions() throws Exception {
		// The first fetch fills the cache, so Finish added afterwards stays hidden until
		// reloadCachedData clears it; libuser may call the reload.
		call("GET", A + "fetchAttributes", "librarian", null);
		Db.get().interfaces.get("ClassificationAttributes").attributes.add("Finish");
		assertFalse(byName(call("GET", A + "fetchAttributes", "librarian", null).json(), "name").containsKey("Finish"));
		assertEquals("Cached_Data_Cleared", call("GET", A + "reloadCachedData", "libuser", null).body());
		assertTrue(byName(call("GET", A + "fetchAttributes", "librarian", null).json(), "name").containsKey("Finish"));
	}
}
