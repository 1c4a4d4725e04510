package com.lanvebex.apps.library.resource.dataProvider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.lanvebex.platform.standin.Db;
import com.matrixone.apps.classificationCommon.jaxb.SearchParam;

import matrix.db.Context;

/**
 * The search providers list libraries, or a root's direct content, into a named set.
 */
class SearchProviderFactoryTest {

	/**
	 * Reads the set back by its label and maps each id to its object's name, keeping the set's
	 * order.
	 */
	private static List<String> listed(Context context, String root, String query, String label) throws Exception {
		SearchParam param = new SearchParam();
		param.setRoot_physicalid(root);
		param.setQuery(query);
		param.setLabel(label);
		SearchProviderFactory.getSearchProvider(param).listContentsToSet(context, param);
		return Db.get().sets.get(label).stream().map(id -> Db.get().find(id).name).toList();
	}

	@Test
	void listsMatchingLibrariesOrTheDirectContentOfTheRoot() throws Exception {
		Db.loadSeed();
		Context context = new Context("");
		context.setUser("libuser");
		context.setPassword("libuser123");
		context.connect();
		// An empty root lists libraries, and '*S*' matches both of these titles.
		assertEquals(List.of("Standard Parts", "Catalog Standards"), listed(context, "", "attribute[Title] ~~ '*S*'", "libraries"));
		assertEquals(List.of("Fasteners", "Resistors"), listed(context, "A0000000000000000000000000000001", "type == 'General Class'", "classes"));
		// Only direct content of the root is listed, and 'hex*' matches the title Hex Screw M4.
		assertEquals(List.of("Hex Screw M4"), listed(context, "B0000000000000000000000000000002", "attribute[Title] ~~ 'hex*'", "content"));
	}
}
