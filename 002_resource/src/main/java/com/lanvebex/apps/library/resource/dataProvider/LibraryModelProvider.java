package com.lanvebex.apps.library.resource.dataProvider;

import com.matrixone.apps.classificationCommon.jaxb.SearchReq;
import com.matrixone.apps.classificationCommon.resource.dataProvider.ClassificationModelProvider;
import com.matrixone.apps.library.LibraryCentralConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The LibraryModelProvider allowing to set default specific data for the model
 */
public class LibraryModelProvider implements ClassificationModelProvider {

	private String usage;

	public LibraryModelProvider() {
	}
	
	/**
	 * The usage from the request picks the content relationship. With the no-argument constructor
	 * usage stays null, which selects the regular classified item relationship.
	 */
	public LibraryModelProvider(SearchReq searchReq) {
		usage = searchReq.getUsage();
	}
	
	/**
	 * Get the relationships that link different taxonomy items together (Subclass)
	 * @return
	 */
	public List<String> getClassificationRelations() {
		// A new list is built on each call, so callers may change it freely.
		List<String> relations = new ArrayList<String>();
		relations.add(LibraryCentralConstants.RELATIONSHIP_SUBCLASS);
		return relations;
	}

	/**
	 * Subclass plus the same content relationship that getClassifiedItemRelation returns. The two
	 * usage tests must stay in step.
	 */
	public List<String> getAllRelations() {
		List<String> relations = new ArrayList<String>();
		relations.add(LibraryCentralConstants.RELATIONSHIP_SUBCLASS);
		// Only the exact, case-sensitive value "Standard" selects the standard classified item
		// relationship. Any other value, including null, falls to the else branch.
		if("Standard".equals(usage)) {
			relations.add(LibraryCentralConstants.RELATIONSHIP_STANDARD_CLASSIFIED_ITEM);
		} else {
			relations.add(LibraryCentralConstants.RELATIONSHIP_CLASSIFIED_ITEM);
		}
		return relations;
	}

	/**
	 * Get the associated items (otherwise named 'Content') to the search in classification
	 * @return a relationship name
	 */
	public String getClassifiedItemRelation() {
		if("Standard".equals(usage)) {
			return LibraryCentralConstants.RELATIONSHIP_STANDARD_CLASSIFIED_ITEM;
		} else {
			return LibraryCentralConstants.RELATIONSHIP_CLASSIFIED_ITEM;
		}
	}
	
	/**
	 * Get all the types that declare objects strictly part of the classification like taxonomy elements
	 * @return
	 */
	public List<String> getAllTypes() {
		List<String> types = new ArrayList<String>();
		types.add(LibraryCentralConstants.TYPE_GENERAL_LIBRARY);
		types.add(LibraryCentralConstants.TYPE_GENERAL_CLASS);
		return types;
	}

	/**
	 * Get all the roots type that are the first root node of the taxonomies
	 * @return
	 */
	public List<String> getRootTypes() {
		List<String> rootsTypes = new ArrayList<String>();
		rootsTypes.add(LibraryCentralConstants.TYPE_GENERAL_LIBRARY);
		return rootsTypes;
	}

	/**
	 * Give for each taxonomy element types the full ordererd type hierachy from the root type
	 * @return
	 */
	public Map<String, List<String>> getFlattenedTaxonomiesForTypes() {
		// Keys are taxonomy element types. Each value is the path from the root type down to that
		// type, e.g. General Library maps to [types/Libraries, types/General Library].
		Map<String, List<String>> allTypes = new HashMap<String, List<String>>();
		
		List<String> libraryTypes = new ArrayList<String>();
		libraryTypes.add("types/Libraries");
		libraryTypes.add("types/General Library");
		
		List<String> classTypes = new ArrayList<String>();
		classTypes.add("types/Classification");
		classTypes.add("types/General Class");
		
		allTypes.put(LibraryCentralConstants.TYPE_GENERAL_LIBRARY, libraryTypes);
		allTypes.put(LibraryCentralConstants.TYPE_GENERAL_CLASS, classTypes);
		
		return allTypes;
	}

}
