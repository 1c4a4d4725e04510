/*
 * Tests the classification functions by registering them once in the expression engine's
 * dictionary, then calling each one by name on seeded objects and comparing short forms of the
 * results. call() turns a short name such as "B2" into a full id and passes that object as the
 * function's this-argument. It then reduces the returned value to "[..]", one short id or "NULL".
 * Every test shares one Context, so register() must run before any call. Functions that return
 * lists give "[]", not "NULL", when nothing matches.
 */
package com.lanvebex.apps.library.ekl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lanvebex.apps.library.ekl.ClassificationServerCustoMapping.KweClassificationServerCustoMapping;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.KweDictionary;
import com.lanvebex.knowledge_itfs.KweEvaluationException;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.platform.standin.Db;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;

/**
 * The plug-in's functions, registered as the engine does and called through its dictionary. Objects
 * are named short: "B2" is B0000000000000000000000000000002.
 */
class ClassificationEKLTest {
	/**
	 * One context shared by every test; register() sets its user before any call uses it.
	 */
	private static final Context CONTEXT = new Context(null);

	@BeforeAll
	static void register() {
		// Loads the seed objects that the assertions below refer to.
		Db.loadSeed();
		CONTEXT.setUser("User Agent");
		// Adds the functions to the dictionary; call() can reach them only after this
		// registration.
		new KweClassificationServerCustoMapping().add(CONTEXT);
	}

	/** thisObject.function() as "[B1, B3]", "A1" or "NULL". */
	private static String call(String function, String thisObject) throws Exception {
		// Builds the 32-character id from the letter and the number padded to 31 digits, so "B2"
		// becomes B, thirty zeros, then 2.
		String id = String.format("%s%031d", thisObject.charAt(0), Integer.parseInt(thisObject.substring(1)));
		IKweValue value = ((KweDictionary) KweInterfacesServices.getKweDictionary()).call(CONTEXT, function,
				KweInterfacesServices.getKweValueFactory().createValueFromInstance(CONTEXT, () -> new BusinessObject(id)));
		// A function with no result still returns a value object; only its instance is null, which
		// becomes "NULL" below.
		assertNotNull(value);
		Object real = value.instanceValue() == null ? null : value.instanceValue().getRealObject();
		// Each list element is a value whose real object is a selectable business object; each
		// becomes a short id, and List.toString gives "[B1, B3]".
		if (real instanceof List<?> list)
			return list.stream().map(v -> ((BusinessObjectWithSelect) ((IKweValue) v).instanceValue().getRealObject()))
					.map(ClassificationEKLTest::shortId).toList().toString();
		return real == null ? "NULL" : shortId((BusinessObjectWithSelect) real);
	}

	private static String shortId(BusinessObjectWithSelect object) {
		// Removes the zeros after the first letter: B, thirty zeros and 2 becomes "B2".
		return object.getSelectData("physicalid").replaceFirst("^(.)0+", "$1");
	}

	@Test
	void registersEveryDeclaredFunction() throws Exception {
		// Column 1 of each declaration row is the function name; calling each one on B5 checks
		// that it is registered and returns a value.
		for (Object[] row : ClassificationEKLDeclarations.EKL_EXTERNAL_METHODS)
			call((String) row[1], "B5");
	}

	@Test
	void getConnectedDefinitionClasses() throws Exception {
		assertEquals("[B2]", call("getConnectedDefinitionClasses", "C1"));
		assertEquals("[]", call("getConnectedDefinitionClasses", "C2"));
	}

	@Test
	void getConnectedCategorizationClasses() throws Exception {
		assertEquals("[B4]", call("getConnectedCategorizationClasses", "C2"));
		assertEquals("[]", call("getConnectedCategorizationClasses", "C1"));
	}

	@Test
	void getParentLibraryClimbsToTheLibraryOrGivesNull() throws Exception {
		// B2 reaches A1 through its parent class B1; B6 gets NULL even though
		// getParentExportLibrary finds A3 for it.
		assertEquals("A1", call("getParentLibrary", "B2"));
		assertEquals("A2", call("getParentLibrary", "B4"));
		assertEquals("NULL", call("getParentLibrary", "B6"));
	}

	@Test
	void getParentClassGivesTheDirectParentClassOnly() throws Exception {
		assertEquals("B1", call("getParentClass", "B2"));
		// B1 sits directly under library A1 (see getSubclasses), and a library does not count as a
		// parent class.
		assertEquals("NULL", call("getParentClass", "B1"));
		assertEquals("NULL", call("getParentClass", "B6"));
	}

	@Test
	void getSubclasses() throws Exception {
		// Only direct children are listed: B2, whose parent class is B1, is missing.
		assertEquals("[B1, B3]", call("getSubclasses", "A1"));
		assertEquals("[]", call("getSubclasses", "B2"));
	}

	@Test
	void getConnectedExportClasses() throws Exception {
		assertEquals("[B6]", call("getConnectedExportClasses", "C1"));
		assertEquals("[]", call("getConnectedExportClasses", "C3"));
	}

	@Test
	void getParentExportLibrary() throws Exception {
		assertEquals("A3", call("getParentExportLibrary", "B6"));
		// B2 belongs to library A1, which is not an export library.
		assertEquals("NULL", call("getParentExportLibrary", "B2"));
	}

	@Test
	void getParentExportClass() throws Exception {
		assertEquals("B5", call("getParentExportClass", "B6"));
		assertEquals("NULL", call("getParentExportClass", "B5"));
	}

	@Test
	void getExportSubclasses() throws Exception {
		assertEquals("[B6]", call("getExportSubclasses", "B5"));
		assertEquals("[]", call("getExportSubclasses", "B6"));
	}

	@Test
	void unknownObjectIsAnEvaluationError() {
		// B99 names no seeded object, so the call fails with this exact evaluation error instead
		// of returning NULL.
		KweEvaluationException e = assertThrows(KweEvaluationException.class, () -> call("getSubclasses", "B99"));
		assertEquals("Reference Object is not a business object type.", e.getMessage());
	}
}
