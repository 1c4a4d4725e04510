/*
 * Stand-in for the server platform: the program emxMultipleClassificationClassification, exporting a
 * library's structure from the stand-in database, and the structure import that AttributeGroup's
 * importAndValidateXMLForWidget runs.
 *
 * The structure file is the smallest format the export round-trips: an XML document in which each map
 * of the export is an element, "Library" for the root and "Class" for each entry of "classes", nested as
 * the lists nest, with the map's other entries (type, name, title, usage, description) as the element's
 * attributes. For example:
 *   <Library type="General Library" name="Tools" usage="Definition">
 *     <Class type="General Class" name="Drills" title="Drills"><Class type="General Class" name="Twist Drills"/></Class>
 *   </Library>
 */
package com.lanvebex.platform.standin.programs;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.lanvebex.platform.standin.Classifier;
import com.lanvebex.platform.standin.Db;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.library.Libraries;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

public class emxMultipleClassificationClassification {

	/** The structure of a library: packed {LibraryObjectId}; the library's map, its classes under "classes". */
	public HashMap exportLibraryForWidget(Context context, String[] args) throws MatrixException {
		Db.Bus library = Db.get().existing((String) JPO.unpackArgs(args).get("LibraryObjectId"));
		if (!Db.get().isKindOf(library.type, "Libraries"))
			throw new MatrixException("'" + library.name + "' is not a library");
		return node(library);
	}

	private static HashMap<String, Object> node(Db.Bus b) {
		HashMap<String, Object> map = new HashMap<>();
		map.put("type", b.type);
		map.put("name", b.name);
		map.put("title", b.attributes.getOrDefault("Title", ""));
		map.put("usage", b.attributes.getOrDefault(usage(b.type), ""));
		map.put("description", b.description);
		List<Map<String, Object>> classes = new ArrayList<>();
		for (Db.Bus c : emxLibraryCentralUtil.related(b, "Subclass", true))
			classes.add(node(c));
		map.put("classes", classes);
		return map;
	}

	private static String usage(String type) {
		return Db.get().isKindOf(type, "Libraries") ? "Library Usage" : "Class Usage";
	}

	/**
	 * Checks a structure file and, unless only validating, imports it: the library and the classes
	 * missing from the database are created under their parents; those already in place are kept.
	 *
	 * @return {ErrorType: "ParserError" | "ValidationError", ErrorDescription} when the file is
	 *         refused, else {Status: "Valid" | "Imported", LibraryName, ClassesToCreate | ClassesCreated}
	 */
	public static Map importStructure(Context context, String content, boolean validateOnly) throws MatrixException {
		Map<String, Object> result = new HashMap<>();
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(content))).getDocumentElement();
		} catch (Exception e) {
			result.put("ErrorType", "ParserError");
			result.put("ErrorDescription", EnoviaResourceBundle.getProperty(context, "emxLibraryCentralStringResource",
					Locale.forLanguageTag(context.getSession().getLanguage()),
					"emxMultipleClassification.ImportFile.ParserErrorSyntax") + " " + e.getMessage());
			return result;
		}
		List<String> errors = new ArrayList<>();
		List<Element> toCreate = new ArrayList<>();
		check(root, null, false, "Library", "Libraries", errors, toCreate, new ArrayList<>());
		if (!errors.isEmpty()) {
			result.put("ErrorType", "ValidationError");
			result.put("ErrorDescription", String.join(" ", errors));
			return result;
		}
		result.put("LibraryName", root.getAttribute("name"));
		int classes = toCreate.size() - (toCreate.contains(root) ? 1 : 0);
		if (validateOnly) {
			result.put("Status", "Valid");
			result.put("ClassesToCreate", classes);
			return result;
		}
		Classifier.inTransaction(context, () -> create(context, root, null, toCreate));
		result.put("Status", "Imported");
		result.put("ClassesCreated", classes);
		return result;
	}

	/**
	 * Checks an element and those under it; notes those to create (absent from the database). An
	 * existing class must already be under its parent in the file.
	 */
	private static void check(Element e, Db.Bus parent, boolean parentIsNew, String tag, String kind,
			List<String> errors, List<Element> toCreate, List<String> seen) {
		Db db = Db.get();
		String type = e.getAttribute("type"), name = e.getAttribute("name"), usage = e.getAttribute("usage");
		Db.Type t = db.types.get(type);
		if (!e.getTagName().equals(tag) || name.isBlank() || t == null || t.isAbstract || !db.isKindOf(type, kind)) {
			errors.add("<" + e.getTagName() + " type=\"" + type + "\" name=\"" + name + "\"> is not a " + tag
					+ " with a name and a type of " + kind + ".");
			return;
		}
		if (seen.contains(type + "|" + name))
			errors.add(type + " '" + name + "' appears twice.");
		seen.add(type + "|" + name);
		if (!usage.isEmpty() && !Db.inRange(db.attrs.get(usage(type)), usage))
			errors.add("Usage '" + usage + "' of '" + name + "' is not allowed.");
		Db.Bus b = db.find(type, name, "-");
		if (b == null)
			toCreate.add(e);
		else if (parentIsNew || parent != null && db.conns("Subclass", parent.id, true).stream().noneMatch(c -> c.to.equals(b.id)))
			errors.add(type + " '" + name + "' already exists elsewhere.");
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element child)
				check(child, b, b == null, "Class", "Classification", errors, toCreate, seen);
	}

	/** Creates the noted elements under their parents, depth first. */
	private static void create(Context context, Element e, String parentId, List<Element> toCreate) throws MatrixException {
		Db db = Db.get();
		String type = e.getAttribute("type"), name = e.getAttribute("name");
		Db.Bus b = db.find(type, name, "-");
		if (toCreate.contains(e)) {
			Map<String, String> in = new HashMap<>(Map.of("type", type, "name", name));
			b = db.find((String) JPO.invoke(context, "emxLibraryCentralCommon", null, "createLBCObjectUsingREST",
					JPO.packArgs(in), String.class));
			if (!e.getAttribute("title").isEmpty())
				db.setAttribute(context.getUser(), b, "Title", e.getAttribute("title"));
			if (!e.getAttribute("usage").isEmpty())
				db.setAttribute(context.getUser(), b, usage(type), e.getAttribute("usage"));
			b.description = e.getAttribute("description");
			if (parentId != null)
				new Libraries(parentId).addClassification(context,
						JPO.packArgs(Map.of("parentId", parentId, "classIds", new String[] { b.physicalid })));
		}
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element child)
				create(context, child, b.physicalid, toCreate);
	}
}
